/*
 * Runs the shop's main screen: a content frame holding a MainFragment product list, a navigation
 * drawer with a two-level category browser, and a bottom strip whose horizontal list switches
 * between recent goods, wished goods and cart items. Category and store-information requests go
 * out at creation, and every network reply returns through onResponse, dispatched on the tag set
 * on its request. Recent and wish rows come from DataSource via two cursor loaders, while cart
 * rows are refetched each time the cart tab is shown. Category and best/new/sale picks reload the
 * MainFragment found by its tag, or attach a fresh one.
 */
package kr.co.j2n.ppleshoppro.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import kr.co.j2n.ppleshoppro.R;
import kr.co.j2n.ppleshoppro.ShopProApplication;
import kr.co.j2n.ppleshoppro.adapter.CartHorizonAdapter;
import kr.co.j2n.ppleshoppro.adapter.MainCategoryAdapter;
import kr.co.j2n.ppleshoppro.adapter.MainCategorySubAdapter;
import kr.co.j2n.ppleshoppro.adapter.MypageFragmentRecentGoodsAdapter;
import kr.co.j2n.ppleshoppro.adapter.MypageFragmentWishGoodsAdapter;
import kr.co.j2n.ppleshoppro.db.DataSource;
import kr.co.j2n.ppleshoppro.handler.GCMRegisterAsync;
import kr.co.j2n.ppleshoppro.handler.Request;
import kr.co.j2n.ppleshoppro.models.CartData;
import kr.co.j2n.ppleshoppro.models.CategoryData;
import kr.co.j2n.ppleshoppro.models.GoodsData;
import kr.co.j2n.ppleshoppro.models.SelOptionData;
import kr.co.j2n.ppleshoppro.network.API;
import kr.co.j2n.ppleshoppro.network.MyVolley;
import kr.co.j2n.ppleshoppro.ui.fragment.BaseFragment;
import kr.co.j2n.ppleshoppro.ui.fragment.MainFragment;
import kr.co.j2n.ppleshoppro.ui.widget.HorizontalListView;
import kr.co.j2n.ppleshoppro.utils.Log;
import kr.co.j2n.sdk.network.SocketSingleton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for every button wired in onCreate, as the push-registration
 * callback, and as the cursor-loader callbacks for the recent and wish lists.
 */
public class MainViewActivity extends BaseActivity implements View.OnClickListener, GCMRegisterAsync.GCMReqeustFinish, LoaderManager.LoaderCallbacks<Cursor>{

	private DrawerLayout mDrawerLayout;
	private LinearLayout mDrawerList;
	private ActionBarDrawerToggle mDrawerToggle;

	private CharSequence mTitle;
	/**
	 * Set only by fragmentChange. onKeyDown asks it first whether it consumed the back key, so it
	 * must be non-null once onCreate has run.
	 */
	private BaseFragment currentFragment = null;
	
	private HorizontalListView horizontal_list;
	private DataSource datasource;
	
	private MypageFragmentWishGoodsAdapter wish_adapter;
	private MypageFragmentRecentGoodsAdapter recent_adapter;
	private CartHorizonAdapter cart_adapter;

	/**
	 * adapter1 backs the first-level category list. adapter2 backs the expandable second level,
	 * which is built when a first-level row with subcategories is tapped.
	 */
	private MainCategoryAdapter adapter1;
	private MainCategorySubAdapter adapter2;
	
	private LinearLayout category_wrap1, category_wrap2;
	private TextView best_btn, new_btn, sale_btn;
	private TextView categoryName;
	private LinearLayout homeMenuWrap;
	
	/**
	 * An empty string means no category filter, which also brings back the best/new/sale menu.
	 * Otherwise it holds the CAT_IDX of the picked category.
	 */
	private String category = "";
	/**
	 * The ranking passed to product_list_call. typeChange sets it to best, new or sale.
	 */
	private String category_type = "best";
	
	/**
	 * Loader ids. onCreateLoader, onLoadFinished and onLoaderReset all branch on these.
	 */
	private static final int RECENT_ID = 0;
	private static final int WISH_ID = 1;
	
