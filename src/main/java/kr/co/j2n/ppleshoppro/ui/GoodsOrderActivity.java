/*
 * Builds an order from intent extras and opens the payment page with it in a WebView. onCreate and
 * onNewIntent both read mode, the cart, goods and option lists, and qnt, then call init. init
 * turns them into JSON whose ORDER array gives each product's GOODS_IDX with STCK pairs of stock
 * index and quantity, and loads API.PAYMENT with that JSON as ORDER_DATA_JSON. Links open inside
 * the same WebView, and Back moves through its history before leaving the screen.
 */
package kr.co.j2n.ppleshoppro.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import kr.co.j2n.ppleshoppro.R;
import kr.co.j2n.ppleshoppro.ShopProApplication;
import kr.co.j2n.ppleshoppro.models.CartData;
import kr.co.j2n.ppleshoppro.models.GoodsData;
import kr.co.j2n.ppleshoppro.models.OptionData;
import kr.co.j2n.ppleshoppro.models.SelOptionData;
import kr.co.j2n.ppleshoppro.utils.Log;
import kr.co.j2n.ppleshoppro.network.API;

import org.json.JSONArray;
import org.json.JSONObject;

public class GoodsOrderActivity extends BaseActivity implements View.OnClickListener {

	private WebView activity_goods_order_web;

	private String mode;
	private ArrayList<CartData> cartList;
	private ArrayList<GoodsData> goodsList;
	private ArrayList<OptionData> optionDataList;
	/**
	 * A quantity kept as text. It is parsed with Integer.parseInt only for an "order" that has no
	 * option list.
	 */
	private String qnt;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		ActionBar actionBar = getSupportActionBar();

		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setDisplayShowHomeEnabled(false);

		View v = getLayoutInflater().inflate(R.layout.sp_actionbar_title, new LinearLayout(this), false);

		actionBar.setCustomView(v);

		v.findViewById(R.id.actionbar_chat_title).setOnClickListener(this);

		TextView title_txt = (TextView) v.findViewById(R.id.actionbar_title_txt);
		title_txt.setText(R.string.sp_word_buy);

		setContentView(R.layout.sp_activity_goods_order);
		
		activity_goods_order_web = (WebView) findViewById(R.id.activity_goods_order_web);

		activity_goods_order_web.setWebViewClient(new WebClient());
		
		WebSettings set = activity_goods_order_web.getSettings();
		
		// JavaScript is turned on for every page loaded in this WebView.
		set.setJavaScriptEnabled(true);
		
		// History and cache are cleared before the first load, so Back and cached responses start
		// from the payment page.
		activity_goods_order_web.clearHistory();
		activity_goods_order_web.clearCache(true);

		mode = getIntent().getStringExtra("mode");
		
		cartList = getIntent().getParcelableArrayListExtra("cart_list");
		goodsList = getIntent().getParcelableArrayListExtra("goods_list");
		optionDataList = getIntent().getParcelableArrayListExtra("opt_list");
		qnt = getIntent().getStringExtra("qnt");
		
		init();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		
		super.onNewIntent(intent);
		
		mode = intent.getStringExtra("mode");
		
		cartList = intent.getParcelableArrayListExtra("cart_list");
		goodsList = intent.getParcelableArrayListExtra("goods_list");
		optionDataList = intent.getParcelableArrayListExtra("opt_list");
		qnt = intent.getStringExtra("qnt");
		
