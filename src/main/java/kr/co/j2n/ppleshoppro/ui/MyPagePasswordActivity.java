/*
 * Lets a signed-in user change the password through three fields whose TextWatchers keep three
 * validity flags and check icons current as the user types. The submit button reads those flags in
 * order and, if all hold, posts the old and new password to the change-password API through the
 * shared Volley queue. The button stays disabled from sending until onResponse or onErrorResponse
 * runs, and responses are told apart by the request tag.
 */
package kr.co.j2n.ppleshoppro.ui;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.Editable;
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
import kr.co.j2n.ppleshoppro.handler.Request;
import kr.co.j2n.ppleshoppro.network.API;
import kr.co.j2n.ppleshoppro.network.MyVolley;
import kr.co.j2n.ppleshoppro.utils.Log;

import org.json.JSONObject;

public class MyPagePasswordActivity extends BaseActivity implements View.OnClickListener{
	private EditText password;
	private EditText password_re;
	private Button secret_change_next_btn;
	/**
	 * True when the current-password field is non-empty; no other rule applies to it.
	 */
	private boolean isValid = false;
	/**
	 * True when the new password has at least 6 characters.
	 */
	private boolean isValidNew = false;
	/**
	 * True when the confirmation has at least 6 characters and equals the new password text.
	 */
	private boolean isValidRe = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sp_activity_mypage_password);

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowCustomEnabled( true );
		actionBar.setDisplayShowTitleEnabled( false );
		actionBar.setDisplayHomeAsUpEnabled( false );
		actionBar.setDisplayShowHomeEnabled( false );

		View v = getLayoutInflater().inflate( R.layout.sp_actionbar_title,  new LinearLayout(this), false );
		( (TextView) v.findViewById( R.id.actionbar_title_txt) ).setText(R.string.sp_word_change_pass);
		actionBar.setCustomView(v);
		v.findViewById( R.id.actionbar_chat_title).setOnClickListener(this);

		secret_change_next_btn = (Button) findViewById(R.id.secret_change_next_btn);
		secret_change_next_btn.setOnClickListener(this);

		//현재비밀번호
		password = (EditText)findViewById(R.id.secret_change_old_pass);
		final ImageView old_pass_valid = (ImageView)findViewById(R.id.secret_change_old_number_check_icon);
		password.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Any non-empty text counts; a single character already switches the icon to the
				// check image.
				if(s.length() > 0){
					old_pass_valid.setImageResource(R.drawable.sp_img_check_pre);
					isValid = true;
				}else {
					old_pass_valid.setImageResource(R.drawable.sp_img_check_normal);
					isValid = false;
				}

			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {}
		});

		//새비밀번호
		final EditText new_pass = (EditText)findViewById(R.id.secret_change_new_pass);
		final ImageView new_pass_valid = (ImageView)findViewById(R.id.secret_change_new_number_check_icon);
		// Three icon states: empty shows the neutral image, 1 to 5 characters the rejected image,
		// and 6 or more the check, so "abc" leaves isValidNew false. Resetting the confirmation
		// text afterwards reruns its watcher; password_re is only assigned below, which works
		// because no typing can happen before onCreate ends.
		new_pass.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(s.length() > 0){
					if (s.length() >= 6)
					{
						isValidNew = true;
						new_pass_valid.setImageResource(R.drawable.sp_img_check_pre);
					}else{
						isValidNew = false;
						new_pass_valid.setImageResource(R.drawable.sp_input_check_no);
					}
				}else {
					new_pass_valid.setImageResource(R.drawable.sp_img_check_normal);
					isValidNew = false;
				}
				// A changed new password is checked against the confirmation again.
				password_re.setText(password_re.getText());

			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {}
		});
		//새비밀번호확인
		password_re = (EditText)findViewById(R.id.secret_change_new_pass_re);
		final ImageView new_pass_valid_re = (ImageView)findViewById(R.id.secret_change_new_number_re_check_icon);
		password_re.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(s.length() > 0){
					// Length and equality are both required: with a new password of "secret1", a
					// confirmation of "secret" has 6 characters but differs, so isValidRe stays
					// false.
					if (s.length() >= 6
							&& password_re.getText().toString().equals( new_pass.getText().toString() ) )
					{
						isValidRe = true;
						new_pass_valid_re.setImageResource(R.drawable.sp_img_check_pre);
					}else{
						isValidRe = false;
						new_pass_valid_re.setImageResource(R.drawable.sp_input_check_no);
					}
				}else {
					new_pass_valid_re.setImageResource(R.drawable.sp_img_check_normal);
					isValidRe = false;
				}

			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {}
		});

	}

	@Override
	public void onResponse(JSONObject response, String tag, Map<String, String> params) {
		// Re-enabled first, so every outcome, including an exception thrown below, lets the user
		// try again.
		secret_change_next_btn.setEnabled(true);
		try {
			if (response != null && response.optBoolean("success") ) { 
				// Only the tag set in onClick gets the success message.
				if (tag.equals("myinfo_modify")) {
					Toast.makeText(MyPagePasswordActivity.this, R.string.sp_msg_modify_pass, Toast.LENGTH_LONG).show();
				} 

			} else {
				// On failure the server's message field is shown as it arrives.
				Toast.makeText(MyPagePasswordActivity.this, "" + response.optString("message"), Toast.LENGTH_LONG).show();
			}

		} catch (Exception e) {
			Log.e("Test", "" + e.toString());
		}
	}

	@Override
	public void onErrorResponse(VolleyError error, String tag) {
		// The base class handles the error itself; this override only re-enables the button so the
		// user can retry.
		super.onErrorResponse(error,tag);
		secret_change_next_btn.setEnabled(true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_chat_title:
			overridePendingTransition(R.anim.fade_in_compat, R.anim.fade_out);
			onBackPressed();
			break;
		case R.id.secret_change_next_btn:
			// Checks run in field order and stop at the first failure, so each tap shows at most
			// one toast.
			if( !isValid){
				Toast.makeText(this, R.string.sp_msg_input_correctly_current_password, Toast.LENGTH_LONG).show();
				return;
			}
			if( !isValidNew){
				Toast.makeText(this, R.string.sp_msg_input_correctly_new_password, Toast.LENGTH_LONG).show();
				return;
			}
			if( !isValidRe){
				Toast.makeText(this, R.string.sp_msg_input_correctly_new_repassword, Toast.LENGTH_LONG).show();
				return;
			}
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("opw", password.getText().toString().trim());
			// The confirmation text is sent as the new password; isValidRe ensures it equalled the
			// new field when last checked, since editing the new field revalidates it. Both values
			// are trimmed before sending.
			params.put("npw", password_re.getText().toString().trim());
			// Disabled to block duplicate submissions while the request is in flight.
			secret_change_next_btn.setEnabled(false);
			Request req = new Request(Request.Method.POST, API.CHANGE_PASS , params, this,this );
			// onResponse matches this tag to show the success toast.
			req.setTag("myinfo_modify");
			MyVolley.getRequestQueue().add(req);
			break;
		default:
			break;
		}

	}
}
