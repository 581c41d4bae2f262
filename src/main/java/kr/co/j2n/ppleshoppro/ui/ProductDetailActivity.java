/*
 * Shows one product at a time from a list of goods passed in the starting intent, with a swipeable
 * pager of per-product fragments, an option picker, a running total price, and cart, buy, wish,
 * share, review, Q&A and chat actions. Each time the shown product changes, setPageDetailContent
 * posts a goods_detail request. onResponse writes the reply into that list entry, fills the name
 * and prices, creates the pager on the first reply and rebuilds the option panel. Option rows are
 * added through setOptionSelect, and setTotalPrice recomputes the sum from optionDataList and
 * real_price. Cart, buy and option confirm are refused while essentialOption still holds required
 * option ids, and onDestroy saves the shown product to the recent-goods store.
 */
package kr.co.j2n.ppleshoppro.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.error.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import kr.co.j2n.ppleshoppro.R;
import kr.co.j2n.ppleshoppro.ShopProApplication;
import kr.co.j2n.ppleshoppro.db.DataSource;
import kr.co.j2n.ppleshoppro.handler.Request;
import kr.co.j2n.ppleshoppro.models.GoodsData;
import kr.co.j2n.ppleshoppro.models.OptionData;
import kr.co.j2n.ppleshoppro.models.ViewHolder;
import kr.co.j2n.ppleshoppro.network.API;
import kr.co.j2n.ppleshoppro.network.MyVolley;
import kr.co.j2n.ppleshoppro.ui.dialog.CartDialog;
import kr.co.j2n.ppleshoppro.ui.dialog.OptionDialog;
import kr.co.j2n.ppleshoppro.ui.dialog.QnaDialog;
import kr.co.j2n.ppleshoppro.ui.dialog.ReviewDialog;
import kr.co.j2n.ppleshoppro.ui.dialog.WishDialog;
import kr.co.j2n.ppleshoppro.ui.dialog.share.AppLink;
import kr.co.j2n.ppleshoppro.ui.fragment.ProductDetailFragment;
import kr.co.j2n.ppleshoppro.utils.Log;
import kr.co.j2n.ppleshoppro.utils.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as its own page-change and click listener, and also as both callbacks of every Request it
 * builds, so goods_detail and cart_add replies both arrive in onResponse and are told apart by
 * their tag.
 */
public class ProductDetailActivity extends BaseActivity implements OnPageChangeListener, OnClickListener {
	
	/**
	 * True while the overlay is hidden by setFullScreen(true); it is public so other classes can
	 * read it.
	 */
	public boolean isFullScreen = false;
	
	private ArrayList<GoodsData> goodsList;
	private RelativeLayout detail_overay_wrap;
	private ViewPager mViewPager;
	private PagerAdapter mPagerAdapter;
	
	/**
	 * Unit price used for option rows whose price depends on the product: the sale price when it
	 * is a positive number, otherwise the retail price, as set by the goods_detail reply.
	 */
	private int real_price = 0;

	private DataSource dataSource;

	private int payment_type = 0;
	/**
	 * Sum over all selected option rows, rebuilt from zero on each setTotalPrice call.
	 */
	private int payment_price = 0;
	/**
	 * Selected option rows in the same order as the child views of option_result_wrap; the delete
	 * handler relies on this to find a row's view by list index. It is null for products without
	 * options.
	 */
	private ArrayList<OptionData> optionDataList;
	
	private boolean isOptionVisible = false;
	private boolean isShareVisible = false;
	
	/**
	 * Index into goodsList of the product on screen; every action reads the product through it.
	 */
	private int current_position = 0;
	
	private LinearLayout wrap;
	private EditText detail_product_quantity;
	/**
	 * Quantity for products without options, kept at 1 or more by the minus button.
	 */
	private int qnt;
	private ImageView detail_product_cart_btn;
	private LinearLayout wish_btn;
	private RatingBar detail_product_rating;
	
	private LinearLayout detail_product_quantity_wrap;
	private TextView detail_product_option_btn;
	private TextView pName;
	private TextView pPrice;
	private TextView pSalePrice;
	
	private LinearLayout option_result_wrap;
	
	/**
	 * Holds the OPT_IDX values of required options not yet picked for the current product, and is
	 * null when the product has no options.
	 */
	private ArrayList<String> essentialOption; // 필수 옵션 
	
	private View share_view;
	/**
	 * Index of the chosen share channel, in the order of radioList in social_init; it starts at 0.
	 */
	private int share_status;
	private EditText share_text;
	private TextView share_title;
	
	@Override
	protected void onDestroy() {
		// Saves the shown product only when the list exists and the index is inside it, so an
		// activity that finished early in init records nothing.
		if (goodsList != null && current_position < goodsList.size() && goodsList.get(current_position) != null) {
			DataSource dataSource = new DataSource(ProductDetailActivity.this);
			dataSource.addRecentGoods(goodsList.get(current_position));
		}
		super.onDestroy();
	}
	
