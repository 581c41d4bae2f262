/*
 * Runs the phone verification step of sign-up. It asks the server to text a code to the number
 * held in the incoming UserRegistrationData, then counts down 120 seconds while the user types the
 * code or a broadcast fills it in. A text watcher marks the entry valid when it has exactly six
 * characters, equals the code returned in onResponse, and time remains. The static remaintime and
 * handler tie the countdown together across init, retry taps and per-second ticks, and onDestroy
 * stops them. A valid entry lets the done button forward the data to MemberJoinStep3Activity.
 */
package kr.co.j2n.ppleshoppro.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.text.Html;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.error.VolleyError;

import java.util.HashMap;
import java.util.Map;

import kr.co.j2n.ppleshoppro.R;
import kr.co.j2n.ppleshoppro.ShopProApplication;
import kr.co.j2n.ppleshoppro.handler.Request;
import kr.co.j2n.ppleshoppro.models.UserRegistrationData;
import kr.co.j2n.ppleshoppro.network.API;
import kr.co.j2n.ppleshoppro.network.MyVolley;

import org.json.JSONObject;

public class MemberJoinStep2Activity extends BaseActivity implements View.OnClickListener {

	private UserRegistrationData user_data;
	private static EditText phone_txt;
	private static TextView retry;
	private static TextView message_txt;
	private static Button btn;

	/**
	 * Seconds left for the current code. It is static so the static handler can decrement it while
	 * the watcher and the retry logic read it. It starts at 0, which lets the first init start a
	 * countdown.
	 */
	private static int remaintime = 0;
	private static String phone_number;
	private BroadcastReceiver mIntentReceiver;

