/*
 * Shows one order passed in as the parcelable "order" extra. It fills in the buyer, address,
 * phone, message, delivery fee, amount paid and payment method. It builds one row per goods line
 * with a thumbnail, name, unit price, option and quantity, and sums the lines into the goods
 * total. onNewIntent swaps in a new order and rebuilds the rows; the only network loading here is
 * the thumbnail images.
 */
package kr.co.j2n.ppleshoppro.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.ui.NetworkImageView;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Map;

import kr.co.j2n.ppleshoppro.R;
import kr.co.j2n.ppleshoppro.models.MypageOrderData;
import kr.co.j2n.ppleshoppro.models.OrderGoodsData;
import kr.co.j2n.ppleshoppro.models.ViewHolder;
import kr.co.j2n.ppleshoppro.network.API;
import kr.co.j2n.ppleshoppro.network.MyVolley;
import kr.co.j2n.ppleshoppro.utils.Log;
import kr.co.j2n.ppleshoppro.utils.Utils;

import org.json.JSONObject;

public class MyPageOrderDetailActivity extends BaseActivity implements View.OnClickListener {
	private MypageOrderData mMypageOrderData;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
        View v = getLayoutInflater().inflate(R.layout.sp_actionbar_title, new LinearLayout(this), false);
        TextView title = (TextView)v.findViewById(R.id.actionbar_title_txt);
        title.setText(R.string.sp_word_order_history);
        actionBar.setCustomView(v);
        v.findViewById(R.id.actionbar_chat_title).setOnClickListener(this);
		
		setContentView(R.layout.sp_activity_mypage_order_detail);
		