	/**
	 * Builds the hidden share panel, attaches it under the bottom share layout and turns the five
	 * channel rows into a single-choice radio group whose choice is stored in share_status.
	 */
	private void social_init() {
		/*-- share button --*/
		final int[] radioList = new int[]{
				R.id.main_more_radio_pplus,
				R.id.main_more_radio_febook,
				R.id.main_more_radio_katok,
				R.id.main_more_radio_kas,
				R.id.main_more_radio_sms		
		};		
		
		// The throwaway LinearLayout only supplies layout params during inflation; with
		// attachToRoot false, the view is attached later by addView.
		share_view = LayoutInflater.from(ProductDetailActivity.this).inflate(R.layout.sp_activity_main_share_dialog, new LinearLayout(ProductDetailActivity.this), false);
		share_view.findViewById(R.id.main_more_close_btn).setOnClickListener(this);		
		share_view.findViewById(R.id.main_more_share_btn).setOnClickListener(this);	
		share_text = (EditText) share_view.findViewById(R.id.main_more_message);
		share_title = (TextView) share_view.findViewById(R.id.main_more_product_title);
		
		FrameLayout parent = (FrameLayout) findViewById(R.id.detail_bottom_share_layout);
		// The panel must be attached before the loop below, because the radio images are looked up
		// through the activity's findViewById, which only searches views already in the window.
		parent.addView(share_view);
		
		for (int i = 0; i < radioList.length; i++) {
			final int index = i;
			// The click target is the row that contains each radio image, not the image itself.
			LinearLayout tLinear = (LinearLayout) ((ImageView)findViewById(radioList[i])).getParent();
			tLinear.setOnClickListener(new OnClickListener() {				
				@Override
				public void onClick(View v) {
					// Choosing a row stores its index and shows the checked image on that radio
					// alone; the other four get the normal image.
					share_status = index;
					for (int j = 0; j < radioList.length; j++) {
						if (j == index) {
							((ImageView)share_view.findViewById(radioList[j])).setImageResource(R.drawable.sp_btn_radio_check_pre);
						} else {
							((ImageView)share_view.findViewById(radioList[j])).setImageResource(R.drawable.sp_btn_radio_check_normal);
						}
					}
				}
			});
		}
		
		// Starts hidden; share_wrap_visible slides it in and out.
		share_view.setVisibility(View.GONE);
	}

	/**
	 * Wires the fixed controls, then reads goods_list and position from the intent and hands them
	 * to init, which loads the first product.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.sp_activity_product_detail_horizontal);
		wrap = (LinearLayout) findViewById(R.id.optionDialogLayout);
		
		/*-- option code --*/
		detail_product_cart_btn = (ImageView) findViewById(R.id.detail_product_cart_btn);
		detail_product_cart_btn.setOnClickListener(this);
		
		findViewById(R.id.detail_back_btn).setOnClickListener(this);
		findViewById(R.id.detail_product_comment_btn).setOnClickListener(this);
		findViewById(R.id.detail_product_qna_btn).setOnClickListener(this);
		
		findViewById(R.id.detail_product_buy_btn).setOnClickListener(this);
		findViewById(R.id.detail_product_share_btn).setOnClickListener(this);
		findViewById(R.id.detail_product_talk_btn).setOnClickListener(this);
		
		findViewById(R.id.optionDialogTopIcon).setOnClickListener(this);
		findViewById(R.id.product_detail_option_confirm_btn).setOnClickListener(this);
		detail_product_option_btn = (TextView) findViewById(R.id.detail_product_option_btn);
		detail_product_option_btn.setOnClickListener(this);
		// The option button and the quantity box both stay hidden until a goods_detail reply shows
		// which one the product needs.
		detail_product_option_btn.setVisibility(View.GONE);
		
		findViewById(R.id.detail_product_minus_btn).setOnClickListener(this);
		findViewById(R.id.detail_product_plus_btn).setOnClickListener(this);
		
		detail_product_quantity_wrap = (LinearLayout) findViewById(R.id.detail_product_quantity_wrap);
		detail_product_quantity_wrap.setVisibility(View.GONE);		
		detail_product_quantity = (EditText) findViewById(R.id.detail_product_quantity);
		// The plain quantity starts at 1, and its box shows the same value.
		qnt = 1;
		detail_product_quantity.setText(String.valueOf(qnt));
		
		
		wish_btn = (LinearLayout) findViewById(R.id.detail_product_wish_btn);
		wish_btn.setOnClickListener(this);
		
		detail_overay_wrap = (RelativeLayout)findViewById(R.id.detail_overlay_wrap);
		pName = (TextView) findViewById(R.id.detail_product_name);
		detail_product_rating = (RatingBar) findViewById(R.id.detail_product_rating);
		pPrice = (TextView) findViewById(R.id.detail_product_price);
		pSalePrice = (TextView) findViewById(R.id.detail_product_sale_price);
		
		mViewPager = (ViewPager) findViewById(R.id.detail_horizontal_view_pager);
				
