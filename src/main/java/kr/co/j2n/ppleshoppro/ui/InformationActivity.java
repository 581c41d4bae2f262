/*
 * Shows the shop's seller details, read from the shop information JSON that ShopProApplication
 * holds. onCreate parses that JSON once and fills the seller text views. It shows the contact
 * button and loads the logo only when parsing gets that far. It then builds the action bar title
 * from whatever shop name was resolved. onClick handles the title's back tap and dials the stored
 * phone number.
 */
package kr.co.j2n.ppleshoppro.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.ui.NetworkImageView;

import java.net.URLEncoder;

import kr.co.j2n.ppleshoppro.R;
import kr.co.j2n.ppleshoppro.ShopProApplication;
import kr.co.j2n.ppleshoppro.network.API;
import kr.co.j2n.ppleshoppro.network.MyVolley;
import kr.co.j2n.ppleshoppro.utils.Log;
import kr.co.j2n.ppleshoppro.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class InformationActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Set only while the shop JSON is parsed, just before the contact button gets its listener, so
	 * the dial case in onClick runs after this has been assigned.
	 */
	private String phone_number;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sp_activity_information);

		final ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setDisplayShowHomeEnabled(false);

		final NetworkImageView seller_logo;
		// Kept when the information is null or the JSON fails to parse; it still feeds the action
		// bar title, for example "Nonamed" plus the info word.
		String shop_name = "Nonamed";

		TextView seller_title = (TextView) findViewById(R.id.seller_title);
		TextView seller_address = (TextView) findViewById(R.id.seller_address);
		TextView seller_registration_number = (TextView) findViewById(R.id.seller_registration_number);
		TextView seller_callcenter = (TextView) findViewById(R.id.seller_callcenter);
		TextView seller_callcenter_info = (TextView) findViewById(R.id.seller_callcenter_info);
		TextView seller_email = (TextView) findViewById(R.id.seller_email);
		RelativeLayout seller_btn = (RelativeLayout) findViewById(R.id.seller_contact_button);

		// Hidden until parsing succeeds, so a shop without information offers no dial action.
		seller_btn.setVisibility(View.GONE);

		try {
			String information = ShopProApplication.getShopInformation();
			if (information != null) {
				JSONObject shop_obj = new JSONObject(information);

				// A missing business or addr object reads as empty, so the rest still shows.
				if (shop_obj.optJSONObject("business") == null) shop_obj.put("business", new JSONObject());
				if (shop_obj.optJSONObject("addr") == null) shop_obj.put("addr", new JSONObject());
				shop_name = shop_obj.optString("name");
				seller_title.setText(shop_name + "");
				// Joins the representation word, the owner, " · ", the postcode and the address;
				// optString gives "" for a missing key, so absent fields leave gaps, not "null".
				seller_address.setText(getString(R.string.sp_word_representation) + " " + shop_obj.optJSONObject("business").optString("owner") + " · " + shop_obj.optJSONObject("addr").optString("post") + " " + shop_obj.optJSONObject("addr").optString("addr"));
				seller_registration_number.setText(getString(R.string.sp_word_comunication_order_industry) + " " + (shop_obj.optJSONObject("business").optString("commerce_number")) + "\n");
				// Appends to the text set on the line above, giving two lines: the commerce
				// number, then the business registration number.
				seller_registration_number.setText(seller_registration_number.getText().toString() + getString(R.string.sp_word_biz_reg_number) + " " + (shop_obj.optJSONObject("business").optString("number")));
				// The font tags color the label gray and the phone number red.
				seller_callcenter.setText(Html.fromHtml("<font color=#474747>" + getString(R.string.sp_word_customer_center) + " </font><font color=#e64848>" + shop_obj.optString("phone") + "</font>"));
				seller_email.setText(getString(R.string.sp_word_email) + " " + shop_obj.optString("email"));
				phone_number = shop_obj.optString("phone");

				seller_btn.setVisibility(View.VISIBLE);
				seller_btn.setOnClickListener(this);

				final String logo = shop_obj.optString("logo");
				seller_logo = (NetworkImageView) findViewById(R.id.seller_logo);

				// No image request is made when Utils.isNull(logo) yields an empty string.
				if (!Utils.isNull(logo).equals("")) {
					// posted so the view already has its measured size
					seller_logo.post(new Runnable() {
						public void run() {
							try {
								// The logo path is URL-encoded and formatted into API.IMAGE_URL
								// together with the view's pixel width and height as strings; any
								// failure is only logged.
								seller_logo.setImageUrl(String.format(API.IMAGE_URL, URLEncoder.encode(logo, "UTF-8"), seller_logo.getWidth() + "", seller_logo.getHeight() + ""), MyVolley.getImageLoader());
							} catch (Exception e) {
								Log.e(e.toString());
							}
						};
					});
				}
			}
		} catch (JSONException e) {
		}
		// Runs whether or not parsing succeeded; a swallowed JSONException leaves the layout's
		// default texts and the title uses the current shop_name.
		View v = getLayoutInflater().inflate(R.layout.sp_actionbar_title, new LinearLayout(this), false);
		TextView title = (TextView) v.findViewById(R.id.actionbar_title_txt);
		title.setText(shop_name + " " + this.getString(R.string.sp_word_info));
		actionBar.setCustomView(v);
		// The chat title view acts as a back button, handled in onClick.
		v.findViewById(R.id.actionbar_chat_title).setOnClickListener(this);
	}

	public void onClick(View v) {
		Intent i;
		switch (v.getId()) {
			case R.id.actionbar_chat_title:
				// The transition is set before onBackPressed so the closing screen fades.
				overridePendingTransition(R.anim.fade_in_compat, R.anim.fade_out);
				super.onBackPressed();
				break;
			case R.id.seller_contact_button:
				// ACTION_DIAL with a tel: URI opens the dialer with the number filled in and does
				// not place the call.
				i = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone_number));
				startActivity(i);
				break;
		}
	}

}
