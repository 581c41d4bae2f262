/*
 * Shows the order cancel, exchange and return lists as three swipeable tabs, each a
 * MyPageOrderStatusFragment built with its own numeric code. onCreate sets up a custom action bar,
 * the sliding tab strip and the pager, and onResume then decides whether that content or a login
 * prompt is visible. The prompt's button opens LoginActivity, and because visibility is recomputed
 * on every resume, coming back after signing in shows the tabs without recreating the screen.
 */
package kr.co.j2n.ppleshoppro.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import kr.co.j2n.ppleshoppro.R;
import kr.co.j2n.ppleshoppro.ShopProApplication;
import kr.co.j2n.ppleshoppro.ui.fragment.MyPageOrderStatusFragment;
import kr.co.j2n.ppleshoppro.ui.widget.SlidingTabLayout;

public class MyPageOrderStatusActivity extends BaseActivity implements View.OnClickListener{
	private MyPageAdapter adapter;
	private ViewPager pager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sp_activity_order_state);

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowCustomEnabled( true );
		actionBar.setDisplayShowTitleEnabled( false );
		actionBar.setDisplayHomeAsUpEnabled( false );
		actionBar.setDisplayShowHomeEnabled( false );
		
		// The throwaway LinearLayout only supplies layout parameters for the inflated title view;
		// passing false keeps the view unattached so the action bar can take it.
		View v = getLayoutInflater().inflate( R.layout.sp_actionbar_title,  new LinearLayout(this), false );
		( (TextView) v.findViewById( R.id.actionbar_title_txt) ).setText(R.string.sp_word_order_cancel_reutrn_exchange);
		actionBar.setCustomView(v);
		
		v.findViewById( R.id.actionbar_chat_title).setOnClickListener(this);

		SlidingTabLayout slidingTabLayout = (SlidingTabLayout)findViewById(R.id.order_tab);
		slidingTabLayout.setSelectedIndicatorColors(getResources().getColor(R.color.sp_color_fc4c4c));
		slidingTabLayout.setCustomTabView(R.layout.sp_item_shop_custom_tab, R.id.item_shop_tab_title);
		slidingTabLayout.setDistributeEvenly(true);

		adapter = new MyPageAdapter(getSupportFragmentManager());
		pager = (ViewPager) findViewById(R.id.order_pager);
		pager.setAdapter(adapter);
		// Converts 4 dp to pixels for the screen density and truncates the result; at density 2.0
		// this gives 8 px between pages.
		int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
		pager.setPageMargin(margin);

		// Links the tab strip to the pager once the adapter and page margin are in place.
		slidingTabLayout.setViewPager(pager);
		
		TextView login_txt = (TextView)findViewById(R.id.login_mini_member_login_txt);
		login_txt.setTextColor(Color.parseColor("#000000"));
		findViewById(R.id.login_mini_member_login_btn).setOnClickListener(this);
	
	}
	/**
	 * Runs each time the screen returns to the foreground, so the login state is read fresh rather
	 * than once in onCreate; exactly one of the two wrappers is visible.
	 */
	protected void onResume() {
		super.onResume();
		
		LinearLayout order_login_wrap = (LinearLayout) findViewById(R.id.order_login_wrap);
		View order_main_content_wrap = findViewById(R.id.order_main_content_wrap);
		
		if(ShopProApplication.isLogged()){
			order_login_wrap.setVisibility(View.GONE);
			order_main_content_wrap.setVisibility(View.VISIBLE);
		} else {
			order_login_wrap.setVisibility(View.VISIBLE);
			order_main_content_wrap.setVisibility(View.GONE);
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_chat_title:
			overridePendingTransition(R.anim.fade_in_compat, R.anim.fade_out);
			onBackPressed();
			break;
		case R.id.login_mini_member_login_btn:
			Intent i = new Intent(MyPageOrderStatusActivity.this, LoginActivity.class);
			// CLEAR_TOP with SINGLE_TOP reuses an existing LoginActivity in the task and removes
			// activities above it, instead of stacking a new copy.
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(i);
			break;

		default:
			break;
		}
	}
	/**
	 * Supplies three fixed pages: position 0 pairs code 7 with the cancel title, 1 pairs 11 with
	 * exchange, and 2 pairs 9 with return, so the two switches must stay aligned.
	 */
	class MyPageAdapter extends FragmentPagerAdapter {

		public MyPageAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int i) {
			MyPageOrderStatusFragment fragment = null;
			switch (i) {
			case 0:
				fragment = new MyPageOrderStatusFragment(7);
				break;
			case 1:
				fragment = new MyPageOrderStatusFragment(11);
				break;
			case 2:
				fragment = new MyPageOrderStatusFragment(9);
				break;
			default:
				break;
			}

			return fragment;
		}

		@Override
		public int getCount() {
			return 3;
		}

			@Override
			public CharSequence getPageTitle(int position) {
					String title = getString(R.string.sp_word_unknown);
					switch (position) {
					case 0:
						title = getString(R.string.sp_word_cancel_buy);
						break;
					case 1:
						title = getString(R.string.sp_word_exchange);
						break;
					case 2:
						title = getString(R.string.sp_word_return);
						break;
					default:
						break;
					}
					return title;
				}
		}
}
