/*
 * Collects the e-mail address for sign-up. A text watcher keeps isValid in step with
 * Utils.isValidEmail on every change, and the field is prefilled from the device's accounts. The
 * done button writes the trimmed address into the UserRegistrationData received from step 2, then
 * passes it to MemberJoinStep4Activity.
 */
package kr.co.j2n.ppleshoppro.ui;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import kr.co.j2n.ppleshoppro.R;
import kr.co.j2n.ppleshoppro.models.UserRegistrationData;
import kr.co.j2n.ppleshoppro.utils.Utils;

public class MemberJoinStep3Activity extends BaseActivity implements View.OnClickListener {

	private UserRegistrationData user_data;

	private EditText email_txt;

	/**
	 * Set only by the watcher. It stays false until the field holds text that passes the e-mail
	 * check.
	 */
	private boolean isValid;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sp_activity_member_join_step3);

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setDisplayShowHomeEnabled(false);

		View view = getLayoutInflater().inflate(R.layout.sp_actionbar_title, new LinearLayout(this), false);
		actionBar.setCustomView(view);
		((TextView) view.findViewById(R.id.actionbar_title_txt)).setText(R.string.sp_word_input_email);
		view.findViewById(R.id.actionbar_chat_title).setOnClickListener(this);
		findViewById(R.id.join_input_email_done_btn).setOnClickListener(this);
		email_txt = (EditText) findViewById(R.id.join_input_email);

		final ImageView email_valid = (ImageView) findViewById(R.id.join_input_email_check_icon);
		email_txt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				if (s.length() > 0) {

					if (Utils.isValidEmail(s.toString())) {
						isValid = true;
						email_valid.setImageResource(R.drawable.sp_img_check_pre);
					} else {
						isValid = false;
						email_valid.setImageResource(R.drawable.sp_input_check_no);
					}

				} else {
					email_valid.setImageResource(R.drawable.sp_img_check_normal);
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

		// Prefill with the first device account name that is a valid e-mail address
		Account[] list = AccountManager.get(this).getAccounts();
		for (int i = 0; i < list.length; i++) {
			if (Utils.isValidEmail(list[i].name)) {
				// setText runs the watcher, so a prefilled address already counts as valid. With
				// no matching account, the field stays empty and isValid stays false.
				email_txt.setText("" + list[i].name);
				Selection.setSelection(email_txt.getText(), email_txt.getText().length());
				break;
			}
		}
		// A missing extra leaves this null, which onClick reports with a toast instead of moving
		// on.
		user_data = (UserRegistrationData) getIntent().getParcelableExtra("user_data");
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// When an intent with CLEAR_TOP and SINGLE_TOP, such as the one step 2 sends, brings back
		// this instance, the new intent's data replaces the held copy.
		user_data = (UserRegistrationData) intent.getParcelableExtra("user_data");
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.actionbar_chat_title:
			overridePendingTransition(R.anim.fade_in_compat, R.anim.fade_out);
			onBackPressed();
			break;
		case R.id.join_input_email_done_btn:
			// The checks run in order: first a valid address, then the presence of registration
			// data.
			if (!isValid) {
				Toast.makeText(this, R.string.sp_msg_input_correctly_email, Toast.LENGTH_LONG).show();
			} else {
				if (user_data == null) {
					Toast.makeText(this, R.string.sp_msg_lose_userdata, Toast.LENGTH_LONG).show();
				} else {
					user_data.setEmail("" + email_txt.getText().toString().trim());
					Intent i = new Intent(MemberJoinStep3Activity.this, MemberJoinStep4Activity.class);
					i.putExtra("user_data", user_data);
					// As in step 2, these flags deliver the data to an existing step-4 instance
					// through onNewIntent, which reads the new extras.
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(i);
					finish();
				}
			}
			break;
		}
	}
}