		init();
	}
	
	private void init() {
		
		try {
			// For any other mode, isCart stays null, which JSONObject.put treats as removing
			// CART_YN, and ORDER stays empty. A null mode throws and is caught below, so no page
			// loads.
			String isCart = null;
			
			if(mode.equals("order")) {
				isCart = "N";
			} else if(mode.equals("cart_order")) {
				isCart = "Y";
			}
			
			JSONObject pJso = new JSONObject();
			pJso.put("PTN_IDX", ShopProApplication.getSiteType());
			pJso.put("CART_YN", isCart);
			pJso.put("MEM_IDX", ShopProApplication.getUserSeq());
			
			JSONArray pArray = new JSONArray();
			
			if(mode.equals("order")) {				
				for(int i=0; i < goodsList.size(); i++) {
					JSONObject cJso = new JSONObject();
					cJso.put("GOODS_IDX", goodsList.get(i).getGOODS_IDX());
				
					JSONArray cArray = new JSONArray();
					
					// Every goods entry receives the whole option list as [stock index, qty]
					// pairs, for example [[12,2],[15,1]]. Without options, a single [0, qnt] pair
					// is used.
					if(optionDataList != null && optionDataList.size() > 0) {
						for(int j=0; j < optionDataList.size(); j++) {
							JSONArray cArray2 = new JSONArray();
							cArray2.put(Integer.parseInt(optionDataList.get(j).getSTCK_IDX()));
							cArray2.put(optionDataList.get(j).getQty());
							cArray.put(cArray2);
						}
						cJso.put("STCK", cArray);
					} else {
						JSONArray cArray2 = new JSONArray();
						cArray2.put(0);
						cArray2.put(Integer.parseInt(qnt));
						
						cArray.put(cArray2);
						
						cJso.put("STCK", cArray);
					}
					
					pArray.put(cJso);
				}
			} else if(mode.equals("cart_order")) {
				
				for(int i=0; i < cartList.size(); i++) {
					
					JSONObject cJso = new JSONObject();
					cJso.put("GOODS_IDX", cartList.get(i).getCART_GOODS_IDX());
					
					ArrayList<SelOptionData> selOptionData = cartList.get(i).getGOODS_OPTION();
					
					JSONArray cArray = new JSONArray();
					
					// Each selected option adds a [stock index, quantity] pair parsed from its
					// text fields. Without options, a single [0, CART_QNTT] pair is used.
					if(selOptionData != null && selOptionData.size() > 0) {
					
						for(int j=0; j < selOptionData.size(); j++) {
							JSONArray cArray2 = new JSONArray();
							cArray2.put(Integer.parseInt(selOptionData.get(j).getOPT_STOCK_IDX()));
							cArray2.put(Integer.parseInt(selOptionData.get(j).getOPT_QUANTITY()));
							
							cArray.put(cArray2);
						}
						
						cJso.put("STCK", cArray);
					} else {
						JSONArray cArray2 = new JSONArray();
						cArray2.put(0);
						cArray2.put(Integer.parseInt(cartList.get(i).getCART_QNTT()));
						
						cArray.put(cArray2);
						
						cJso.put("STCK", cArray);
					}
					
					pArray.put(cJso);
				}
			}
			
			// The result looks like
			// {"PTN_IDX":…,"CART_YN":"N","MEM_IDX":…,"ORDER":[{"GOODS_IDX":…,"STCK":[[0,3]]}]}.
			pJso.put("ORDER", pArray);
			
			Log.e(pJso.toString());
			
			// The JSON text is appended directly as the ORDER_DATA_JSON query value.
			activity_goods_order_web.loadUrl(API.PAYMENT + "?ORDER_DATA_JSON=" + pJso.toString());
			
		} catch(Exception e) {
			
			// Parse and JSON errors are only logged, and the WebView keeps whatever it showed
			// before.
			Log.e(e.getMessage());
		}
	}

	/**
	 * Loads every requested URL into the same WebView and returns true, so links stay inside the
	 * app.
	 */
	class WebClient extends WebViewClient {
        
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}
    }

	class MyJavaScriptInterface {

		@JavascriptInterface
		public void showHTML(String html) {
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
			case R.id.actionbar_chat_title :
				overridePendingTransition(R.anim.fade_in_compat, R.anim.fade_out);
				onBackPressed();
				break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean is_handled;

		// Back returns to the previous page while WebView history exists; otherwise the key gets
		// the activity's normal handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && activity_goods_order_web.canGoBack()) {
			activity_goods_order_web.goBack();
			is_handled = true;
		}
		else {
			is_handled = super.onKeyDown(keyCode, event);
		}

		return is_handled;

	}

}