		// init reads this object at once, so the extra must be present or the activity fails
		// during onCreate.
		mMypageOrderData = getIntent().getParcelableExtra("order");
		init();
	}
	
	private void init() {
		TextView orderer = (TextView)findViewById(R.id.order_detail_orderer);
        TextView address = (TextView)findViewById(R.id.order_detail_address);
        TextView phone = (TextView)findViewById(R.id.order_detail_phone);
        TextView etc = (TextView)findViewById(R.id.order_detail_etc);
        TextView total_price = (TextView)findViewById(R.id.order_detail_total_price);
        TextView total_delivery_price = (TextView)findViewById(R.id.order_detail_total_delivery_price);
        TextView total_discount = (TextView)findViewById(R.id.order_detail_total_discount);
        TextView payment_price = (TextView)findViewById(R.id.order_detail_payment_price);
        TextView payment_info = (TextView)findViewById(R.id.order_detail_payment_info);
        
        orderer.setText(mMypageOrderData.getODB_SENDER_NAME());
        address.setText(mMypageOrderData.getODB_RECIEVER_ADDR());
        phone.setText(mMypageOrderData.getODB_SENDER_TEL());
        etc.setText(mMypageOrderData.getODB_MSG());
        // The raw strings from the order go to Utils.getPrice for display.
        total_delivery_price.setText(Utils.getPrice(mMypageOrderData.getODB_DELI_FEE()));
        payment_price.setText(Utils.getPrice(mMypageOrderData.getODB_PAY_AMOUNT()));
        // The method code must be numeric or parseInt throws; 0 and 1 map to their payment words,
        // and any other number maps to the unknown word.
        payment_info.setText(payment_type(Integer.parseInt(mMypageOrderData.getODB_PAYMETHOD())));
        
        final LinearLayout wrap = (LinearLayout)findViewById(R.id.order_item_info_contents);
        // Clearing first keeps rows from a previous order from staying when onNewIntent calls init
        // again.
        wrap.removeAllViews();
        // The Handler is created on the main thread, so the rows are built on that thread after
        // the current message, that is, after onCreate or onNewIntent returns.
        Handler handler = new Handler();
        handler.post(new Runnable() {
			public void run() {
				final ArrayList<OrderGoodsData> orderGoodsList = mMypageOrderData.getOrderGoodsList();
				// The total adds each line's amount (ODS_TOTAL_PRICE). Lines of 1000 × 3 and
				// 500 × 1 give 3500.
				int total_price_i = 0;
		        for (int i=0; i<orderGoodsList.size(); i++) {
		        	// pos is captured so the delayed image runnable reads the same goods line as
		        	// this loop pass.
		        	final int pos = i;
		        	// An amount that is not an integer throws and stops building the remaining
		        	// rows.
		        	total_price_i+=Integer.parseInt(orderGoodsList.get(i).getODS_TOTAL_PRICE());
		        	View pv = LayoutInflater.from(MyPageOrderDetailActivity.this).inflate(R.layout.sp_activity_mypage_order_product_row, new LinearLayout(MyPageOrderDetailActivity.this), false);
		            final NetworkImageView img = (NetworkImageView)ViewHolder.get(pv, R.id.mypage_order_item_thumbnail);
	                if (!Utils.isNull(orderGoodsList.get(i).getGOODS_IMAGE()).equals("")) {
	                    // Posting to the image view waits until it has been laid out, so its width
	                    // and height can be put into the image URL next to the encoded name.
	                    img.post(new Runnable() {
	                        public void run() {
	                            try {
	                                // The image name is URL-encoded because it is part of the
	                                // path.
	                                img.setImageUrl(String.format(API.IMAGE_URL, URLEncoder.encode(orderGoodsList.get(pos).getGOODS_IMAGE(), "UTF-8"), img.getWidth()+"",img.getHeight()+""), MyVolley.getImageLoader());
	                            }catch (Exception e) {
	                                Log.e(e.toString());
	                            }
	                        }
	                    });
	                }
		            TextView title = (TextView)ViewHolder.get(pv, R.id.mypage_order_item_title);
		            title.setText(orderGoodsList.get(i).getODS_GOODS_TEXT());
		            TextView price = (TextView)ViewHolder.get(pv, R.id.mypage_order_item_price);
		            price.setText(Utils.getPrice(orderGoodsList.get(i).getODS_UNIT_PRICE()));
		            LinearLayout option_data = (LinearLayout)ViewHolder.get(pv, R.id.mypage_order_item_option_parent);
		            option_data.removeAllViews();
		            TextView option_txt = (TextView)LayoutInflater.from(MyPageOrderDetailActivity.this).inflate(R.layout.sp_activity_mypage_order_option_row, new LinearLayout(MyPageOrderDetailActivity.this), false);
		            // The option row reads "option / quantity" followed by the counting word from
		            // the string resources.
		            option_txt.setText(orderGoodsList.get(i).getODS_OPT()+" / "+orderGoodsList.get(i).getODS_QUANTITY()+MyPageOrderDetailActivity.this.getString(R.string.sp_word_gae));
		            option_data.addView(option_txt);
		            wrap.addView(pv);
		        }
		        // The integer sum goes back through getPrice as a string, formatted like the other
		        // amounts.
		        total_price.setText(""+Utils.getPrice(total_price_i+""));
			}
        });
	}
	
	@Override
    protected void onNewIntent(Intent intent) {
    	super.onNewIntent(intent);
    	mMypageOrderData = intent.getParcelableExtra("order");
    	init();
    }
	
	public void onClick(View v) {
        switch(v.getId()) {
        case R.id.actionbar_chat_title:
            overridePendingTransition(R.anim.fade_in_compat, R.anim.fade_out);
            onBackPressed();
            break;
        default:
            break;
        }
    }
	
	public void onResponse(JSONObject response, String tag, Map<String, String> params) {
        if (response != null) {
            try {
                response.optBoolean("success");
            } catch (Exception e) {
                Log.e("test", "호이포이 얍 : " + e.toString());
            }
        }
    }
	
	/**
	 * Maps the stored payment code to a display word; codes other than 0 and 1 get the unknown
	 * word.
	 */
	private String payment_type(int type) {
		String str = "";
		switch(type) {
        case 0:
            str = getString(R.string.sp_word_transfer_bank);
            break;
        case 1:
        	str = getString(R.string.sp_word_pay_card);
            break;
        default:
        	str = getString(R.string.sp_word_unknown);
        	break;
        }
		return str;
	}
}
