/*
 * Logs a member in with id and password and, on success, registers the device for push messages. A
 * tap on the login button posts a "login" request, and onResponse branches on that tag and on the
 * response's error code. Code 1 sends the user to MemberShortJoinActivity for request 1000, whose
 * result comes back through onActivityResult. Code 2 stores the login data, starts GCM
 * registration and, when mode is "order", forwards the carried goods to GoodsOrderActivity.
 * GCMRegisterAsync reports back through onFinishGCM, which posts a "push_reg" request whose
 * success hands the install id, seq and token to the application's socket.
 */
package kr.co.j2n.ppleshoppro.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import kr.co.j2n.ppleshoppro.R;
import kr.co.j2n.ppleshoppro.ShopProApplication;
import kr.co.j2n.ppleshoppro.handler.GCMRegisterAsync;
import kr.co.j2n.ppleshoppro.handler.Request;
import kr.co.j2n.ppleshoppro.models.GoodsData;
import kr.co.j2n.ppleshoppro.models.OptionData;
import kr.co.j2n.ppleshoppro.network.API;
import kr.co.j2n.ppleshoppro.network.MyVolley;
import kr.co.j2n.ppleshoppro.utils.Log;

import org.json.JSONObject;

/**
 * Passed as both arguments of GCMRegisterAsync, so its onFinishGCM callback comes back to this
 * activity.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener, GCMRegisterAsync.GCMReqeustFinish {

	/**
	 * done and progress always swap visibility through progress_start.
	 */
	private TextView done;
	private EditText user_id, user_pass;
	private RelativeLayout progress;
	/**
	 * These hold the order context from the launching intent and are forwarded to
	 * GoodsOrderActivity when mode is "order".
	 */
	@SuppressWarnings("unused") private String mode, qnt;
	@SuppressWarnings("unused") private ArrayList<OptionData> optionDataList;
	@SuppressWarnings("unused") private ArrayList<GoodsData> goodsList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.sp_activity_login);
		final ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setDisplayShowHomeEnabled(false);
		View v = getLayoutInflater().inflate(R.layout.sp_actionbar_title, new LinearLayout(this), false);
		actionBar.setCustomView(v);
		((TextView) v.findViewById(R.id.actionbar_title_txt)).setText(R.string.sp_word_login);
		v.findViewById(R.id.actionbar_chat_title).setOnClickListener(this);

		findViewById(R.id.loginMemberJoin).setOnClickListener(this);
		findViewById(R.id.loginFindAccount).setOnClickListener(this);

		user_id = (EditText) findViewById(R.id.loginInputId);
		user_pass = (EditText) findViewById(R.id.loginInputPassword);

		done = (TextView) findViewById(R.id.loginBtn);
		done.setOnClickListener(this);
		progress = (RelativeLayout) findViewById(R.id.loginBtn_progress);

		Intent data = getIntent();
		// A missing extra leaves its field null; mode is checked for null before the order
		// hand-off.
		mode = data.getStringExtra("mode");
		goodsList = data.getParcelableArrayListExtra("goods_list");
		optionDataList = data.getParcelableArrayListExtra("opt_list");
		qnt = data.getStringExtra("qnt");
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// A new intent to an existing instance replaces the order context, so a later login
		// forwards the newest goods and quantity.
		mode = intent.getStringExtra("mode");
		goodsList = intent.getParcelableArrayListExtra("goods_list");
		optionDataList = intent.getParcelableArrayListExtra("opt_list");
		qnt = intent.getStringExtra("qnt");
	}

	/**
	 * true hides and disables done while a request is pending, so a second login can't be sent;
	 * false restores it.
	 */
	private void progress_start(boolean isStart) {
		if (isStart) {
			progress.setVisibility(View.VISIBLE);
			done.setVisibility(View.GONE);
			done.setEnabled(false);
		} else {
			progress.setVisibility(View.GONE);
			done.setVisibility(View.VISIBLE);
			done.setEnabled(true);
		}
	}

	/**
	 * Returns true only on SUCCESS. A user-recoverable error shows the error dialog with request
	 * code 9000; any other error finishes the given activity. Both failure cases return false, so
	 * the caller skips GCM registration.
	 */
	private boolean checkPlayServices(Activity app) {
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(app);
		if (resultCode != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				GooglePlayServicesUtil.getErrorDialog(resultCode, app, 9000).show();
			} else {
				app.finish();
			}
			return false;
		}
		return true;
	}

	@Override
	public void onFinishGCM(String gcm_id) {
		// Pairs the new gcm_id with the installation id, member seq and auth token already stored
		// in ShopProApplication.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("os", "android");
		params.put("device_token", gcm_id);
		params.put("device_id", ShopProApplication.getInstallationId());
		params.put("seq", ShopProApplication.getPpleSeq());
		params.put("token", ShopProApplication.getAuthToken());

		Request req = new Request(Request.Method.POST, API.PUSH_REG, params, this, this);
		// The tag routes the reply into the push_reg branch of onResponse.
		req.setTag("push_reg");
		MyVolley.getRequestQueue().add(req);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			// 1000 is the request code used when starting MemberShortJoinActivity; its mem_info
			// extra is parsed as the member JSON.
			if (requestCode == 1000) {
				try {
					ShopProApplication.setLoginInformation(new JSONObject(data.getStringExtra("mem_info")));

					if (checkPlayServices(this)) {
						GCMRegisterAsync gcm_func = new GCMRegisterAsync(this, this);
						gcm_func.execute();
					}

					// Reuses an existing order screen through the clear-top/single-top flags.
					if (mode != null && mode.equals("order")) {
						Intent i = new Intent(this, GoodsOrderActivity.class);
						i.putExtra("mode", "order");
						i.putParcelableArrayListExtra("goods_list", goodsList);
						i.putParcelableArrayListExtra("opt_list", optionDataList);
						i.putExtra("qnt", qnt);
						i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
						startActivity(i);
					}
					// The result is set and the screen closed whether or not the order screen was
					// started.
					setResult(Activity.RESULT_OK);
					finish();
				} catch(Exception e) {
					// A missing or invalid mem_info is only logged, and the login screen stays
					// open.
					Log.e(e.getMessage());
				}
			}
		}
	}

	@Override
	public void onResponse(JSONObject response, String tag, Map<String, String> params) {
		try {
			Log.e(tag + " : " + response.toString());

			Intent i;
			// The success flag chooses the outer branch, and the tag then chooses the request; for
			// login, the error field decides further.
			if (response != null && response.optBoolean("success")) {
				if (tag.equals("login")) {
					progress_start(false);
					Log.e("" + response.optString("error"));
					if (response.optInt("error") == 1) {
						//회원가입 진행중
						i = new Intent(this, MemberShortJoinActivity.class);
						// The first element of data is passed as a string, together with the
						// password from the request params; the result returns as request 1000.
						i.putExtra("mem_info", response.optJSONArray("data").optString(0));
						i.putExtra("pass", params.get("pw"));
						i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
						startActivityForResult(i, 1000);
					} else if (response.optInt("error") == 2) {
						//로그인 성공 및 간편가입 완료

						ShopProApplication.setLoginInformation(response.optJSONArray("data").optJSONObject(0));

						if (checkPlayServices(this)) {
							GCMRegisterAsync gcm_func = new GCMRegisterAsync(this, this);
							gcm_func.execute();
						}

						// Unlike the onActivityResult path, this start sets no clear-top or
						// single-top flags.
						if (mode != null && mode.equals("order")) {
							i = new Intent(this, GoodsOrderActivity.class);
							i.putExtra("mode", "order");
							i.putParcelableArrayListExtra("goods_list", goodsList);
							i.putParcelableArrayListExtra("opt_list", optionDataList);
							i.putExtra("qnt", qnt);
							startActivity(i);
						}
						setResult(Activity.RESULT_OK);
						finish();
					} else {
						//로그인 실패
						Toast.makeText(this, R.string.sp_msg_fail_login, Toast.LENGTH_LONG).show();
						// getString throws if message is absent, which lands in the catch below
						// and only resets the button.
						String error_message = response.getString("message");
						Log.e(error_message);
					}
				} else if (tag.equals("push_reg")) {
					// Runs only after the push registration succeeds; the socket then gets the
					// same three identifiers sent in the request.
					ShopProApplication.getInstance().getSocket().setDeviceId(ShopProApplication.getInstallationId());
					ShopProApplication.getInstance().getSocket().setUserSeq(ShopProApplication.getPpleSeq());
					ShopProApplication.getInstance().getSocket().setUserToken(ShopProApplication.getAuthToken());
				}
			} else {
				if (tag.equals("login")) {
					progress_start(false);

					// Even with success false, error 1 still leads to the short join screen; any
					// other value shows the failure toast.
					if (response.optInt("error") == 1) {
						//회원가입 진행중
						i = new Intent(this, MemberShortJoinActivity.class);
						i.putExtra("mem_info", response.optJSONArray("data").optString(0));
						i.putExtra("pass", params.get("pw"));
						i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
						startActivityForResult(i, 1000);
					} else {
						Toast.makeText(this, R.string.sp_msg_fail_login, Toast.LENGTH_LONG).show();
					}
				}
			}
		} catch(Exception e) {
			// Any exception while handling a reply puts the login button back.
			progress_start(false);
		}
	}

	@Override
	public void onClick(View v) {
		Intent i;
		switch (v.getId()) {
			case R.id.actionbar_chat_title:
				overridePendingTransition(R.anim.fade_in_compat, R.anim.fade_out);
				super.onBackPressed();
				break;
			case R.id.loginBtn:
				// Both inputs are checked after trimming, and the trimmed values are what gets
				// sent.
				if (user_id.getText().toString().trim().length() == 0) {
					Toast.makeText(this, R.string.sp_msg_input_id, Toast.LENGTH_LONG).show();
					return;
				}
				if (user_pass.getText().toString().trim().length() == 0) {
					Toast.makeText(this, R.string.sp_msg_input_pass, Toast.LENGTH_LONG).show();
					return;
				}

				HashMap<String, String> params = new HashMap<String, String>();
				params.put("id", user_id.getText().toString().trim());
				params.put("pw", user_pass.getText().toString().trim());
				Request req = new Request(Request.Method.POST, API.LOGIN, params, this, this);
				req.setTag("login");
				// Caching is off, so each tap reaches the server.
				req.setShouldCache(false);
				MyVolley.getRequestQueue().add(req);

				// The button stays replaced by the progress view until onResponse calls
				// progress_start(false).
				progress_start(true);
				break;
			case R.id.loginMemberJoin:
				i = new Intent(this, MemberJoinStep1Activity.class);
				// NO_HISTORY keeps the join screen off the back stack once the user leaves it.
				i.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				startActivity(i);
				break;
			case R.id.loginFindAccount:
				i = new Intent(this, MemberForgetActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(i);
				break;
		}
	}

}
