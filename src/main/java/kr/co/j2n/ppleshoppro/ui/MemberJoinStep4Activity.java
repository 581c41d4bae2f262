/*
 * Collects and confirms the password for sign-up. Two text watchers keep isValid and isValidRe
 * current: the password needs at least six characters, and the confirmation needs at least six
 * characters and an exact match. A confirmation typed first would go stale if the password then
 * changed, so the password watcher re-sets the confirmation text to rerun its check. The next
 * button requires both flags and the UserRegistrationData from step 3. It then stores both
 * passwords and moves on to MemberJoinStep5Activity.
 */
package kr.co.j2n.ppleshoppro.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import kr.co.j2n.ppleshoppro.R;
import kr.co.j2n.ppleshoppro.models.UserRegistrationData;

public class MemberJoinStep4Activity extends BaseActivity implements View.OnClickListener {

	private EditText password;
	private EditText password_re;
	private UserRegistrationData user_data;
	/**
	 * True while the password field holds six or more characters. Only the password watcher sets
	 * it.
	 */
	private boolean isValid;
	/**
	 * True while the confirmation holds six or more characters and equals the password. It is
	 * recomputed whenever either field changes.
	 */
	private boolean isValidRe;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sp_activity_member_join_step4);

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setDisplayShowHomeEnabled(false);

		View view = getLayoutInflater().inflate(R.layout.sp_actionbar_title, new LinearLayout(this), false);
		actionBar.setCustomView(view);
		((TextView) view.findViewById(R.id.actionbar_title_txt)).setText(R.string.sp_word_input_pass);
		view.findViewById(R.id.actionbar_chat_title).setOnClickListener(this);
		findViewById(R.id.join_input_password_next_btn).setOnClickListener(this);
		password = (EditText) findViewById(R.id.join_input_password);
		final ImageView password_valid = (ImageView) findViewById(R.id.join_input_password_check_icon);
		password.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				if (s.length() > 0) {

					// For example, "abc12" (5 characters) shows the error icon and "abc123" shows
					// the check icon.
					if (s.length() >= 6) {
						isValid = true;
						password_valid.setImageResource(R.drawable.sp_img_check_pre);
					} else {
						isValid = false;
						password_valid.setImageResource(R.drawable.sp_input_check_no);
					}

				} else {
					password_valid.setImageResource(R.drawable.sp_img_check_normal);
					isValid = false;
				}
				// a filled confirmation is checked again against the changed password
				if (password_re.length() > 0) {
					// Setting the same text fires the confirmation watcher. password_re is looked
					// up later in onCreate, but this line runs only on a text change, after
					// onCreate has assigned it.
					password_re.setText(password_re.getText());
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		password_re = (EditText) findViewById(R.id.join_input_password_re);
		final ImageView password_re_valid = (ImageView) findViewById(R.id.join_input_password_re_check_icon);
		password_re.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				if (s.length() > 0) {

					// Both tests use the current confirmation text. With password "abc123",
					// confirmation "abc12" fails on length and "abc124" fails on the match.
					if (s.length() >= 6 && password_re.getText().toString().equals(password.getText().toString())) {
						isValidRe = true;
						password_re_valid.setImageResource(R.drawable.sp_img_check_pre);
					} else {
						isValidRe = false;
						password_re_valid.setImageResource(R.drawable.sp_input_check_no);
					}

				} else {
					password_re_valid.setImageResource(R.drawable.sp_img_check_normal);
					isValidRe = false;
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		user_data = (UserRegistrationData) getIntent().getParcelableExtra("user_data");
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// When an intent with CLEAR_TOP and SINGLE_TOP, like the one step 3 sends, brings back
		// this instance, the new data replaces the held copy.
		user_data = (UserRegistrationData) intent.getParcelableExtra("user_data");
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.actionbar_chat_title:
			overridePendingTransition(R.anim.fade_in_compat, R.anim.fade_out);
			onBackPressed();
			break;
		case R.id.join_input_password_next_btn:
			// Password problems are reported before confirmation problems, and missing data is
			// reported only after both checks pass.
			if (!isValid) {
				Toast.makeText(this, R.string.sp_msg_input_correctly_pass, Toast.LENGTH_LONG).show();
			} else if (!isValidRe) {
				Toast.makeText(this, R.string.sp_msg_input_correctly_repass, Toast.LENGTH_LONG).show();
			} else {
				if (user_data == null) {
					Toast.makeText(this, R.string.sp_msg_lose_userdata, Toast.LENGTH_LONG).show();
				} else {
					user_data.setPassword(password.getText().toString().trim());
					// Both the password and the confirmation are stored, trimmed, in the
					// registration data that goes to step 5.
					user_data.setPassword2(password_re.getText().toString().trim());
					Intent i = new Intent(MemberJoinStep4Activity.this, MemberJoinStep5Activity.class);
					i.putExtra("user_data", user_data);
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(i);
					finish();
				}
			}
			break;
		}
	}
}
