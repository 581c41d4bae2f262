/*
 * Lets a logged-in user edit their name and phone, prefilled from ShopProApplication, with the
 * login ID shown as plain text. The submit button rejects blank trimmed values, disables itself,
 * then posts the values to API.MY_INFO_MODIFY tagged "myinfo_modify". A response or an error
 * re-enables the button. A successful response copies the submitted values back into
 * ShopProApplication.
 */
package kr.co.j2n.ppleshoppro.ui;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.error.VolleyError;

import java.util.HashMap;
import java.util.Map;

import kr.co.j2n.ppleshoppro.R;
import kr.co.j2n.ppleshoppro.ShopProApplication;
import kr.co.j2n.ppleshoppro.handler.Request;
import kr.co.j2n.ppleshoppro.network.API;
import kr.co.j2n.ppleshoppro.network.MyVolley;
import kr.co.j2n.ppleshoppro.utils.Log;

import org.json.JSONObject;

/**
 * 샵프로 마이페이지 개인정보 수정
 */
public class MyPageInformationActivity extends BaseActivity implements View.OnClickListener {

	//수정완료 버튼
	private View myinfo_modify_change_btn;

	//수정 내용
	private EditText name;
	private EditText phone;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sp_activity_mypage_information);

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setDisplayShowHomeEnabled(false);

		View v = getLayoutInflater().inflate(R.layout.sp_actionbar_title, new LinearLayout(this), false);
		TextView title = (TextView) v.findViewById(R.id.actionbar_title_txt);
		title.setText(R.string.sp_word_modify_info);
		actionBar.setCustomView(v);

		View chat = v.findViewById(R.id.actionbar_chat_title);
		chat.setOnClickListener(this);

		// 수정완료 버튼
		myinfo_modify_change_btn = findViewById(R.id.myinfo_modify_change_btn);
		myinfo_modify_change_btn.setOnClickListener(this);

		// email
		TextView email = (TextView)findViewById(R.id.modify_email_text);
		// String concatenation turns a null value into the text "null"; the same holds for the
		// name and phone below.
		email.setText("" + ShopProApplication.getLoginId());

		// name
		name = (EditText) findViewById(R.id.modify_by_name);
		name.setText("" + ShopProApplication.getUserName());

		// phone number
		phone = (EditText) findViewById(R.id.modify_by_tel);
		phone.setText("" + ShopProApplication.getUserPhone());
	}

	@Override
	public void onResponse(JSONObject response, String tag, Map<String, String> params) {
		// 수정완료 버튼
		myinfo_modify_change_btn.setEnabled(true);
		// The button is enabled again even when the response is null, so the user can resubmit.
		if (response != null) {
			try {
				// Both the success flag and the tag must match; any other response leaves the
				// stored values as they were and shows nothing.
				if (response.optBoolean("success") && tag.equals("myinfo_modify")) {
					// 보낸 값을 저장한다 (요청 중에 고친 입력값이 아니라)
					ShopProApplication.setUserName("" + params.get("name"));
					ShopProApplication.setUserPhone("" + params.get("phone"));
					Toast.makeText(this, R.string.sp_msg_modify_myinfo, Toast.LENGTH_LONG).show();
				}
			} catch (Exception e) {
				// Errors while applying the response are only logged; the user sees no message.
				Log.e("Test", ""+e.toString());
			}
		}
	}

	@Override
	public void onErrorResponse(VolleyError error, String tag) {
		super.onErrorResponse(error, tag);
		// 수정완료 버튼
		myinfo_modify_change_btn.setEnabled(true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.actionbar_chat_title:
				overridePendingTransition(R.anim.fade_in_compat, R.anim.fade_out);
				onBackPressed();
				break;

			case R.id.myinfo_modify_change_btn:
				/** 예외확인 **/
				if (name.getText().toString().trim().length() == 0) {
					Toast.makeText(this, R.string.sp_msg_input_name, Toast.LENGTH_LONG).show();
					break;
				}

				if (phone.getText().toString().trim().length() == 0) {
					Toast.makeText(this, R.string.sp_msg_input_phone, Toast.LENGTH_LONG).show();
					break;
				}

				/** 개인정보 수정 **/
				HashMap<String, String> params = new HashMap<>();
				params.put("name", "" + name.getText().toString().trim());
				params.put("phone", "" + phone.getText().toString().trim());
				// Disabled before the request is queued so a second tap cannot send a duplicate;
				// onResponse and onErrorResponse both enable it again.
				myinfo_modify_change_btn.setEnabled(false);
				Request req = new Request(Request.Method.POST, API.MY_INFO_MODIFY, params, this, this);
				req.setTag("myinfo_modify");
				MyVolley.getRequestQueue().add(req);
				break;
		}

	}


}
