/*
 * Runs as a full-window activity laid out as a dialog with two buttons; either button closes it.
 */
package kr.co.j2n.ppleshoppro.ui.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager.LayoutParams;

import kr.co.j2n.ppleshoppro.R;
import kr.co.j2n.ppleshoppro.ui.CartActivity;

/**
 * Shown after a product went into the cart: open the cart or keep shopping.
 */
public class CartDialog extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sp_dialog_cart);
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		getWindow().setWindowAnimations(R.style.DialogNoAnimation);

		findViewById(R.id.cart_dialog_go_cart_btn).setOnClickListener(this);
		findViewById(R.id.cart_dialog_continue_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cart_dialog_go_cart_btn:
			Intent i = new Intent(this, CartActivity.class);
			// CLEAR_TOP with SINGLE_TOP reuses a CartActivity already in the task and removes what
			// sits above it, instead of stacking a second cart.
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(i);
			// Finishing after the start removes the dialog, so going back from the cart does not
			// return to it.
			finish();
			break;
		case R.id.cart_dialog_continue_btn:
			finish();
			break;
		}
	}
}
