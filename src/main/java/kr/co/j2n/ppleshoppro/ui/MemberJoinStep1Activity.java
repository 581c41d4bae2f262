/*
 * The first sign-up step, which checks a phone number and takes both required agreements. A
 * TextWatcher checks the number with Utils.phone_valid against "+82" on each edit and keeps a
 * validity flag and a status icon in step. On start the field is prefilled from the device's line
 * number when one is available. The next button needs a valid number and both boxes ticked, then
 * passes the number in UserRegistrationData to step 2 and closes this screen.
 */
package kr.co.j2n.ppleshoppro.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import kr.co.j2n.ppleshoppro.R;
import kr.co.j2n.ppleshoppro.models.UserRegistrationData;
import kr.co.j2n.ppleshoppro.utils.Utils;

public class MemberJoinStep1Activity extends BaseActivity implements View.OnClickListener {

	private EditText phone_txt;
	private CheckBox checkbox1, checkbox2;

	/**
	 * Written only by the text watcher and read when next is tapped.
	 */
	private boolean isValid = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.sp_activity_member_join_step1);

		final ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setDisplayShowHomeEnabled(false);

		View v = getLayoutInflater().inflate(R.layout.sp_actionbar_title, new LinearLayout(this), false);
		actionBar.setCustomView(v);
		((TextView) v.findViewById(R.id.actionbar_title_txt)).setText(R.string.sp_word_certification_phone);
		v.findViewById(R.id.actionbar_chat_title).setOnClickListener(this);

		phone_txt = (EditText) findViewById(R.id.cellphone_input_phone_number);
		final ImageView phone_valid = (ImageView) findViewById(R.id.cellphone_input_phone_check_icon);

		findViewById(R.id.cellphone_terms_agreement_wrap).setOnClickListener(this);
		findViewById(R.id.cellphone_info_agreement_wrap).setOnClickListener(this);

		findViewById(R.id.cellphone_next_btn).setOnClickListener(this);

		checkbox1 = (CheckBox) findViewById(R.id.cellphone_terms_agreement_checkbox);
		checkbox1.setOnClickListener(this);
		checkbox2 = (CheckBox) findViewById(R.id.cellphone_info_agreement_checkbox);
		checkbox2.setOnClickListener(this);

		findViewById(R.id.cellphone_terms_agreement_textsub).setOnClickListener(this);
		findViewById(R.id.cellphone_info_agreement_textsub).setOnClickListener(this);

		phone_txt.addTextChangedListener(new TextWatcher() {

			public void afterTextChanged(Editable s) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			// Three states: empty shows the normal icon, a valid number shows the check, an
			// invalid one shows the no icon; isValid is true only in the valid state.
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.length() > 0) {
					if (Utils.phone_valid("+82", (s.toString())) == true) {
						phone_valid.setImageResource(R.drawable.sp_img_check_pre);
						isValid = true;
					} else {
						phone_valid.setImageResource(R.drawable.sp_input_check_no);
						isValid = false;
					}
				} else {
					phone_valid.setImageResource(R.drawable.sp_img_check_normal);
					isValid = false;
				}
			}
		});

		// 폰번호 입력
		TelephonyManager mgr = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
		// The field is prefilled only when Utils.isNull on the line number gives a non-empty
		// string.
		if (!Utils.isNull(mgr.getLine1Number()).equals("")) {
			String number = mgr.getLine1Number();
			if (number.contains("+82")) {
				// Turns the international prefix into the domestic leading zero, so "+8210..."
				// becomes "010...".
				number = number.replace("+82", "0");
			}
			// setText fires the watcher, so the icon and isValid already reflect the prefilled
			// number.
			phone_txt.setText(number);
			// Moves the cursor to the end of the prefilled text.
			Selection.setSelection(phone_txt.getText(), phone_txt.getText().length());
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
			case R.id.cellphone_terms_agreement_wrap:
				// Tapping the row toggles its checkbox; taps on the checkbox itself have no case
				// here, so its own toggle stands.
				checkbox1.setChecked(!checkbox1.isChecked());
				break;
			case R.id.cellphone_terms_agreement_textsub:
				i = new Intent(this, AgreementActivity.class);
				i.putExtra("title", getString(R.string.sp_word_terms_and_conditions));
				// Both textsub rows open AgreementActivity and differ only in the title and mode
				// extras.
				i.putExtra("mode", "agreement");
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(i);
				break;
			case R.id.cellphone_info_agreement_wrap:
				checkbox2.setChecked(!checkbox2.isChecked());
				break;
			case R.id.cellphone_info_agreement_textsub:
				i = new Intent(this, AgreementActivity.class);
				i.putExtra("title", getString(R.string.sp_word_personalinfo));
				i.putExtra("mode", "privacy");
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(i);
				break;
			case R.id.cellphone_next_btn:
				// The checks run in order, phone then terms then privacy, and the first failure
				// shows its toast and stops.
				if (!isValid) {
					Toast.makeText(this, R.string.sp_msg_input_correctly_phone, Toast.LENGTH_LONG).show();
					return;
				}
				if (!checkbox1.isChecked()) {
					Toast.makeText(this, R.string.sp_msg_agree_terms_and_conditions, Toast.LENGTH_LONG).show();
					return;
				}
				if (!checkbox2.isChecked()) {
					Toast.makeText(this, R.string.sp_msg_agree_collection_and_use_personalinfo, Toast.LENGTH_LONG).show();
					return;
				}

				UserRegistrationData user_data = new UserRegistrationData();
				// The trimmed number goes into the registration data passed to step 2.
				user_data.setPhoneNumber("" + phone_txt.getText().toString().trim());

				i = new Intent(this, MemberJoinStep2Activity.class);
				i.putExtra("user_data", user_data);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(i);
				// finish removes this step, so back from step 2 doesn't return here.
				finish();

				break;
		}
	}

}
