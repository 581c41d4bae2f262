/*
 * Settings screen: a custom action bar title leads back, three rows open the notice, terms and
 * privacy screens, and the push row toggles a checkbox whose state is kept in SharedPreferences.
 * The version line joins versionName and versionCode with a dot, so 1.4 and 12 show as 1.4.12.
 */
package kr.co.j2n.ppleshoppro.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import kr.co.j2n.ppleshoppro.R;
import kr.co.j2n.ppleshoppro.utils.Utils;

public class SettingActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	private CheckBox push_check;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sp_activity_setting);

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setDisplayShowHomeEnabled(false);

		LayoutInflater inflater = this.getLayoutInflater();
		// Inflated against a throwaway LinearLayout with attachToRoot false, so the view gets
		// LinearLayout layout params without being added to it.
		View v = inflater.inflate(R.layout.sp_actionbar_title, new LinearLayout(this), false);
		actionBar.setCustomView(v);

		TextView title = (TextView) v.findViewById(R.id.actionbar_title_txt);
		title.setText(R.string.sp_word_setting);
		v.findViewById(R.id.actionbar_chat_title).setOnClickListener(this);

		findViewById(R.id.setting_notice_btn).setOnClickListener(this);
		findViewById(R.id.setting_push_btn).setOnClickListener(this);
		findViewById(R.id.setting_agreement_btn).setOnClickListener(this);
		findViewById(R.id.setting_privacy_btn).setOnClickListener(this);

		push_check = (CheckBox) findViewById(R.id.setting_push_check);
		// The listener is set before the stored value is applied, so if that value differs from
		// the box's state, setChecked fires onCheckedChanged and writes the same value back.
		push_check.setOnCheckedChangeListener(this);
		SharedPreferences prefs = getSharedPreferences("commerce_preferences", Context.MODE_PRIVATE);
		// With no value saved yet, push counts as on.
		boolean push_status = prefs.getBoolean("commerce_push_enabled", true);
		push_check.setChecked(push_status);

		TextView version = (TextView) findViewById(R.id.setting_version_txt);
		PackageInfo ver = Utils.getVersion(this);
		version.setText(ver.versionName + "." + ver.versionCode);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		SharedPreferences prefs = getSharedPreferences("commerce_preferences", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("commerce_push_enabled", isChecked);
		// commit writes synchronously, so each toggle, from the box or from the push row, is saved
		// at once.
		editor.commit();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.actionbar_chat_title:
				// Sets fade animations, then goes back as the system back key would.
				overridePendingTransition(R.anim.fade_in_compat, R.anim.fade_out);
				onBackPressed();
				break;
			case R.id.setting_notice_btn:
				Intent i = new Intent(this, SettingNoticeActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(i);
				break;
			case R.id.setting_push_btn:
				// Flips the box; its change listener does the saving.
				push_check.setChecked(!push_check.isChecked());
				break;
			case R.id.setting_agreement_btn:
				i = new Intent(this, AgreementActivity.class);
				// Terms and privacy share AgreementActivity, and the title and mode extras tell
				// the two apart.
				i.putExtra("title", getString(R.string.sp_word_terms_and_conditions));
				i.putExtra("mode", "agreement");
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(i);
				break;
			case R.id.setting_privacy_btn:
				i = new Intent(this, AgreementActivity.class);
				i.putExtra("title", getString(R.string.sp_word_personalinfo));
				i.putExtra("mode", "privacy");
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(i);
				break;
		}
	}
}
