/*
 * Splash screen that settles the login state before opening the main screen. When the slide-up
 * animation ends, a login request is sent only if the stored token, user seq and device id are all
 * non-empty. Its reply either stores the login information or logs out, and either way
 * MainViewActivity opens and the splash finishes; if any value is missing, the app logs out and
 * opens it at once.
 */
package kr.co.j2n.ppleshoppro.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import kr.co.j2n.ppleshoppro.R;
import kr.co.j2n.ppleshoppro.ShopProApplication;
import kr.co.j2n.ppleshoppro.handler.Request;
import kr.co.j2n.ppleshoppro.network.API;
import kr.co.j2n.ppleshoppro.network.MyVolley;
import kr.co.j2n.ppleshoppro.utils.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

public class StartActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sp_activity_start);
		Animation slideUp = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.sliding_up);
		TextView loading_txt = (TextView) findViewById(R.id.start_text1);
		loading_txt.setText("Now Loading...");
		LinearLayout loading_wrap = (LinearLayout) findViewById(R.id.start_loading_wrap);
		loading_wrap.startAnimation(slideUp);

		// The listener is attached after startAnimation, which still works because the animation
		// only runs once drawing starts, after onCreate returns.
		slideUp.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if (!Utils.isNull(ShopProApplication.getAuthToken()).equals("") && !Utils.isNull(ShopProApplication.getUserSeq()).equals("")
						&& !Utils.isNull(Utils.id(StartActivity.this)).equals("")) {
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("seq", "" + ShopProApplication.getPpleSeq());
					// No tag is set, and onResponse doesn't read one; this is the only request
					// sent from here.
					Request req = new Request(Request.Method.POST, API.LOGIN, params, StartActivity.this, null);
					MyVolley.getRequestQueue().add(req);
				} else {
					ShopProApplication.logout();
					Intent i = new Intent(StartActivity.this, MainViewActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(i);
					finish();
				}
			}
		});
	}

	@Override
	public void onResponse(JSONObject response, String tag, Map<String, String> params) {
		try {
			if (response != null && response.optBoolean("success")) {
				JSONArray data = response.optJSONArray("data");
				// Only the first object of data is stored as the login information.
				ShopProApplication.setLoginInformation(data.optJSONObject(0));
			} else {
				ShopProApplication.logout();
			}
		} catch (Exception e) {
			// A malformed reply, such as one with no data array, is treated like a failed login.
			ShopProApplication.logout();
		}
		// Runs for every reply, so a success, a failure and a parse error all end on the main
		// screen.
		Intent i = new Intent(StartActivity.this, MainViewActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(i);
		finish();
	}

}