	private boolean isValid = false;
	/**
	 * Code from the latest successful sms_auth response. It stays null until one arrives, so no
	 * entry can be valid before then.
	 */
	private String authNumber = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sp_activity_member_join_step2);

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setDisplayShowHomeEnabled(false);

		View view = getLayoutInflater().inflate(R.layout.sp_actionbar_title, new LinearLayout(this), false);
		actionBar.setCustomView(view);
		((TextView) view.findViewById(R.id.actionbar_title_txt)).setText(R.string.sp_word_certification_phone);
		view.findViewById(R.id.actionbar_chat_title).setOnClickListener(this);
		user_data = (UserRegistrationData) getIntent().getParcelableExtra("user_data");
		phone_txt = (EditText) findViewById(R.id.cellphone_input_number);
		retry = (TextView) findViewById(R.id.cellphone_retry);
		retry.setOnClickListener(this);
		retry.setText(Html.fromHtml("<u>" + getString(R.string.sp_word_auth_retry) + "</u>"));
		message_txt = (TextView) findViewById(R.id.cellphone_message_text);
		btn = (Button) findViewById(R.id.cellphone_done_btn);
		btn.setOnClickListener(this);

		final ImageView phone_valid = (ImageView) findViewById(R.id.cellphone_input_check_icon);
		phone_txt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				if (s.length() > 0) {

					if (s.length() == 6) {
						// For example, with authNumber "123456" and 40 seconds left, typing 123456
						// sets isValid. The same digits after the countdown reaches 0 do not.
						if (authNumber != null && authNumber.equals(s.toString()) && remaintime > 0) {
							isValid = true;
							phone_valid.setImageResource(R.drawable.sp_img_check_pre);
						} else {
							isValid = false;
							phone_valid.setImageResource(R.drawable.sp_input_check_no);
						}

					} else {
						isValid = false;
						phone_valid.setImageResource(R.drawable.sp_input_check_no);
					}

				} else {
					phone_valid.setImageResource(R.drawable.sp_img_check_normal);
					isValid = false;
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		IntentFilter mainFilter = new IntentFilter("kr.co.j2n.ppleshoppro.sms.intent.main");

		mIntentReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Writes the "get_msg" extra into the field. setText fires the watcher above, so a
				// received code is checked exactly like a typed one, and the cursor moves to the
				// end.
				String msg = intent.getStringExtra("get_msg");
				phone_txt.setText(msg);
				Selection.setSelection(phone_txt.getText(), phone_txt.getText().length());
			}
		};
		registerReceiver(mIntentReceiver, mainFilter);

		init();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Runs init again with the data already held, not with the new intent's extras. A
		// countdown restarts only if fewer than 10 seconds remain.
		init();
	}

	private void init() {
		if (user_data == null) {
			Toast.makeText(this, R.string.sp_msg_lose_userdata, Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		phone_number = user_data.getPhoneNumber();
		time_attack_retry();
	}

	@Override
	public void onResponse(JSONObject response, String tag, Map<String, String> params) {
		retry.setEnabled(true);
		if (response != null) {
			try {
				if (response.optBoolean("success")) {
					if (tag.equals("sms_auth")) {
						// Takes auth_code from the first element of the data array. If reading
						// fails, the exception is dropped and any earlier code stays in
						// authNumber.
						authNumber = response.optJSONArray("data").optJSONObject(0).optString("auth_code");
					}
				}
			} catch (Exception ex) {
			}
		}
	}

	@Override
	public void onErrorResponse(VolleyError error, String tag) {
		super.onErrorResponse(error, tag);
		retry.setEnabled(true);
	}

	private void requestAuthNumber() {
		// Disabled until onResponse or onErrorResponse runs, so retry cannot be tapped again while
		// a request is pending.
		retry.setEnabled(false);
		Map<String, String> params = new HashMap<String, String>();
		params.put("to", phone_number);
		Request req = new Request(Request.Method.POST, API.SMS_AUTH, params, this, this);
		req.setTag("sms_auth");
		MyVolley.getRequestQueue().add(req);
	}

	private static void setTimeAttack(int second) {

		message_txt.setText(Html.fromHtml(ShopProApplication.getInstance().getResources().getString(R.string.sp_msg_auth_sms, phone_number, second)));
	}

	private void time_attack_retry() {

		// A new code is allowed only near the end of the countdown. At 30 seconds left a retry tap
		// does nothing; at 5 seconds it resets to 120, sends a new request, and re-enables the
		// input and the button.
		if (remaintime < 10) {
			if (handler != null) {
				// Drops any pending tick so that two chains of delayed messages never count down
				// at once.
				handler.removeMessages(0);
			}
			remaintime = 120;

			requestAuthNumber();
			phone_txt.setEnabled(true);
			message_txt.setVisibility(View.VISIBLE);
			btn.setEnabled(true);
			handler.sendEmptyMessage(0);
		}
	}

	// Counts the remaining seconds down once per second and locks the input when time runs out
	private static Handler handler = new Handler() {
		@Override
		public void handleMessage(Message mgs) {

			// Each tick takes one second off and reschedules itself. From 120, the first tick
			// shows 119, the display reaches 0 after 120 ticks, and the tick after that locks the
			// screen.
			if (remaintime > 0) {
				remaintime -= 1;
				setTimeAttack(remaintime);
				handler.sendEmptyMessageDelayed(0, 1000);
			} else {
				phone_txt.setEnabled(false);
				message_txt.setVisibility(View.GONE);
				btn.setEnabled(false);
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (handler != null) {
			handler.removeMessages(0);
			// Reset because remaintime is static. A later instance then starts at 0, passes the
			// check in time_attack_retry, and requests a fresh code.
			remaintime = 0;
		}
		if (mIntentReceiver != null) {
			unregisterReceiver(mIntentReceiver);
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.actionbar_chat_title:
			overridePendingTransition(R.anim.fade_in_compat, R.anim.fade_out);
			onBackPressed();
			break;
		case R.id.cellphone_retry:
			time_attack_retry();
			break;
		case R.id.cellphone_done_btn:
			if (!isValid) {
				Toast.makeText(this, R.string.sp_msg_input_correctly_authnumber, Toast.LENGTH_LONG).show();
			} else {
				Intent i = new Intent(MemberJoinStep2Activity.this, MemberJoinStep3Activity.class);
				i.putExtra("user_data", user_data);
				// CLEAR_TOP with SINGLE_TOP hands the data to an existing step-3 instance through
				// onNewIntent. This step finishes in either case.
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(i);
				finish();
			}
			break;
		}
	}
}
