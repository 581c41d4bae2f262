/*
 * Confirms logout in a full-window activity and reports the choice to its caller through the
 * result code.
 */
package kr.co.j2n.ppleshoppro.ui.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager.LayoutParams;

import kr.co.j2n.ppleshoppro.R;
import kr.co.j2n.ppleshoppro.ShopProApplication;

/**
 * Asks before logging out; on yes logs out and returns RESULT_OK.
 */
public class LogoutDialog extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sp_dialog_logout);
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		getWindow().setWindowAnimations(R.style.DialogNoAnimation);

		findViewById(R.id.logout_dialog_ok_btn).setOnClickListener(this);
		findViewById(R.id.logout_dialog_cancel_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.logout_dialog_ok_btn:
			// Logs out before setting RESULT_OK, so the caller's onActivityResult already sees the
			// user logged out.
			ShopProApplication.logout();
			setResult(RESULT_OK);
			finish();
			break;
		case R.id.logout_dialog_cancel_btn:
			// Cancel leaves the login state as it was; closing with back also yields
			// RESULT_CANCELED by default.
			setResult(RESULT_CANCELED);
			finish();
			break;
		}
	}
}
