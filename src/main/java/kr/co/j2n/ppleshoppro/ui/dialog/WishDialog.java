/*
 * Shows a brief translucent notice that an item was saved to or removed from the wish list. The
 * notice closes itself after 2000 ms or when tapped. All setup happens in the constructor,
 * including the delayed dismiss.
 */
package kr.co.j2n.ppleshoppro.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import kr.co.j2n.ppleshoppro.R;

public class WishDialog extends Dialog implements View.OnClickListener{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public WishDialog(Context context, int type/*0: 위시리스트 저장, 그 외: 삭제*/) {
		// The translucent no-title theme lets the notice overlay the host screen.
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		
		setContentView(R.layout.sp_activity_main_wish_dialog);
		setCancelable(true);
		
		findViewById(R.id.wish_dialog_wrap).setOnClickListener(this);

		TextView wish_txt = (TextView) findViewById(R.id.wish_dialog_text);
		if (type == 0)
			wish_txt.setText(R.string.sp_msg_save_wishlist);
		else
			wish_txt.setText(R.string.sp_msg_del_wishlist);

		Handler handler = new Handler();
		// The 2000 ms timer starts at construction, not when show() is called.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// The host may have closed or rotated within the delay, taking the window along.
				if (getWindow().getDecorView().getWindowToken() != null)
					dismiss();
			}
		}, 2000);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// A tap anywhere on the wrapper closes the notice early.
		case R.id.wish_dialog_wrap:
			dismiss();
			break;
		}
	}
}