		// Position defaults to 0 when the extra is missing.
		goodsList = getIntent().getParcelableArrayListExtra("goods_list");
		current_position = getIntent().getIntExtra("position", 0);
		init();	
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		goodsList = intent.getParcelableArrayListExtra("goods_list");
		current_position = intent.getIntExtra("position", 0);
		init();
	}
	
	/**
	 * A null or empty list shows a message and finishes; returning keeps the code after it from
	 * reading the list.
	 */
	private void init() {
		if (goodsList == null || (goodsList != null && goodsList.size() == 0)) {
			Toast.makeText(ProductDetailActivity.this, R.string.sp_msg_none_goods_info, Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		
		social_init();
		setPageDetailContent(current_position);
	}
	
	


	/**
	 * 전체 Layout Visibility 설정
	 * @param set
	 */
	public void setFullScreen(boolean set) {
		this.isFullScreen = set;
		if (isFullScreen) {
			Animation fadeOut = AnimationUtils.loadAnimation(this, R.anim.fade_out);
			fadeOut.setAnimationListener(new AnimationListener() {				
				@Override
				public void onAnimationStart(Animation animation) {					
				}				
				@Override
				public void onAnimationRepeat(Animation animation) {					
				}				
				@Override
				public void onAnimationEnd(Animation animation) {
					// Hiding only at the end of the fade keeps the overlay on screen while it
					// fades out.
					detail_overay_wrap.setVisibility(View.GONE);
					detail_overay_wrap.clearAnimation();
				}
			});
			detail_overay_wrap.startAnimation(fadeOut);
		} else {
			Animation fadeIn = AnimationUtils.loadAnimation(this, R.anim.fade_in_compat);
			detail_overay_wrap.setVisibility(View.VISIBLE);
			detail_overay_wrap.startAnimation(fadeIn);
		}
	}

	/**
	 * 상품 상세 정보 가져오기
	 * @param position
	 */
	private void setPageDetailContent(int position) {
		current_position = position;
		
		// Kept in the field, because the wish click handler reuses this instance.
		dataSource = new DataSource(this);
		boolean is_wish = dataSource.isWishGoods(goodsList.get(current_position).getGOODS_IDX());
		if (is_wish) {
			wish_btn.setSelected(true);
		} else {
			wish_btn.setSelected(false);
		}
		
		Map<String, String> detailParams = new HashMap<String, String>();
		// The position is sent with the request and read back from params in onResponse, which
		// decides which list entry the reply updates.
		detailParams.put("pos",""+current_position);		
		Request req = new Request(Method.POST, API.GOODS_DETAIL+goodsList.get(current_position).getGOODS_IDX(), detailParams, this, this);
		// This tag selects the goods_detail branch in onResponse.
		req.setTag("goods_detail");
		MyVolley.getRequestQueue().add(req);
	}
	
	
	@Override
	public void onPageSelected(int position) {
		// Each swipe to a page loads that product's detail.
		setPageDetailContent(position);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {		
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	
	/**
	 * Supplies one ProductDetailFragment per entry of goodsList, so the page count always equals
	 * the list size.
	 */
	private class PagerAdapter extends FragmentPagerAdapter {
		public PagerAdapter(FragmentManager fm) {
			super(fm);
		}
		
		@Override
		public Fragment getItem(int position) {
			return ProductDetailFragment.newInstance(goodsList.get(position));
		}
		
		@Override
		public int getCount() {
			return goodsList.size();
		}
	}
	
	

	
	
	/**
	 * Builds one tappable row per option of the current product in option_layout_wrap, replacing
	 * any earlier rows, and collects the required option ids.
	 */
	private void option_view_create(ArrayList<OptionData> item) {		
		LinearLayout layout = (LinearLayout) findViewById(R.id.option_layout_wrap);
		layout.removeAllViews();
		
		float density = Utils.getDensity(ProductDetailActivity.this);
		
		// The required-option list is rebuilt from scratch for each product. setOptionSelect
		// removes ids from it (deleting an option's last row puts its id back), and buy, cart
		// and confirm stay blocked while it is not empty.
		essentialOption = new ArrayList<String>();
		for (int i = 0; i < item.size(); i++) {
			// 필수 검정
			if (item.get(i).getOPT_ESSENTIAL_YN().equals("Y")) {
				essentialOption.add(item.get(i).getOPT_IDX());
			}
			
			View wrap = LayoutInflater.from(ProductDetailActivity.this).inflate(R.layout.sp_option_listitem, new LinearLayout(ProductDetailActivity.this), false);
			
			// Rows after the first get a 5 dp top gap; at density 2.0 that is 10 px.
			if (i != 0) {
				LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) wrap.getLayoutParams();
				p.topMargin = (int)(5.0f * density); 
				wrap.setLayoutParams(p);
			}
			TextView txt = ViewHolder.get(wrap, R.id.option_list_item_txt);
			txt.setText(item.get(i).getOPT_TEXT());
			
			LinearLayout option_list_item_wrap = (LinearLayout) wrap.findViewById(R.id.option_list_item_wrap);
			// The row index is stored as its tag; the option_list_item_wrap click case uses it to
			// read the same option back from the product's option list.
			option_list_item_wrap.setTag(Integer.valueOf(i));
			option_list_item_wrap.setOnClickListener(this);
			layout.addView(wrap);
		}
	}
	
	
	/**
	 * Toggles v by height animation: a GONE view grows from 0 to its measured height, and any
	 * other view shrinks to 0 and is then set GONE. Both run at about 1 dp per ms.
	 */
	public void expand(final View v) {
		if(v.getVisibility() == View.GONE){
			// Measures the natural height first, since a GONE view has none to read.
			v.measure(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			final int targtetHeight = v.getMeasuredHeight();

			// The height is set to 0 before the view becomes visible, so it starts collapsed
			// instead of showing at full size.
			v.getLayoutParams().height = 0;
			v.setVisibility(View.VISIBLE);
			Animation animation = new Animation() {
				@Override
				protected void applyTransformation(float interpolatedTime,
						Transformation t) {
					// At the end, the height returns to WRAP_CONTENT so that later content changes
					// can resize the view.
					v.getLayoutParams().height = interpolatedTime == 1 ? LayoutParams.WRAP_CONTENT
							: (int) (targtetHeight * interpolatedTime);
					v.requestLayout();
				}

				@Override
				public boolean willChangeBounds() {
					return true;
				}
			};
			
			// Walks the sibling rows of v's parent and passes each row's second child back through
			// expand when its tag differs from v's tag; expand then toggles that child by its
			// current visibility. This requires each row to be a LinearLayout with at least two
			// children.
			LinearLayout parent = (LinearLayout) v.getParent().getParent();
			for (int i = 0; i < parent.getChildCount(); i++) {
				if (v.getTag() != null && ((LinearLayout)parent.getChildAt(i)).getChildAt(1).getTag() != null && !v.getTag().equals(((LinearLayout)parent.getChildAt(i)).getChildAt(1).getTag())) {
					expand(((LinearLayout)parent.getChildAt(i)).getChildAt(1));
				}
			}

			// 1dp/ms
			animation
					.setDuration((int) (targtetHeight / v.getContext()
							.getResources().getDisplayMetrics().density));
			v.startAnimation(animation);
		} else {
			// The collapse starts from the height last measured for the view.
			final int initialHeight = v.getMeasuredHeight();
			Animation animation = new Animation() {
				@Override
				protected void applyTransformation(float interpolatedTime,
						Transformation t) {
					if (interpolatedTime == 1) {
						// The view is hidden only on the final frame, so the shrink stays visible
						// while it runs.
						v.setVisibility(View.GONE);
					} else {
						v.getLayoutParams().height = initialHeight
								- (int) (initialHeight * interpolatedTime);
						v.requestLayout();
					}
				}

				@Override
				public boolean willChangeBounds() {
					return true;
				}
			};

			// 1dp/ms
			animation
					.setDuration((int) (initialHeight / v.getContext()
							.getResources().getDisplayMetrics().density));
			v.startAnimation(animation);
		}
	}
	
	
	/**
	 * Turns one option JSON object into an OptionData tree: the "KEY" object gives the option
	 * itself, and each element of the "VAL" array gives one value from its "VAL_DATA" object.
	 */
	private OptionData optionParse(JSONObject optionJso) {
		OptionData optionData = new OptionData();
		// optString returns an empty string for absent keys, so missing fields become "" rather
		// than null.
		JSONObject jso = optionJso.optJSONObject("KEY");
		optionData.setOPT_IDX(jso.optString("OPT_IDX"));
		optionData.setOPT_PTN_IDX(jso.optString("OPT_PTN_IDX"));
		optionData.setOPT_GOODS_IDX(jso.optString("OPT_GOODS_IDX"));
		optionData.setOPT_REF_OPT_IDX(jso.optString("OPT_REF_OPT_IDX"));
		optionData.setOPT_ESSENTIAL_YN(jso.optString("OPT_ESSENTIAL_YN"));
		optionData.setOPT_KEY_OR_VAL(jso.optString("OPT_KEY_OR_VAL"));
		optionData.setOPT_TEXT(jso.optString("OPT_TEXT"));
		optionData.setOPT_END_OF_LEAF_YN(jso.optString("OPT_END_OF_LEAF_YN"));
		optionData.setOPT_PRICE_DEPENDENCY_YN(jso.optString("OPT_PRICE_DEPENDENCY_YN"));
		
		// A missing "VAL" array leaves the option with an empty value list.
		JSONArray jsArray = optionJso.optJSONArray("VAL");	
		ArrayList<OptionData> optionValues = new ArrayList<OptionData>();
		if (jsArray != null) {
			for (int i = 0; i < jsArray.length(); i++) {
				OptionData optionValData = new OptionData();
				
				jso = jsArray.optJSONObject(i).optJSONObject("VAL_DATA");
				optionValData.setOPT_IDX(jso.optString("OPT_IDX"));
				optionValData.setOPT_PTN_IDX(jso.optString("OPT_PTN_IDX"));
				optionValData.setOPT_GOODS_IDX(jso.optString("OPT_GOODS_IDX"));
				optionValData.setOPT_REF_OPT_IDX(jso.optString("OPT_REF_OPT_IDX"));
				optionValData.setOPT_ESSENTIAL_YN(jso.optString("OPT_ESSENTIAL_YN"));
				optionValData.setOPT_KEY_OR_VAL(jso.optString("OPT_KEY_OR_VAL"));
				optionValData.setOPT_TEXT(jso.optString("OPT_TEXT"));
				optionValData.setOPT_END_OF_LEAF_YN(jso.optString("OPT_END_OF_LEAF_YN"));
				optionValData.setOPT_PRICE_DEPENDENCY_YN(jso.optString("OPT_PRICE_DEPENDENCY_YN"));
				
				// A value marked "N" is not a leaf, and its "VAL_CHILD" object is parsed as a
				// nested option by recursion. A value marked "Y" is a leaf and carries the stock
				// id, stock limits and extra price. Any other mark gives neither.
				if (optionValData.getOPT_END_OF_LEAF_YN().equals("N")) {
					optionValData.setVAL_CHILD(optionParse(jsArray.optJSONObject(i).optJSONObject("VAL_CHILD")));
				} else if (optionValData.getOPT_END_OF_LEAF_YN().equals("Y")) {
					optionValData.setSTCK_IDX(jso.optString("STCK_IDX"));
					optionValData.setSTCK_UNLIMIT_AMOUNT_YN(jso.optString("STCK_UNLIMIT_AMOUNT_YN"));
					optionValData.setSTCK_AMOUNT(jso.optString("STCK_AMOUNT"));
					optionValData.setSTCK_PRICE_PER_ADD(jso.optString("STCK_PRICE_PER_ADD"));
				}
				
				optionValues.add(optionValData);
			}
		}
		optionData.setVAL(optionValues);
		
		return optionData;
	}

	/**
	 * Adds up every selected row and shows the result. A price-dependent row costs (real_price +
	 * extra) × qty, and any other row costs extra × qty.
	 */
	private void setTotalPrice() {
		payment_price = 0;
		for(int i = 0; i <optionDataList.size(); i++) {
			if (optionDataList.get(i).getOPT_PRICE_DEPENDENCY_YN().equals("Y")) {
				// An extra of "0" gives the same sum as the general formula; this branch simply
				// skips parsing it.
				if (optionDataList.get(i).getSTCK_PRICE_PER_ADD().equals("0")) {
					payment_price += (real_price * optionDataList.get(i).getQty());
				} else {
					// Example: real_price 8000, extra "500", qty 2 gives 17000. Adding a
					// non-dependent row with extra "3000" and qty 1 makes the total 20000.
					payment_price += ((real_price + Integer.parseInt(optionDataList.get(i).getSTCK_PRICE_PER_ADD())) * optionDataList.get(i).getQty());
				}
			} else {
				// Integer.parseInt throws NumberFormatException for an empty or non-numeric extra,
				// so every row needs a numeric STCK_PRICE_PER_ADD.
				payment_price += (Integer.parseInt(optionDataList.get(i).getSTCK_PRICE_PER_ADD()) * optionDataList.get(i).getQty());
			}
		}
		TextView total_price = (TextView) findViewById(R.id.product_detail_total_price);
		total_price.setText(getString(R.string.sp_word_total_price)+" "+Utils.getPrice(""+payment_price));
	}
		
	/**
	 * Scratch field for the unit price of the row being built; each call overwrites it.
	 */
	int oneOptionPrice;
	/**
	 * Adds a row for a chosen option value with quantity 1, plus and minus buttons (1 to 100) and
	 * a delete button. It updates the required-option list and then the total.
	 */
	public void setOptionSelect(final OptionData optionData, final String opt_idx) {
		
		if (this.optionDataList == null) {
			optionDataList = new ArrayList<OptionData>();
		}
		
		// The first row of a selection makes the result area visible and clears it, which keeps
		// the views in step with the empty list.
		if (optionDataList.size() == 0) {
			option_result_wrap = (LinearLayout) findViewById(R.id.option_result_wrap);
			option_result_wrap.setVisibility(View.VISIBLE);		
			option_result_wrap.removeAllViews();
		}
		optionData.setQty(1);
		optionDataList.add(optionData);
		
		// Picking a required option clears it from the list that blocks checkout. Its rows keep its
		// id (on their delete button), so deleting its last row blocks checkout again.
		final boolean essential = essentialOption.contains(opt_idx) || option_result_wrap.findViewWithTag(opt_idx) != null;
		if (essentialOption.contains(opt_idx)) {
			essentialOption.remove(opt_idx);
		}
		
		View v = LayoutInflater.from(ProductDetailActivity.this).inflate(R.layout.sp_activity_product_detail_option_row, new LinearLayout(ProductDetailActivity.this), false);		
		final TextView name = ViewHolder.get(v, R.id.product_detail_row_item);
		final TextView price = ViewHolder.get(v, R.id.product_detail_row_price);
		final EditText quantity = ViewHolder.get(v, R.id.product_detail_option_quantity);
		ImageButton delete_btn = ViewHolder.get(v, R.id.product_detail_option_row_delete_btn);
		
		ImageView plus = ViewHolder.get(v, R.id.product_detail_option_plus_btn);
		ImageView minus = ViewHolder.get(v, R.id.product_detail_option_minus_btn);
		// Only rows of required options are tagged, which is how the delete handler and the check
		// above find them.
		if (essential) {
			delete_btn.setTag(opt_idx);
		}

		
		name.setText(""+optionData.getOPT_TEXT());
		
		// 한가지 옵션의 가격
		oneOptionPrice = 0;
		if (optionData.getOPT_PRICE_DEPENDENCY_YN().equals("Y")) {
			// Example: real_price 8000 with extra "500" gives 8500 for a dependent row, and extra
			// "3000" gives 3000 for a non-dependent one.
			oneOptionPrice = (real_price + Integer.parseInt(optionData.getSTCK_PRICE_PER_ADD()));
		} else {
			oneOptionPrice = (Integer.parseInt(optionData.getSTCK_PRICE_PER_ADD()));
		}
		// unit price of this row, kept apart from rows added later
		final int rowPrice = oneOptionPrice;
		price.setText(""+Utils.getPrice(""+oneOptionPrice));
		quantity.setText("1");
		
		delete_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The view index equals the list index because rows and list entries are added and
				// removed together, so the view must be removed before the entry.
				option_result_wrap.removeViewAt(optionDataList.indexOf(optionData));
				optionDataList.remove(optionData);
				// The id goes back into the blocking list only when no other row of the same
				// required option is left.
				if (essential && option_result_wrap.findViewWithTag(opt_idx) == null) {
					essentialOption.add(opt_idx);
				}
				setTotalPrice();
			}
		});
		plus.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads the count from the box text, raises it by one up to 100, and shows the row
				// price as unit × count; for example, unit 8500 going from 2 to 3 shows 25500.
				int now = Integer.parseInt(quantity.getText().toString());
				if (now < 100) {
					quantity.setText(""+(now+1));
					optionData.setQty(now+1);
					
					price.setText(""+Utils.getPrice(""+(rowPrice*(now+1))));
					setTotalPrice();
				}
			}
		});
		
		minus.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				int now = Integer.parseInt(quantity.getText().toString());
				// The count stops at 1; deleting the row is the only way to drop it.
				if (now > 1) {
					quantity.setText(""+(now-1));
					optionData.setQty(now-1);
					
					price.setText(""+Utils.getPrice(""+(rowPrice*(now-1))));
					setTotalPrice();
				}
			}
		});
		
		option_result_wrap.addView(v);
		setTotalPrice();
	}

	
	
	/**
	 * Handles both tagged replies. cart_add opens the cart screen. goods_detail copies the product
	 * fields, images and parsed options into the list entry named by the request's pos, then
	 * redraws the name, prices, pager and option area for the current product. Any reply
	 * re-enables the cart button.
	 */
	@Override
	public void onResponse(JSONObject response, String tag, Map<String, String> params) {
		// The cart button is disabled while a cart_add request is pending; any reply turns it back
		// on.
		detail_product_cart_btn.setEnabled(true);
		try {
			if (response != null && response.optBoolean("success")) {

				if (tag.equals("cart_add")) {
					Intent i = new Intent(ProductDetailActivity.this, CartDialog.class);
					i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(i);
					
				} else if (tag.equals("goods_detail")) {
					// Only the first element of the data array is read.
					JSONObject jso = response.optJSONArray("data").optJSONObject(0);
					goodsList.get(Integer.parseInt(params.get("pos"))).setGOODS_IDX(jso.optString("GOODS_IDX"));
					goodsList.get(Integer.parseInt(params.get("pos"))).setGOODS_PTN_IDX(jso.optString("GOODS_PTN_IDX"));
					goodsList.get(Integer.parseInt(params.get("pos"))).setGOODS_NAME(jso.optString("GOODS_NAME"));
					goodsList.get(Integer.parseInt(params.get("pos"))).setGOODS_PRICE_SELL(jso.optString("GOODS_PRICE_SELL"));
					goodsList.get(Integer.parseInt(params.get("pos"))).setGOODS_PRICE_RETAIL(jso.optString("GOODS_PRICE_RETAIL"));
					goodsList.get(Integer.parseInt(params.get("pos"))).setGOODS_PTN_MNG_CODE(jso.optString("GOODS_PTN_MNG_CODE"));
					goodsList.get(Integer.parseInt(params.get("pos"))).setGOODS_KEYWORD(jso.optString("GOODS_KEYWORD"));
					goodsList.get(Integer.parseInt(params.get("pos"))).setGOODS_DELI_DEFAULT_RULE_YN(jso.optString("GOODS_DELI_DEFAULT_RULE_YN"));
					goodsList.get(Integer.parseInt(params.get("pos"))).setGOODS_DELI_FEE(jso.optString("GOODS_DELI_FEE"));
					goodsList.get(Integer.parseInt(params.get("pos"))).setGOODS_DELI_FEE_EACH_YN(jso.optString("GOODS_DELI_FEE_EACH_YN"));
					goodsList.get(Integer.parseInt(params.get("pos"))).setGOODS_DISPLAY_YN(jso.optString("GOODS_DISPLAY_YN"));
					goodsList.get(Integer.parseInt(params.get("pos"))).setGOODS_DT_DISPLAY(jso.optString("GOODS_DT_DISPLAY"));
					goodsList.get(Integer.parseInt(params.get("pos"))).setGOODS_DISPLAY_ALWAYS_YN(jso.optString("GOODS_DISPLAY_ALWAYS_YN"));
					goodsList.get(Integer.parseInt(params.get("pos"))).setGOODS_DT_EXPIRE_DISPLAY(jso.optString("GOODS_DT_EXPIRE_DISPLAY"));
					goodsList.get(Integer.parseInt(params.get("pos"))).setGOODS_RGDT(jso.optString("GOODS_RGDT"));
					goodsList.get(Integer.parseInt(params.get("pos"))).setGOODS_PROMOTION_NO(jso.optString("GOODS_PROMOTION_NO"));
					goodsList.get(Integer.parseInt(params.get("pos"))).setGOODS_STOCK_TYPE(jso.optString("GOODS_STOCK_TYPE"));
					goodsList.get(Integer.parseInt(params.get("pos"))).setGOODS_TEMP_YN(jso.optString("GOODS_TEMP_YN"));


					// image part
					ArrayList<String> images = new ArrayList<String>();
					// A missing GOODS_IMAGES array leaves the product with an empty image list.
					if (jso.optJSONArray("GOODS_IMAGES") != null) {
						for (int j = 0; j < jso.optJSONArray("GOODS_IMAGES").length(); j++) {
							images.add(jso.optJSONArray("GOODS_IMAGES").optString(j));
						}
					}
					goodsList.get(Integer.parseInt(params.get("pos"))).setGOODS_IMAGES(images);



					// option Parse
					JSONArray jsArray = jso.optJSONArray("GOODS_OPT");
					ArrayList<OptionData> options = new ArrayList<OptionData>();
					if (jsArray != null) {
						for (int j = 0; j < jsArray.length(); j++) {					
							JSONObject optionJso = jsArray.optJSONObject(j);
							options.add(optionParse(optionJso));
						}
					}
					goodsList.get(Integer.parseInt(params.get("pos"))).setOptions(options);



					// text display
					pName.setText(""+goodsList.get(current_position).getGOODS_NAME());
					// price display
					String sale_price = goodsList.get(current_position).getGOODS_PRICE_SELL();
					String price_val = goodsList.get(current_position).getGOODS_PRICE_RETAIL();

					// Example: sell "8000" and retail "10000" show 10000 struck through with 8000
					// beside it, and real_price becomes 8000. A sell price of "0" or a non-number
					// hides the retail view, shows the retail price as the price, and makes
					// real_price the retail price.
					if (Utils.isNumberic(sale_price) && Integer.parseInt(sale_price) > 0) {
						pPrice.setPaintFlags(pPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
						pSalePrice.setText(Utils.getPrice(sale_price));
						pPrice.setText(Utils.getPrice(price_val));
						real_price = Integer.parseInt(sale_price);
					} else {
						pPrice.setVisibility(View.GONE);
						pSalePrice.setText(Utils.getPrice(price_val));
						real_price= Integer.parseInt(price_val);
					}

					// The pager and its adapter are created only on the first detail reply, and
					// later replies only move to the current item.
					if (mPagerAdapter == null) {
						mPagerAdapter = new PagerAdapter(getSupportFragmentManager());
						mViewPager.setOnPageChangeListener(this);
						mViewPager.setAdapter(mPagerAdapter);
					}
					mViewPager.setCurrentItem(current_position);



					/*-- option button Visible --*/
					if (goodsList.get(current_position).getOptions() != null && goodsList.get(current_position).getOptions().size() > 0) {
						detail_product_option_btn.setVisibility(View.VISIBLE);
						detail_product_quantity_wrap.setVisibility(View.GONE);
						// The rows picked on the previous product are dropped, so cart and buy send
						// only this product's stock rows.
						optionDataList = new ArrayList<OptionData>();
						option_result_wrap = (LinearLayout) findViewById(R.id.option_result_wrap);
						option_result_wrap.removeAllViews();
						setTotalPrice();
						// Building the option rows is posted to the main thread's queue, so it
						// runs after this callback returns; the option panel is then closed.
						Handler handler = new Handler();
						handler.post(new Runnable() {						
							@Override
							public void run() {
								option_view_create(goodsList.get(current_position).getOptions());
								option_wrap_visible(false);
							}
						});
					} else {
						// Clearing the selections and the required options makes cart and buy
						// fall back to the plain quantity box for products without options.
						optionDataList = null;
						essentialOption = null;
						detail_product_option_btn.setVisibility(View.GONE);
						detail_product_quantity_wrap.setVisibility(View.VISIBLE);
					}
				}
			} else {
				// A reply without success shows the server's error text.
				Toast.makeText(this, response.getString("error"), Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {
			Log.e("test",""+e.toString());
		}		
	}
	
	@Override
	public void onErrorResponse(VolleyError error, String tag) {
		// Keeps the base class handling and also re-enables the cart button that a pending
		// cart_add disabled.
		super.onErrorResponse(error, tag);
		detail_product_cart_btn.setEnabled(true);
	}
	
	@Override
	public void onBackPressed() {
		if (isOptionVisible) {
			option_wrap_visible(false);
		} else if (isShareVisible){
			share_wrap_visible(false);
		}else {
			super.onBackPressed();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_more_close_btn:
			share_wrap_visible(false);
			break;
		case R.id.main_more_share_btn:
			// Shares to the channel in share_status using the product name, its first image and
			// the typed message, so the product's image list must not be empty.
			new AppLink(ProductDetailActivity.this).sendShareMessage(share_status, goodsList.get(current_position).getGOODS_NAME(), goodsList.get(current_position).getGOODS_IMAGES().get(0), share_text.getText().toString());
			break;
		case R.id.detail_back_btn:
			finish();
			break;
		case R.id.detail_product_qna_btn:
			Intent intent = new Intent(this, QnaDialog.class);
			intent.putExtra("goods_idx", goodsList.get(current_position).getGOODS_IDX());
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;
		case R.id.detail_product_wish_btn:
			// Wishing toggles against the local store, not the button state. Both paths show
			// WishDialog (0 for added, 1 for removed) and set RESULT_OK with the full list and
			// position.
			boolean isWish = dataSource.isWishGoods(goodsList.get(current_position).getGOODS_IDX());
			if (!isWish) {
				wish_btn.setSelected(true);
				// 찜하기 
				dataSource.addWishGoods(goodsList.get(current_position));
				new WishDialog(this, 0).show();
				Intent i = new Intent();
				i.putExtra("goods_list", goodsList);
				i.putExtra("position", current_position);
				setResult(Activity.RESULT_OK, i);
			} else {
				wish_btn.setSelected(false);
				// 찜해제
				ArrayList<GoodsData> select_goods = new ArrayList<GoodsData>();
				select_goods.add(goodsList.get(current_position));
				dataSource.delWishGoods(select_goods);
				new WishDialog(this, 1).show();
				Intent i = new Intent();
				i.putExtra("goods_list", goodsList);
				i.putExtra("position", current_position);
				setResult(Activity.RESULT_OK, i);
			}
			break;
		case R.id.detail_product_share_btn:
			share_wrap_visible(true);
			break;
		case R.id.detail_product_talk_btn:
			if (ShopProApplication.isLogged()) {
				// For a logged-in user, the socket is reconnected before the chat screen opens.
				// The room is named after the product, and its type is "room_" followed by the
				// product id.
				ShopProApplication.getInstance().getSocket().reconnect();
				
				Intent chat = new Intent(ProductDetailActivity.this, ChatListActivity.class);
				chat.putExtra("room_name", goodsList.get(current_position).getGOODS_NAME());
				chat.putExtra("room_type", "room_"+goodsList.get(current_position).getGOODS_IDX());
				chat.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(chat);
			} else {
				Intent loginIntent = new Intent(this, LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(loginIntent);
			}
			break;
		case R.id.detail_product_comment_btn:
			// 후기들
			Intent reviewIntent = new Intent(this, ReviewDialog.class);
			reviewIntent.putExtra("goods_idx", goodsList.get(current_position).getGOODS_IDX());
			reviewIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(reviewIntent);
			break;
		case R.id.detail_product_option_btn:
			if (!isOptionVisible) {
				option_wrap_visible(true);
			} else {
				option_wrap_visible(false);
			}
			break;
		case R.id.detail_product_minus_btn:
			// The quantity can go up without limit but is held at 1 or more.
			qnt--;
			if (qnt < 1) {
				qnt = 1;
			}
			detail_product_quantity.setText(String.valueOf(qnt));
			break;
		case R.id.detail_product_plus_btn:
			qnt++;
			detail_product_quantity.setText(String.valueOf(qnt));
			break;
		case R.id.detail_product_cart_btn:
			// 장바구니 넣기 
			payment_type = 1;
			
			// The cart is refused while any required option is still unpicked; for products
			// without options, essentialOption is null and the check passes.
			if (essentialOption != null && essentialOption.size() > 0) {	
				Toast.makeText(this, R.string.sp_msg_select_required_option, Toast.LENGTH_LONG).show();
				return;
			} else {
				if (ShopProApplication.isLogged()) {
					
					HashMap<String, String> params = new HashMap<String,String>();
					params.put("idx", goodsList.get(current_position).getGOODS_IDX()+"");
					
					// sidx and sqnt are comma-joined lists that line up with optionDataList, and a
					// row without a stock id sends "0" in both. Example: rows with stock 11 × 2
					// and 12 × 1 give sidx "11,12", sqnt "2,1" and qnt "1".
					StringBuilder sidxSb = new StringBuilder();
					StringBuilder sqntSb = new StringBuilder();
					
					String _strQnt = "1";
					if (optionDataList != null && optionDataList.size() > 0) {
						for (int i = 0; i < optionDataList.size(); i++) {							
							if (!Utils.isNull(optionDataList.get(i).getSTCK_IDX()).equals("")) {
								sidxSb.append(optionDataList.get(i).getSTCK_IDX());
								sqntSb.append(optionDataList.get(i).getQty());
							} else {
								sidxSb.append("0");
								sqntSb.append("0");
							}
							
							if (i < optionDataList.size()-1) {
								sidxSb.append(",");
								sqntSb.append(",");
							}
						}
					} else {
						sidxSb.append("0");
						sqntSb.append("0");
						_strQnt = detail_product_quantity.getText().toString();
					}
					
					params.put("sidx", sidxSb.toString());			
					params.put("qnt", _strQnt);
					params.put("sqnt", sqntSb.toString());
					
					// Disabled until onResponse or onErrorResponse, which blocks repeat taps while
					// the request is pending.
					detail_product_cart_btn.setEnabled(false);
					Request req = new Request(Method.POST, API.CART_ADD, params, this, this);
					req.setTag("cart_add");
					MyVolley.getRequestQueue().add(req);					
				} else {
					// A guest is sent to login in cart mode with only this product; the selected
					// options are not passed on.
					ArrayList<GoodsData> item = new ArrayList<GoodsData>();
					item.add(goodsList.get(current_position));					
					
					Intent loginIntent = new Intent(this, LoginActivity.class);
					loginIntent.putExtra("mode", "cart");
					loginIntent.putParcelableArrayListExtra("goods_list", item);
					loginIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(loginIntent);
				}				
			}
			break;
		case R.id.detail_product_buy_btn:
			payment_type = 0;
			
			if (essentialOption != null && essentialOption.size() > 0) {	
				Toast.makeText(this, R.string.sp_msg_select_required_option, Toast.LENGTH_LONG).show();
				return;
			} else {
				if (ShopProApplication.isLogged()) {
					ArrayList<GoodsData> item = new ArrayList<GoodsData>();
					item.add(goodsList.get(current_position));
					
					Intent orderIntent = new Intent(this, GoodsOrderActivity.class);
					orderIntent.putExtra("mode", "order");
					orderIntent.putParcelableArrayListExtra("goods_list", item);
					// opt_list is null for products without options, and qnt is always the plain
					// box text.
					orderIntent.putParcelableArrayListExtra("opt_list", optionDataList);
					orderIntent.putExtra("qnt", detail_product_quantity.getText().toString());
					orderIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(orderIntent);
				} else {
					ArrayList<GoodsData> item = new ArrayList<GoodsData>();
					item.add(goodsList.get(current_position));					
					
					Intent loginIntent = new Intent(this, LoginActivity.class);
					loginIntent.putExtra("mode", "order");
					loginIntent.putParcelableArrayListExtra("goods_list", item);
					loginIntent.putParcelableArrayListExtra("opt_list", optionDataList);
					loginIntent.putExtra("qnt", detail_product_quantity.getText().toString());
					loginIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(loginIntent);
				}
			}
			
			break;
		case R.id.optionDialogTopIcon:
			option_wrap_visible(false);
			break;
		case R.id.product_detail_option_confirm_btn:
			if (essentialOption != null && essentialOption.size() > 0) {	
				Toast.makeText(this, R.string.sp_msg_select_required_option, Toast.LENGTH_LONG).show();
				return;
			} else {
				option_wrap_visible(false);
			}
			break;
		case R.id.option_list_item_wrap: // LinearLayout
			// The row's tag is its index in this product's option list, as set in
			// option_view_create.
			OptionData optionData = goodsList.get(current_position).getOptions().get((Integer) v.getTag());
			new OptionDialog(this, optionData, optionData.getOPT_IDX()).show();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Refreshes the panel title with the current product's name, then slides the share panel up or
	 * down. Each animation starts only when the panel is not already in the requested state.
	 */
	private void share_wrap_visible(boolean visible) {
		share_title.setText(""+goodsList.get(current_position).getGOODS_NAME());
		
		isShareVisible = visible;	
		if (visible) {
			if (share_view.getVisibility() == View.GONE) {
				share_view.setVisibility(View.VISIBLE);
				Animation slide_up = AnimationUtils.loadAnimation(this, R.anim.slide_up);
				share_view.startAnimation(slide_up);
			}
		} else {
			if (share_view.getVisibility() == View.VISIBLE) {
				Animation slide_down = AnimationUtils.loadAnimation(this, R.anim.slide_down);
				slide_down.setAnimationListener(new AnimationListener() {					
					@Override
					public void onAnimationStart(Animation animation) {						
					}					
					@Override
					public void onAnimationRepeat(Animation animation) {					
					}					
					@Override
					public void onAnimationEnd(Animation animation) {
						// Setting GONE only after the slide keeps the panel on screen while it
						// moves down.
						share_view.setVisibility(View.GONE);
					}
				});
				share_view.startAnimation(slide_down);
			}
		}
	}
	
	/**
	 * Slides the option panel up or down in the same way as the share panel. isOptionVisible is
	 * updated even when no animation runs, and onBackPressed and the option button read it.
	 */
	private void option_wrap_visible(boolean visible) {
		isOptionVisible = visible;			
		if (visible) {
			if (wrap.getVisibility() == View.GONE) {
				wrap.setVisibility(View.VISIBLE);
				Animation slide_up = AnimationUtils.loadAnimation(this, R.anim.slide_up);
				wrap.startAnimation(slide_up);
			}
		} else {
			if (wrap.getVisibility() == View.VISIBLE) {
				Animation slide_down = AnimationUtils.loadAnimation(this, R.anim.slide_down);
				slide_down.setAnimationListener(new AnimationListener() {					
					@Override
					public void onAnimationStart(Animation animation) {						
					}					
					@Override
					public void onAnimationRepeat(Animation animation) {					
					}					
					@Override
					public void onAnimationEnd(Animation animation) {
						wrap.setVisibility(View.GONE);
					}
				});
				wrap.startAnimation(slide_down);
			}
		}
	}

}
