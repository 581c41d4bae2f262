/*
 * Presents account recovery as two swipeable tabs, one to find the id and one to find the
 * password. It reuses the my-page layout, hides that layout's login area and shows its content
 * area. A FragmentPagerAdapter supplies both fragments and their titles, and SlidingTabLayout
 * draws the tabs from the pager it is given. The action bar's chat title acts as the back button.
 */
package kr.co.j2n.ppleshoppro.ui;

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
import kr.co.j2n.ppleshoppro.ui.fragment.BaseFragment;
import kr.co.j2n.ppleshoppro.ui.fragment.MemberForgetIdFragment;
import kr.co.j2n.ppleshoppro.ui.fragment.MemberForgetPasswordFragment;
import kr.co.j2n.ppleshoppro.ui.widget.SlidingTabLayout;

public class MemberForgetActivity extends BaseActivity implements View.OnClickListener {

	private MyPageAdapter adapter;
	private ViewPager pager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sp_activity_mypage);

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setDisplayShowHomeEnabled(false);

		View v = getLayoutInflater().inflate(R.layout.sp_actionbar_title, new LinearLayout(this), false);
		((TextView) v.findViewById(R.id.actionbar_title_txt)).setText(R.string.sp_word_find_idpass);
		actionBar.setCustomView(v);
		v.findViewById(R.id.actionbar_chat_title).setOnClickListener(this);

		((LinearLayout) findViewById(R.id.mypage_main_login_wrap)).setVisibility(View.GONE);

		View mypage_main_content_wrap = findViewById(R.id.mypage_main_content_wrap);

		mypage_main_content_wrap.setVisibility(View.VISIBLE);

		final SlidingTabLayout slidingTabLayout = (SlidingTabLayout) findViewById(R.id.mypage_tab);
		slidingTabLayout.setSelectedIndicatorColors(getResources().getColor(R.color.sp_color_fc4c4c));
		slidingTabLayout.setCustomTabView(R.layout.sp_item_shop_custom_tab, R.id.item_shop_tab_title);
		slidingTabLayout.setDistributeEvenly(true);

		adapter = new MyPageAdapter(getSupportFragmentManager());

		pager = (ViewPager) findViewById(R.id.mypage_pager);
		pager.setAdapter(adapter);
		// The adapter is set before the pager is handed to the tab layout.
		slidingTabLayout.setViewPager(pager);

		// Converts 4dp to pixels for the device density; at density 2.0 that gives 8, and the int
		// cast drops any fraction.
		int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
		pager.setPageMargin(pageMargin);
	}

	class MyPageAdapter extends FragmentPagerAdapter {
		public MyPageAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Any position other than 0 or 1 returns null; getCount of 2 keeps the pager within
			// those two pages.
			BaseFragment frag = null;
			switch (position) {
				case 0:
					frag = new MemberForgetIdFragment();
					break;
				case 1:
					frag = new MemberForgetPasswordFragment();
					break;
			}
			return frag;
		}

		@Override
		public int getCount() {
			// Must match the cases handled in getItem and getPageTitle.
			return 2;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			String title;
			switch (position) {
				case 0:
					title = getString(R.string.sp_word_find_id);
					break;
				case 1:
					title = getString(R.string.sp_word_find_pass);
					break;
				default:
					// Falls back to the unknown word for any position outside the two pages.
					title = getString(R.string.sp_word_unknown);
					break;
			}
			return title;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.actionbar_chat_title:
				overridePendingTransition(R.anim.fade_in_compat, R.anim.fade_out);
				super.onBackPressed();
				break;
		}
	}

}