	/**
	 * Id of the last bottom tab shown, kept so onResume can rebuild that tab. onCreate sets it
	 * before the first onResume runs.
	 */
	private int current_res;
	/**
	 * True for the two seconds after a first back press, while a CntTimer runs. A second press
	 * inside that window exits.
	 */
	private boolean isTwoClickBack = false;
	private LinearLayout login_layout;

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sp_activity_main);
		
		best_btn = (TextView) findViewById(R.id.homeMenuBest);
		new_btn = (TextView) findViewById(R.id.homeMenuNew);
		sale_btn = (TextView) findViewById(R.id.homeMenuSale);
		categoryName = (TextView) findViewById(R.id.categoryName);
		homeMenuWrap = (LinearLayout) findViewById(R.id.homeMenuWrap);
		
		// The category title replaces homeMenuWrap only once a category is chosen in
		// product_category_change.
		categoryName.setVisibility(View.GONE);
		best_btn.setOnClickListener(this);
		new_btn.setOnClickListener(this);
		sale_btn.setOnClickListener(this);
		findViewById(R.id.slidMenuBtn).setOnClickListener(this);
		findViewById(R.id.drawerInfo).setOnClickListener(this);
		findViewById(R.id.drawerMenuCartParent).setOnClickListener(this);
		findViewById(R.id.drawerMenuHomeParent).setOnClickListener(this);
		findViewById(R.id.drawerMenuMyPageParent).setOnClickListener(this);
		findViewById(R.id.drawerMenuMoreParent).setOnClickListener(this);
		findViewById(R.id.drawerSearchIcon).setOnClickListener(this);
		
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerList = (LinearLayout) findViewById(R.id.left_drawer);
		
		// Invalidating the options menu on both drawer open and close lets the action bar redraw
		// for the new drawer state.
		mDrawerToggle = new ActionBarDrawerToggle(
                this,                  /* host Activity */
                mDrawerLayout,         /* DrawerLayout object */
                R.string.drawer_open,  /* "open drawer" description */
                R.string.drawer_close  /* "close drawer" description */
                ) {

            /** Called when a drawer has settled in a completely closed state. */
            @Override
            public void onDrawerClosed(View view) {
            	supportInvalidateOptionsMenu();
            }

            /** Called when a drawer has settled in a completely open state. */
            @Override
            public void onDrawerOpened(View drawerView) {
            	supportInvalidateOptionsMenu();
            }
        };
        mDrawerToggle.setHomeAsUpIndicator(R.drawable.sp_slide_menu_btn);
        mDrawerLayout.setDrawerListener(mDrawerToggle);
        
        // The home list starts with no category and with best highlighted, matching the initial
        // category_type.
        fragmentChange(MainFragment.newInstance(""));
        setTitleSelected(R.id.homeMenuBest);
        
        // Push registration runs only for a logged-in user on a device with usable Play Services.
        // checkPlayServices may show an error dialog or finish the activity, and onCreate
        // continues either way. The registered id comes back in onFinishGCM.
        if (checkPlayServices(this) && ShopProApplication.isLogged()){
        	GCMRegisterAsync gcm_handler = new GCMRegisterAsync(this, this);
			gcm_handler.execute();
        }
        
        category_wrap1 = (LinearLayout) findViewById(R.id.categoryOneDepthLayout);
        category_wrap2 = (LinearLayout) findViewById(R.id.categoryTwoDepthLayout);
        
        adapter1 = new MainCategoryAdapter(this, R.layout.sp_activity_main_category_1depth_row);
        ListView category_list1 = (ListView) findViewById(R.id.categoryOnedepthList);
        category_list1.setAdapter(adapter1);
        
        adapter2 = new MainCategorySubAdapter(this);
        ExpandableListView category_list2 = (ExpandableListView) findViewById(R.id.category_two_depth_list);
        category_list2.setAdapter(adapter2);
        
        findViewById(R.id.main_menu_category_2depth_top).setOnClickListener(this);
        
        // Tapping a first-level row does one of two things. If the row has subcategories, it opens
        // the second-level panel; otherwise it goes straight to that category's products.
        category_list1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				TextView depth2_title = (TextView) findViewById(R.id.drawerCategory2DepthName);
				depth2_title.setText("" + adapter1.getItem(position).getCAT_NAME());
				
				adapter2.clear();
				// The group list starts with a fresh copy of the tapped parent, followed by the
				// parent's own sub entries, so the parent itself appears as the first group.
				ArrayList<CategoryData> data = new ArrayList<CategoryData>();
				CategoryData categoryData = new CategoryData();
				categoryData.setCAT_IDX(adapter1.getItem(position).getCAT_IDX());
				categoryData.setCAT_DEPTH(adapter1.getItem(position).getCAT_DEPTH());
				categoryData.setCAT_NAME(adapter1.getItem(position).getCAT_NAME());
				categoryData.setCAT_DIR_YN(adapter1.getItem(position).getCAT_DIR_YN());
				
				if ( adapter1.getItem(position).getCAT_SUB() != null && adapter1.getItem(position).getCAT_SUB().size() > 0 ){
					data.add(0, categoryData);
					data.addAll(adapter1.getItem(position).getCAT_SUB());
					
					// Put a copy of each category with subcategories at the head of its own sub list
					for ( int cnt = 0; cnt < data.size(); cnt++ ){
						
						// For example, a parent P with subs [A (subs A1, A2), B] gives data [P
						// copy, A, B]. A's first sub, A1, has a different CAT_IDX, so a copy of A
						// is put first and A's children become [A copy, A1, A2]. Entries without
						// subs are left as they are.
						if ( data.get(cnt).getCAT_SUB() != null && data.get(cnt).getCAT_SUB().size() > 0 ) {
							if ( !data.get(cnt).getCAT_SUB().get(0).equals(data.get(cnt).getCAT_NAME()) ){
								// The sub lists are the same objects held by adapter1, so the
								// insert persists across taps. This CAT_IDX check stops a second
								// copy from being added when the same row is tapped again.
								if ( !data.get(cnt).getCAT_SUB().get(0).getCAT_IDX().equals(data.get(cnt).getCAT_IDX()) ){
									CategoryData categorySubData = new CategoryData();
									categorySubData.setCAT_IDX(data.get(cnt).getCAT_IDX());
									categorySubData.setCAT_DEPTH(data.get(cnt).getCAT_DEPTH());
									categorySubData.setCAT_NAME(data.get(cnt).getCAT_NAME());
									categorySubData.setCAT_DIR_YN(data.get(cnt).getCAT_DIR_YN());
									
									data.get(cnt).getCAT_SUB().add(0, categorySubData);
								}
								
							}
						}
						
					}
					
					adapter2.addAll(data);
					category_visible(1);
					
				} else {
					// A leaf category loads its products directly and closes the drawer via
					// product_category_change.
					product_category_change(categoryData.getCAT_IDX(), categoryData.getCAT_NAME());
				}
			}
		});
        
        // Both cursor adapters start with no cursor. The loaders started below swap one in when
        // loading finishes.
        datasource = new DataSource(this );
        horizontal_list = (HorizontalListView) findViewById(R.id.HorizontalListView);
        
        recent_adapter = new MypageFragmentRecentGoodsAdapter(this, null, 0, datasource);
        recent_adapter.setHorizontal(true);
        getSupportLoaderManager().initLoader(RECENT_ID, null, this);
        
        wish_adapter = new MypageFragmentWishGoodsAdapter(this, null, 0, datasource, true, null);
        getSupportLoaderManager().initLoader(WISH_ID, null, this);
        
        cart_adapter = new CartHorizonAdapter(this, R.layout.sp_activity_main_item_horizontal);
        
        // While a finger is down or moving on the horizontal list, the drawer is locked open so
        // the horizontal drag does not move it. Any other action unlocks it again. The list's own
        // gesture detector still receives every event.
        final GestureDetector gesture = horizontal_list.getGestureDetector(); 
        horizontal_list.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if ( event.getAction() == MotionEvent.ACTION_MOVE || event.getAction() == MotionEvent.ACTION_DOWN ) {
					mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_OPEN);
				} else {
					mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
				}
				return gesture.onTouchEvent(event);
			}
		});
        
        findViewById(R.id.bottom_menu_recent_product_list).setOnClickListener(this);
        findViewById(R.id.bottom_menu_wish_product_list).setOnClickListener(this);
        findViewById(R.id.bottom_menu_cart_product_list).setOnClickListener(this);
        
        login_layout = (LinearLayout) findViewById(R.id.main_menu_bottom_login_mini);
        
        // Recent goods is the default bottom tab.
        bottom_horizontal_change(R.id.bottom_menu_recent_product_list);
        
        findViewById(R.id.login_mini2_member_login_btn).setOnClickListener(this);
		findViewById(R.id.login_mini2_member_join_btn).setOnClickListener(this);
        
        // Both replies are handled in onResponse, under the tags category and store.
        Request req = new Request(Request.Method.POST, API.CATEGORY, null, this, this);
		req.setTag("category");
		MyVolley.getRequestQueue().add(req);
        
        
		Request req1 = new Request(Request.Method.POST, API.INFORMATION, null, this, this);
		req1.setTag("store");
		MyVolley.getRequestQueue().add(req1);
        
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		// Rebuilds the current bottom tab. This refetches the cart and lets the login panel
		// reflect a login made on another screen.
		bottom_horizontal_change(current_res);
	}
	
	/**
	 * Switches the bottom strip to the tab whose id is res. It clears selection on every
	 * LinearLayout child of bottom_menu_wrap, swaps the horizontal list's adapter and item-click
	 * handler for that tab, then marks the tab selected. res is expected to be the id of one of
	 * the three LinearLayout tabs.
	 */
	private void bottom_horizontal_change(int res){
		current_res = res;
		LinearLayout wrap = (LinearLayout) findViewById(R.id.bottom_menu_wrap);
		
		for ( int cnt = 0; cnt < wrap.getChildCount(); cnt++ ){
			if ( wrap.getChildAt(cnt) instanceof LinearLayout ){
				wrap.getChildAt(cnt).setSelected(false);
			}
		}
		
		LinearLayout view = (LinearLayout) findViewById(res);
		
		
		if ( res == R.id.bottom_menu_recent_product_list ){
			horizontal_list.setAdapter(recent_adapter);
			horizontal_list.setVisibility(View.VISIBLE);
			login_layout.setVisibility(View.GONE);
			
			// Recent rows come from the cursor. The cursor is moved to the tapped position before
			// DataSource reads the goods from it, and the detail screen gets a one-item
			// goods_list.
			horizontal_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					ArrayList<GoodsData> data = new ArrayList<GoodsData>();
					recent_adapter.getCursor().moveToPosition(position);
					data.add(datasource.getGoods(recent_adapter.getCursor()));
					
					Intent i = new Intent(MainViewActivity.this, ProductDetailActivity.class);
					i.putExtra("goods_list", data);
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(i);
				}
			});
			
		} else if ( res == R.id.bottom_menu_wish_product_list ){
			horizontal_list.setAdapter(wish_adapter);
			// Wished goods need a login. A logged-out user sees the mini login panel in place of
			// the list.
			if ( !ShopProApplication.isLogged() ){
				login_layout.setVisibility(View.VISIBLE);
				horizontal_list.setVisibility(View.GONE);
			} else {
				login_layout.setVisibility(View.GONE);
				horizontal_list.setVisibility(View.VISIBLE);
			}
			horizontal_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					ArrayList<GoodsData> data = new ArrayList<GoodsData>();
					data.add(datasource.getGoods(wish_adapter.getGoods(position)));
					
					Intent i = new Intent(MainViewActivity.this, ProductDetailActivity.class);
					i.putExtra("goods_list", data);
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(i);
				}
			});
		} else if ( res == R.id.bottom_menu_cart_product_list ){
			if ( !ShopProApplication.isLogged() ){
				login_layout.setVisibility(View.VISIBLE);
				horizontal_list.setVisibility(View.GONE);
			} else {
				login_layout.setVisibility(View.GONE);
				horizontal_list.setVisibility(View.VISIBLE);
			}
			
			horizontal_list.setAdapter(cart_adapter);
			
			// Cart rows are not cached. Each visit clears the adapter and requests page 1 again.
			cart_list_call(1);
			
			horizontal_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					ArrayList<GoodsData> data = new ArrayList<GoodsData>();
					// Only the goods index is known for a cart row, so the detail screen gets a
					// GoodsData with just GOODS_IDX set.
					GoodsData item = new GoodsData();
					item.setGOODS_IDX(cart_adapter.getItem(position).getCART_GOODS_IDX());
					data.add(item);
					
					Intent i = new Intent(MainViewActivity.this, ProductDetailActivity.class);
					i.putExtra("goods_list", data);
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(i);
				}
			});
		}
		
		view.setSelected(true);
	}
	
	/**
	 * Clears the cart strip at once, then requests one page of the cart with the page number
	 * appended to the endpoint; page 1 gives API.CART_LIST followed by 1. The parameter map is
	 * sent empty. Rows are added later in onResponse under the cart_list tag.
	 */
	private void cart_list_call(int page){
		cart_adapter.clear();
		
		Map<String, String> param = new HashMap<String, String>();
		
		Request req = new Request(Request.Method.POST, API.CART_LIST + page, param, this, null);
		req.setTag("cart_list");
		MyVolley.getRequestQueue().add(req);
	}

	/**
	 * Returns the DataSource loader for the recent or wish list. Any other id yields null.
	 */
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		if ( id == RECENT_ID ){
			return datasource.getRecentGoodsLists();
		} else if ( id == WISH_ID ){
			return datasource.getWishGoodsLists();
		}
		return null;
	}
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		// Hands the finished cursor to the adapter that matches the loader id.
		if ( loader.getId() == RECENT_ID ){
			recent_adapter.swapCursor(cursor);
		} else if ( loader.getId() == WISH_ID ){
			wish_adapter.swapCursor(cursor);
		}
	}
	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Detaches the cursor when its loader is reset, so the adapter stops reading it.
		if ( loader.getId() == RECENT_ID ){
			recent_adapter.swapCursor(null);
		} else if ( loader.getId() == WISH_ID ){
			wish_adapter.swapCursor(null);
		}
	}
	
	@Override
	public void onFinishGCM(String gcm_id) {
		// Posts the registered push id together with the OS name, installation id, member seq and
		// auth token. On success, onResponse copies those same credentials into the app's socket
		// under the push_reg tag.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("os", "android");
		params.put("device_token", gcm_id);
		params.put("device_id", ShopProApplication.getInstallationId());
		params.put("seq", ShopProApplication.getPpleSeq());
		params.put("token", ShopProApplication.getAuthToken());
		
		Request req = new Request(Request.Method.POST, API.PUSH_REG, params, MainViewActivity.this, MainViewActivity.this);
		req.setTag("push_reg");
		MyVolley.getRequestQueue().add(req);
	}
	
	/**
	 * Returns true only when Play Services reports SUCCESS. A user-recoverable error shows the
	 * library's error dialog; any other error finishes the given activity. Both failure paths
	 * return false.
	 */
	private boolean checkPlayServices(Activity app){
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(app);
		boolean r = true;
		
		if ( resultCode != ConnectionResult.SUCCESS ){
			if ( GooglePlayServicesUtil.isUserRecoverableError(resultCode) ){
				GooglePlayServicesUtil.getErrorDialog(resultCode, app, 9000).show();
			} else {
				app.finish();
			}
			r = false;
		}
		return r;
	}
	
	/**
	 * Type 0 shows the first-level category panel, and any other value shows the second-level
	 * panel. The two panels are never visible together.
	 */
	private void category_visible(int type){
		if ( type == 0 ){
			category_wrap1.setVisibility(View.VISIBLE);
			category_wrap2.setVisibility(View.GONE);
		} else {
			category_wrap1.setVisibility(View.GONE);
			category_wrap2.setVisibility(View.VISIBLE);
		}
	}


	
	
	/**
	 * Turns a JSON category array into CategoryData, recursing into each entry's CAT_SUB.
	 * optString turns missing string fields into empty strings. CAT_SUB is set only when it is a
	 * non-empty array. For example, [{CAT_IDX:1, CAT_SUB:[{CAT_IDX:2}]}] gives one item whose sub
	 * list holds one item with no sub list.
	 */
	private ArrayList<CategoryData> recursive_category(JSONArray array) throws JSONException{
		ArrayList<CategoryData> category_data = new ArrayList<CategoryData>();
		for ( int cnt = 0; cnt < array.length(); cnt++ ){
			JSONObject item = array.optJSONObject(cnt);
			
			CategoryData data = new CategoryData();
			data.setCAT_IDX(item.optString("CAT_IDX"));
			data.setCAT_DEPTH(item.optString("CAT_DEPTH"));
			data.setCAT_NAME(item.optString("CAT_NAME"));
			data.setCAT_DIR_YN(item.optString("CAT_DIR_YN"));
			
			if ( item.optJSONArray("CAT_SUB") != null && item.optJSONArray("CAT_SUB").length() > 0 ){
				data.setCAT_SUB(recursive_category(item.optJSONArray("CAT_SUB")));
			}
			
			category_data.add(data);
		}
		return category_data;
	}

	/**
	 * Handles successful replies according to the tag set on each request. A reply that is null or
	 * lacks success true is ignored. Any exception thrown while reading, such as one from a
	 * missing data array, is logged and the rest of that reply is dropped.
	 */
	@Override
	public void onResponse(JSONObject response, String tag, Map<String, String> params) {
		
		try {
			if ( response != null ){
				if ( response.optBoolean("success") ){
					
					JSONArray data = response.optJSONArray("data");
					
					// Store information: the first data entry is saved on the application, and its
					// name and email fill the drawer header.
					if ( tag.equals("store") ){
						JSONObject item = data.optJSONObject(0);
						ShopProApplication.setShopInformation(item.toString());
						
						TextView title = (TextView) findViewById(R.id.drawerCompanyName);
						title.setText(item.optString("name"));
						TextView desc = (TextView) findViewById(R.id.drawerCompanyDescription);
						desc.setText(item.optString("email"));
					} else if ( tag.equals("category") ){
						// New category data resets the drawer to the first level and replaces
						// every first-level row.
						category_visible(0);
						
						adapter1.clear();
						
						ArrayList<CategoryData> item = recursive_category(data);
						for ( int cnt = 0; cnt < item.size(); cnt++ ){
							adapter1.add(item.get(cnt));
						}
					} else if ( tag.equals("cart_list") ){
						// Each cart entry becomes a CartData. GOODS_IMAGES contributes only its
						// first element, or an empty string when it is absent. Options are set
						// only when GOODS_OPTION is a non-empty array.
						for ( int cnt = 0; cnt < data.length(); cnt++ ){
							JSONObject jso = data.optJSONObject(cnt);
							
							CartData cartData = new CartData();
							cartData.setCART_IDX(jso.optString("CART_IDX"));
							cartData.setCART_GOODS_IDX(jso.optString("CART_GOODS_IDX"));
							cartData.setCART_QNTT(jso.optString("CART_QNTT"));
							cartData.setGOODS_NAME(jso.optString("GOODS_NAME"));
							cartData.setGOODS_PRICE_RETAIL(jso.optString("GOODS_PRICE_RETAIL"));
							cartData.setGOODS_PRICE_PURCHASING(jso.optString("GOODS_PRICE_PURCHASING"));
							cartData.setGOODS_DELI_FEE(jso.optString("GOODS_DELI_FEE"));
							cartData.setCART_RGDT(jso.optString("CART_RGDT"));
			        		cartData.setGOODS_IMAGES(jso.optJSONArray("GOODS_IMAGES") != null ? jso.optJSONArray("GOODS_IMAGES").optString(0) : "");
			        		
			        		JSONArray optionArray = jso.optJSONArray("GOODS_OPTION");
			        		if ( optionArray != null && optionArray.length() > 0 ){
			        			ArrayList<SelOptionData> optList = new ArrayList<SelOptionData>();
			    				for ( int a_cnt = 0; a_cnt < optionArray.length(); a_cnt++ ){
			    					SelOptionData selOptData = new SelOptionData();
			    					selOptData.setOPT_NAME(optionArray.optJSONObject(a_cnt).optString("OPT_NAME"));
			    					selOptData.setOPT_QUANTITY(optionArray.optJSONObject(a_cnt).optString("OPT_QUANTITY"));
			    					selOptData.setOPT_STOCK_IDX(optionArray.optJSONObject(a_cnt).optString("OPT_STOCK_IDX"));
			    					optList.add(selOptData);
			    				}
			        			cartData.setGOODS_OPTION(optList);
			    			}
			        		
							cart_adapter.add(cartData);
						}
					} else if ( tag.equals("push_reg") ){
						// Once the push id is registered, the socket gets the same installation
						// id, member seq and auth token that were sent with it.
						ShopProApplication.getInstance().getSocket().setDeviceId(ShopProApplication.getInstallationId());
						ShopProApplication.getInstance().getSocket().setUserSeq(ShopProApplication.getPpleSeq());
						ShopProApplication.getInstance().getSocket().setUserToken(ShopProApplication.getAuthToken());
					}
				}
			}
		} catch (Exception e){
			Log.e("test", "e : " + e.toString());
		}
	}
	
	/**
	 * Highlights exactly one of the best, new and sale buttons. An unknown id leaves all three
	 * unselected.
	 */
	private void setTitleSelected(int res){
		best_btn.setSelected(false);
		new_btn.setSelected(false);
		sale_btn.setSelected(false);
		
		if ( res == R.id.homeMenuBest ){
			best_btn.setSelected(true);
		} else if ( res == R.id.homeMenuNew){
			new_btn.setSelected(true);
		} else if ( res == R.id.homeMenuSale ){
			sale_btn.setSelected(true);
		}
	}

	/**
	 * Replaces the content frame with fragment, tagged with its simple class name;
	 * product_category_change and typeChange find the MainFragment through that tag. fragment must
	 * be a BaseFragment, because it is cast to one and kept as currentFragment.
	 */
	private void fragmentChange(Fragment fragment)
	{
	    currentFragment = (BaseFragment) fragment;

	    FragmentManager fm = getSupportFragmentManager();
	    FragmentTransaction transaction = fm.beginTransaction();
	    transaction.replace(R.id.content_frame, fragment, fragment.getClass().getSimpleName());
	    transaction.commit();
	}
	
	@Override
	public void setTitle(CharSequence title) {
		// Stores the title and shows it on the support action bar.
		mTitle = title;
		getSupportActionBar().setTitle(mTitle);
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Sync the toggle state after onRestoreInstanceState has occurred.
		mDrawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The toggle must receive configuration changes to keep its indicator in step with the
		// drawer.
		mDrawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The action bar's menu button opens and closes the drawer.
		return mDrawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first closes an open drawer, then lets the current fragment handle it. If the
		// fragment does not, a first press shows a toast and starts a two-second CntTimer. A
		// second press within that time finishes each activity in activities. Back is always
		// consumed here. Menu toggles the drawer.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (mDrawerLayout.isDrawerOpen(mDrawerList)) {
				toggleDrawer();
			} else if (!currentFragment.backButtonWasPressed()) {
				if (!isTwoClickBack) {
					Toast.makeText(this, R.string.sp_msg_finish, Toast.LENGTH_SHORT).show();
					new CntTimer(2000, 1).start();
				} else {

					for (BaseActivity activity : activities) {
						activity.finish();
					}
				}
			}
			return true;

		case KeyEvent.KEYCODE_MENU:
			toggleDrawer();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Closes the drawer if it is open, otherwise opens it.
	 */
	private void toggleDrawer() {
		
		if (mDrawerLayout.isDrawerOpen(mDrawerList)) {
			mDrawerLayout.closeDrawer(mDrawerList);
		} else {
			mDrawerLayout.openDrawer(mDrawerList);
		}
	}
	
	/**
	 * Applies a category filter, where an empty category means none. It swaps the header between
	 * the category name and the best/new/sale menu. It then reloads page 1 of the attached
	 * MainFragment with the current category_type, or attaches a new MainFragment for that
	 * category. Finally it toggles the drawer, which closes it when the pick came from the open
	 * drawer.
	 */
	public void product_category_change(String category, String name){
		this.category = category;
		
		if ( category.equals("") ){
			categoryName.setVisibility(View.GONE);
			homeMenuWrap.setVisibility(View.VISIBLE);
		} else {
			categoryName.setVisibility(View.VISIBLE);
			categoryName.setText(name);
			homeMenuWrap.setVisibility(View.GONE);
		}
		
		
		
		MainFragment fragment = (MainFragment) getSupportFragmentManager().findFragmentByTag("MainFragment");
		if ( fragment != null ){
			fragment.product_list_call(category_type, category, 1);
		} else {
			fragmentChange(MainFragment.newInstance(category));
		}
		toggleDrawer();
	}
	
	/**
	 * Maps a best, new or sale button id to category_type and reloads page 1 with the current
	 * category. When no MainFragment is attached, category_type is left unchanged and a fresh
	 * unfiltered MainFragment is shown instead.
	 */
	private void typeChange(int res){
		MainFragment fragment = (MainFragment) getSupportFragmentManager().findFragmentByTag("MainFragment");
		if ( fragment != null ){
			if ( res == R.id.homeMenuBest ){
				category_type = "best";
			} else if ( res == R.id.homeMenuNew ){
				category_type = "new";
			} else if ( res == R.id.homeMenuSale ) {
				category_type = "sale";
			}
			fragment.product_list_call(category_type, category, 1);
		} else {
			fragmentChange(MainFragment.newInstance(""));
		}
	}
	
	@Override
	public void onClick(View v) {
		// Most drawer entries open a separate screen with CLEAR_TOP and SINGLE_TOP, so an existing
		// instance in the task is reused rather than stacked again.
		switch (v.getId()) {
		case R.id.login_mini2_member_login_btn:
			Intent li = new Intent(this, LoginActivity.class);
			li.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(li);
			break;
		case R.id.login_mini2_member_join_btn:
			Intent i = new Intent(this, MemberJoinStep1Activity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(i);
			break;
		case R.id.slidMenuBtn:
			toggleDrawer();
			break;
		case R.id.homeMenuBest:
		case R.id.homeMenuNew:
		case R.id.homeMenuSale:
			setTitleSelected(v.getId());
			typeChange(v.getId());
			break;
		case R.id.drawerInfo:
			Intent information = new Intent(this, InformationActivity.class);
			information.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(information);
			break;
		case R.id.drawerMenuHomeParent:
			// Home clears the filter and returns to the first-level category panel before the list
			// reloads.
			category = "";
			category_visible(0);
			product_category_change(category, "");
			break;
		case R.id.drawerMenuCartParent:
			Intent cart = new Intent(this, CartActivity.class);
			cart.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(cart);
			break;
		case R.id.drawerMenuMyPageParent:
			Intent mypage = new Intent(this, MyPageActivity.class);
			mypage.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(mypage);
			break;
		case R.id.drawerMenuMoreParent:
			Intent setting = new Intent(this, SettingActivity.class);
			setting.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(setting);
			break;
		case R.id.drawerSearchIcon:
			Intent search = new Intent(this, SearchActivity.class);
			search.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(search);
			break;
		case R.id.main_menu_category_2depth_top:
			// The second-level header returns to the first-level list.
			category_visible(0);
			break;
		case R.id.bottom_menu_cart_product_list:
		case R.id.bottom_menu_recent_product_list:
		case R.id.bottom_menu_wish_product_list:
			bottom_horizontal_change(v.getId());
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// The shared socket is released only for a logged-in user.
		if ( ShopProApplication.isLogged() ){
			SocketSingleton.release();
		}
	}
	
	/**
	 * A countdown whose construction opens the two-second double-back window and whose finish
	 * closes it. Ticks are ignored.
	 */
	class CntTimer extends CountDownTimer {

		public CntTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
			isTwoClickBack = true;
		}

		@Override
		public void onFinish() {
			isTwoClickBack = false;
		}

		@Override
		public void onTick(long millisUntilFinished) {

		}
	}

	
}
