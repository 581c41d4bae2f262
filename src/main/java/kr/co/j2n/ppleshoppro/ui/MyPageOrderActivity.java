/*
 * Shows a paged list of orders in one status, picked by the intent's "type" (0 to 3). It adds a
 * header that explains that status and a collapsible block that explains the other three. Each
 * page request returns order summaries. The activity then asks for each order's goods one at a
 * time, chaining through onResponse, and adds an order to the adapter only once its goods arrive.
 * The scroll listener, order_status_list and the response handlers share mPage, mLockListView,
 * orderJsonArray, orderCount and mypageOrderData, so a page must finish or fail before the next
 * one is asked for. onNewIntent reuses the activity for another status.
 */
package kr.co.j2n.ppleshoppro.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.Html;
import android.text.Spanned;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.error.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import kr.co.j2n.ppleshoppro.R;
import kr.co.j2n.ppleshoppro.adapter.MyPageOrderAdapter;
import kr.co.j2n.ppleshoppro.handler.Request;
import kr.co.j2n.ppleshoppro.models.MypageOrderData;
import kr.co.j2n.ppleshoppro.models.OrderGoodsData;
import kr.co.j2n.ppleshoppro.network.API;
import kr.co.j2n.ppleshoppro.network.MyVolley;
import kr.co.j2n.ppleshoppro.utils.Log;
import kr.co.j2n.ppleshoppro.utils.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyPageOrderActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Page last requested: it starts at 1, the scroll listener raises it, and pageFailed lowers it
     * again when a page list fails.
     */
    private int mPage;
    /**
     * Total order count from the latest status response; while it is 0 the scroll listener never
     * asks for more pages.
     */
    private int mTotalCount;
    private MyPageOrderAdapter adapter;
    /**
     * The single order currently being filled; the order_detail branch of onResponse attaches
     * goods to whatever this holds, so only one detail request may be in flight at a time.
     */
    private MypageOrderData mypageOrderData;
    private TextView title;
    /**
     * Status index used in the request path, in the adapter and to choose the header texts; values
     * outside 0 to 3 leave the header texts unset.
     */
    private int type;
    /**
     * True from sending a page request until that page's last order is added or the page fails.
     */
    private boolean mLockListView = false;
    /**
     * Order summaries of the page being processed; orderCount counts how many of them have been
     * added so far and is the index of the next one to fetch.
     */
    private JSONArray orderJsonArray;
    private int orderCount;
    private LinearLayout etc_wrap;
    private TextView top_txt;
    private RelativeLayout order_btn;
    private String title_txt;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra falls back to status 0.
        type = getIntent().getIntExtra("type", 0);
        title_txt = getIntent().getStringExtra("title");
        mTotalCount = 0;
        mPage = 1;
        
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
        // A throwaway parent lets the layout params resolve without attaching the view.
        View v = getLayoutInflater().inflate(R.layout.sp_actionbar_title, new LinearLayout(this), false);
        title = (TextView)v.findViewById(R.id.actionbar_title_txt);
        actionBar.setCustomView(v);
        v.findViewById(R.id.actionbar_chat_title).setOnClickListener(this);
        
        setContentView(R.layout.sp_activity_mypage_order);
        
        ListView list = (ListView) findViewById(R.id.mypage_order_list);
        adapter = new MyPageOrderAdapter(this, R.layout.sp_activity_mypage_order_row);
        list.setAdapter(adapter);
        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            private int mPriorFirst = -1;

            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Example: 20 rows with 8 visible give count 12, and 8 is not above 15, so the
                // next page loads once the first visible row reaches 12. With 10 rows and 8
                // visible, count drops to 2 - 5 = -3, so a list that is almost fully shown never
                // pages.
                int count = totalItemCount - visibleItemCount;
                if (visibleItemCount > (totalItemCount - 5)) {
                    count -= 5;
                }
                if (count > 0 && firstVisibleItem >= count) {
                    // Paging starts only after a status response has set a nonzero total. It stops
                    // once the list holds mTotalCount rows, and waits while a page and its orders'
                    // details are in flight.
                    if (mTotalCount != 0 && totalItemCount < mTotalCount && mLockListView == false) {
                        // onScroll fires many times for one position; mPriorFirst makes sure one
                        // scroll position raises the page only once.
                        if (firstVisibleItem != mPriorFirst) {
                            mPriorFirst = firstVisibleItem;
                            mPage++;
                            order_status_list(mPage);
                        }
                    }
                }
            }
        });
        
        etc_wrap = (LinearLayout)findViewById(R.id.order_info_etc_wrap);
        top_txt = (TextView)findViewById(R.id.order_info_title_txt);
        order_btn = (RelativeLayout)findViewById(R.id.order_info_btn);
        order_btn.setOnClickListener(this);
        
        final LinearLayout bottom_wrap = (LinearLayout)findViewById(R.id.mypage_order_bottom_wrap);
        ViewTreeObserver observer = bottom_wrap.getViewTreeObserver();
        // Pads the list bottom by the height of the bottom bar so the last rows can scroll clear
        // of it; the listener removes itself, so the padding is set once, after the first layout
        // pass.
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() { 
            @Override 
            public void onGlobalLayout() { 
                list.setPadding(0, 0, 0, bottom_wrap.getHeight()); 
                bottom_wrap.getViewTreeObserver().removeGlobalOnLayoutListener(this); 
            }        
        }); 
        
        init();
    }
    
    protected void onNewIntent(Intent intent) {
    	super.onNewIntent(intent);
    	type = intent.getIntExtra("type", 0);
    	title_txt = intent.getStringExtra("title");
    	// The new list starts again at its first page, with its own explanation rows.
    	mPage = 1;
    	// init appends rows to etc_wrap, so the old rows must go first or they would pile up.
    	etc_wrap.removeAllViews();
    	init();
    }
    
    private void init() {
    	title.setText(""+title_txt);
    	adapter.setType(type);
    	// The request runs asynchronously, so the header texts below are set before any rows
    	// arrive.
    	order_status_list(mPage);
    	
    	// Each branch puts the chosen status in top_txt and the other three in etc_wrap, always in
    	// the order wait-pay, ready, shipping, complete.
    	if (type == 0) {
    		top_txt.setText(create_title(getString(R.string.sp_word_wait_pay), getString(R.string.sp_msg_wait_pay)));
    		create_etc_txt(getString(R.string.sp_word_ready_shipping), getString(R.string.sp_msg_ready_shipping));
            create_etc_txt(getString(R.string.sp_word_shipping), getString(R.string.sp_msg_shipping));
            create_etc_txt(getString(R.string.sp_word_complete_shipping), getString(R.string.sp_msg_complete_shipping));
    	} else if (type == 1) {
    		top_txt.setText(create_title(getString(R.string.sp_word_ready_shipping), getString(R.string.sp_msg_ready_shipping)));
    		create_etc_txt(getString(R.string.sp_word_wait_pay), getString(R.string.sp_msg_wait_pay));
            create_etc_txt(getString(R.string.sp_word_shipping), getString(R.string.sp_msg_shipping));
            create_etc_txt(getString(R.string.sp_word_complete_shipping), getString(R.string.sp_msg_complete_shipping));
    	} else if (type == 2) {
    		top_txt.setText(create_title(getString(R.string.sp_word_shipping), getString(R.string.sp_msg_shipping)));
    		create_etc_txt(getString(R.string.sp_word_wait_pay), getString(R.string.sp_msg_wait_pay));
            create_etc_txt(getString(R.string.sp_word_ready_shipping), getString(R.string.sp_msg_ready_shipping));
            create_etc_txt(getString(R.string.sp_word_complete_shipping), getString(R.string.sp_msg_complete_shipping));
    	} else if (type == 3) {
    		top_txt.setText(create_title(getString(R.string.sp_word_complete_shipping), getString(R.string.sp_msg_complete_shipping)));
    		create_etc_txt(getString(R.string.sp_word_wait_pay), getString(R.string.sp_msg_wait_pay));
            create_etc_txt(getString(R.string.sp_word_ready_shipping), getString(R.string.sp_msg_ready_shipping));
            create_etc_txt(getString(R.string.sp_word_shipping), getString(R.string.sp_msg_shipping));
    	} 
    }
    
    /**
     * Appends one explanatory row: 16dp top padding and 2dp extra line spacing, both turned into
     * pixels through the screen density, with 12sp grey text.
     */
    private void create_etc_txt(String title, String content) {
    	TextView tv = new TextView(MyPageOrderActivity.this);
        tv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        tv.setPadding(0, (int)(16 * Utils.getDensity(MyPageOrderActivity.this)), 0, 0);
        tv.setText(create_title(title, content));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        tv.setLineSpacing((2 * Utils.getDensity(MyPageOrderActivity.this)), 1);
        tv.setTextColor(Color.parseColor("#a3a3a3"));
        etc_wrap.addView(tv);
    }
    
    /**
     * The status word is shown in a darker grey, then two spaces and the message; both pass
     * through Html.fromHtml, so any markup in the string resources is applied.
     */
    private Spanned create_title(String title, String content) {
    	 return Html.fromHtml("<font color='#797979'>" + title + "</font>  " + content);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Page 1 starts a fresh list. The lock stays set until the page's last order has its goods
     * (or the page fails), which keeps the scroll listener from stacking requests.
     */
    private void order_status_list(int page) {
    	// Page 1 clears the adapter so that a new status or a restart does not keep old rows.
    	if (page == 1) {
    		adapter.clear();
    	}
    	mLockListView = true;
    	
        HashMap<String, String> params = new HashMap<String, String>();
        // The path is ORDER_STATUS + type + "/list/" + page; type 2, page 3 gives ORDER_STATUS +
        // "2/list/3". The activity is both the success and the error listener.
        Request req = new Request(Request.Method.POST, API.ORDER_STATUS+type+"/list/"+page, params, MyPageOrderActivity.this, MyPageOrderActivity.this);
        // The tag is how onResponse and pageFailed tell list pages apart from detail requests.
        req.setTag("order_status");
        MyVolley.getRequestQueue().add(req);
    }
    
    /**
     * Toggles a view. A GONE view is measured, grown from 0 to its natural height and made
     * visible; any other view shrinks from its current height and ends GONE. The duration is the
     * height in dp taken as milliseconds, so 300px at density 2 takes 150 ms.
     */
    public void expand(final View v) { 
        if (v.getVisibility() == View.GONE) {
            final int targtetHeight; 
            v.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            targtetHeight = v.getMeasuredHeight();

            // The height is zeroed before the view is made visible so it does not flash at full
            // size for a frame.
            v.getLayoutParams().height = 0; 
            v.setVisibility(View.VISIBLE);

            Animation a = new Animation() { 
                @Override 
                protected void applyTransformation(float interpolatedTime, Transformation t) { 
                    // The last frame sets WRAP_CONTENT, so the view can still resize if its
                    // content changes later.
                    v.getLayoutParams().height = interpolatedTime == 1 ? ViewGroup.LayoutParams.WRAP_CONTENT : (int) (targtetHeight * interpolatedTime); 
                    v.requestLayout(); 
                }        
                @Override 
                public boolean willChangeBounds() {        
                    return true; 
                } 
            }; 
            
            // The grandparent must be a LinearLayout whose children are LinearLayouts, or the
            // casts throw; siblings are toggled only when v and the sibling's second child both
            // have tags and the tags differ.
            LinearLayout parent = (LinearLayout)v.getParent().getParent();
            for (int i=0; i<parent.getChildCount(); i++) {
                if (v.getTag() != null && (((LinearLayout)parent.getChildAt(i)).getChildAt(1)).getTag() != null && !v.getTag().equals(((LinearLayout)parent.getChildAt(i)).getChildAt(1).getTag())) {
                    expand(((LinearLayout)parent.getChildAt(i)).getChildAt(1));
                }
            }
            a.setDuration((int) (targtetHeight / v.getContext().getResources().getDisplayMetrics().density)); 
            v.startAnimation(a);
        } else { 
            // Uses the height from the last layout pass as the starting point of the collapse.
            final int initialHeight = v.getMeasuredHeight(); 
            Animation a = new Animation() { 
                @Override 
                protected void applyTransformation(float interpolatedTime, Transformation t) { 
                    // On the last frame the view is hidden and its layout height keeps its last
                    // value; the next expand resets it to 0.
                    if(interpolatedTime == 1){ 
                        v.setVisibility(View.GONE); 
                    } 
                    else{ 
                        v.getLayoutParams().height = initialHeight - (int)(initialHeight * interpolatedTime); 
                        v.requestLayout(); 
                    } 
                } 

                @Override 
                public boolean willChangeBounds() {        
                    return true; 
                } 
            }; 

            a.setDuration((int) (initialHeight / v.getContext().getResources().getDisplayMetrics().density)); 
            v.startAnimation(a);
        } 
    } 
    
    public void onClick(View v) {
        switch(v.getId()) {
        case R.id.actionbar_chat_title:
            overridePendingTransition(R.anim.fade_in_compat, R.anim.fade_out);
            onBackPressed();
            break;
        case R.id.order_info_btn:
            // The button's selected state flips on each tap, in step with the toggle that expand
            // applies to etc_wrap.
            order_btn.setSelected(!order_btn.isSelected());
            expand(etc_wrap);
            break;
        default:
            break;
        }
    }
    
    /**
     * Builds the summary of one order with optString, so missing keys become empty strings, tags
     * it with the current status and asks for its goods. The reply comes back in the order_detail
     * branch of onResponse, which fills this same mypageOrderData.
     */
    private void orderParse(JSONObject item) {
    	mypageOrderData = new MypageOrderData();
		mypageOrderData.setODB_IDX(item.optString("ODB_IDX"));
		mypageOrderData.setODB_RGDT_UNIX_TIMESTAMP(item.optString("ODB_RGDT_UNIX_TIMESTAMP"));
		mypageOrderData.setODB_PAYMETHOD(item.optString("ODB_PAYMETHOD"));
		mypageOrderData.setODB_DELI_FEE(item.optString("ODB_DELI_FEE"));
		mypageOrderData.setODB_PAY_AMOUNT(item.optString("ODB_PAY_AMOUNT"));
		mypageOrderData.setODB_PAY_YN(item.optString("ODB_PAY_YN"));
		mypageOrderData.setODB_PAYDT_UNIX_TIMESTAMP(item.optString("ODB_PAYDT_UNIX_TIMESTAMP"));
		mypageOrderData.setODB_SENDER_NAME(item.optString("ODB_SENDER_NAME"));
		mypageOrderData.setODB_SENDER_EMAIL(item.optString("ODB_SENDER_EMAIL"));
		mypageOrderData.setODB_SENDER_TEL(item.optString("ODB_SENDER_TEL"));
		mypageOrderData.setODB_RECIEVER_NAME(item.optString("ODB_RECIEVER_NAME"));
		mypageOrderData.setODB_RECIEVER_TEL(item.optString("ODB_RECIEVER_TEL"));
		mypageOrderData.setODB_RECIEVER_POST1(item.optString("ODB_RECIEVER_POST1"));
		mypageOrderData.setODB_RECIEVER_POST2(item.optString("ODB_RECIEVER_POST2"));
		mypageOrderData.setODB_RECIEVER_ADDR(item.optString("ODB_RECIEVER_ADDR"));
		mypageOrderData.setODB_TITLE(item.optString("ODB_TITLE"));
		mypageOrderData.setODB_MSG(item.optString("ODB_MSG"));
		mypageOrderData.setStatus(""+type);
		
    	HashMap<String, String> params = new HashMap<String, String>();
    	// The detail path is ORDER_DETAIL followed by the order's ODB_IDX.
    	Request req = new Request(Request.Method.POST, API.ORDER_DETAIL+mypageOrderData.getODB_IDX(), params, MyPageOrderActivity.this, MyPageOrderActivity.this);
    	req.setTag("order_detail");
    	MyVolley.getRequestQueue().add(req);
    }
    
    public void onResponse(JSONObject response, String tag, Map<String, String> params) {
        try {
            // A response without a true "success" ends the page: the lock is released, and a
            // failed page is asked again on the next scroll.
            if (response != null && response.optBoolean("success")) {
                // If "data" is missing, data is null; the length call below then throws, and the
                // catch treats the reply as failed.
                JSONArray data = response.optJSONArray("data");
                if (tag.equals("order_detail")) {    
                	ArrayList<OrderGoodsData> orderGoodsDataList = new ArrayList<OrderGoodsData>();
            		for (int i=0; i<data.length(); i++) {
            			JSONObject item = data.optJSONObject(i);
            			OrderGoodsData orderGoodsData = new OrderGoodsData();
            			orderGoodsData.setODS_IDX(item.optString("ODS_IDX"));
            			orderGoodsData.setODS_GOODS_IDX(item.optString("ODS_GOODS_IDX"));
            			orderGoodsData.setODS_GOODS_TEXT(item.optString("ODS_GOODS_TEXT"));
            			orderGoodsData.setODS_UNIT_PRICE(item.optString("ODS_UNIT_PRICE"));
            			orderGoodsData.setODS_TOTAL_PRICE(item.optString("ODS_TOTAL_PRICE"));
            			orderGoodsData.setODS_QUANTITY(item.optString("ODS_QUANTITY"));
            			orderGoodsData.setODS_CANCEL_YN(item.optString("ODS_CANCEL_YN"));
            			orderGoodsData.setODS_DELI_STAT(item.optString("ODS_DELI_STAT"));
            			orderGoodsData.setODS_CANCEL_REQ_YN(item.optString("ODS_CANCEL_REQ_YN"));
            			orderGoodsData.setODS_OPT(item.optString("ODS_OPT"));
            			// A missing GOODS_IMAGE array leaves the goods without an image.
            			JSONArray images = item.optJSONArray("GOODS_IMAGE");
            			// Only the first image name is kept for each goods line.
            			orderGoodsData.setGOODS_IMAGE(images == null ? "" : images.optString(0));
            			orderGoodsDataList.add(orderGoodsData);
            		}
            		mypageOrderData.setOrderGoodsList(orderGoodsDataList);
            		// An order appears in the list only after its goods are attached.
            		adapter.add(mypageOrderData);
            		orderCount++;
            		// Chains to the next order on the page until all of orderJsonArray is done.
            		// The lock is released once the page's last order is added, so the next page
            		// cannot overwrite orders whose details are still being fetched.
            		if (orderCount < orderJsonArray.length()) {
            			orderParse(orderJsonArray.optJSONObject(orderCount));
            		} else {
            			mLockListView = false;
            		}
            	} else if (tag.equals("order_status")) {
                	// A missing "total" gives 0, which stops further paging.
                	mTotalCount = response.optInt("total");
            		orderJsonArray = data;
            		orderCount = 0;
            		// An empty page has nothing to fetch.
            		if (data.length() > 0) {
            			orderParse(data.optJSONObject(orderCount));
            		} else {
            			mLockListView = false;
            		}
                }
            } else {
                pageFailed(tag);
            }
        } catch (Exception e) {
            // Any exception thrown while parsing is logged and handled like a failed reply.
            Log.e("test", "error : " + e.toString());
            pageFailed(tag);
        }
    }

    @Override
    public void onErrorResponse(VolleyError error, String tag) {
        // The base class handles the error first, then the page state is reset.
        super.onErrorResponse(error, tag);
        pageFailed(tag);
    }

    /** Releases the lock; a failed page list is asked again on the next scroll. */
    private void pageFailed(String tag) {
        // Only a failed page list rolls mPage back. A failed detail request just releases the
        // lock, so the rest of that page's orders are not fetched, and the next scroll asks for
        // the following page.
        if (tag.equals("order_status")) {
            mPage--;
        }
        mLockListView = false;
    }
}
