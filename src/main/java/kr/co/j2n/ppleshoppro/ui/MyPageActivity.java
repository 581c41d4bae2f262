/*
 * Shows a three-tab "my page" (my info, recent goods, wish list) in a ViewPager linked to a
 * SlidingTabLayout. onResume switches between a login prompt and the tab content, based on
 * ShopProApplication.isLogged(). The action bar's right button toggles the wish tab's edit mode
 * and calls the fragment's delete when leaving it. For that button to work, the adapter keeps
 * wish_fragment pointing at the fragment in position 2, whether the pager creates it or restores
 * it.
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
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import kr.co.j2n.ppleshoppro.R;
import kr.co.j2n.ppleshoppro.ShopProApplication;
import kr.co.j2n.ppleshoppro.ui.fragment.BaseFragment;
import kr.co.j2n.ppleshoppro.ui.fragment.MyPageMyinfoFragment;
import kr.co.j2n.ppleshoppro.ui.fragment.MyPageRecentFragment;
import kr.co.j2n.ppleshoppro.ui.fragment.MyPageWishFragment;
import kr.co.j2n.ppleshoppro.ui.widget.SlidingTabLayout;

/**
 * 마이페이지
 */
public class MyPageActivity extends BaseActivity implements View.OnClickListener {

    //ContentsViewPager
    private MyPageAdapter adapter;
    private ViewPager pager;

	// fragment edit mode 변경 interface
	public interface WishFragmentEditMode {
		/**
		 * Single-method contract for switching a fragment in and out of edit mode.
		 */
		void setEdit();
	}

	/**
	 * Null until the adapter creates or restores position 2; with ViewPager's default offscreen
	 * limit of one page, that happens only once the pager shows the recent or wish tab, and until
	 * then the right button does nothing.
	 */
	private MyPageWishFragment wish_fragment;
	private TextView right_btn;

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
        TextView title = (TextView) v.findViewById(R.id.actionbar_title_txt);
        title.setText(R.string.sp_word_mypage);
        actionBar.setCustomView(v);
        View chat = v.findViewById(R.id.actionbar_chat_title);
        chat.setOnClickListener(this);

        //Tab Layout
        SlidingTabLayout slidingTabLayout = (SlidingTabLayout)findViewById(R.id.mypage_tab);
        slidingTabLayout.setSelectedIndicatorColors(getResources().getColor(R.color.sp_color_fc4c4c));
        slidingTabLayout.setCustomTabView(R.layout.sp_item_shop_custom_tab, R.id.item_shop_tab_title);
        slidingTabLayout.setDistributeEvenly(true);

        /** ViewPager setting **/
        adapter = new MyPageAdapter(getSupportFragmentManager());

        pager = (ViewPager)findViewById(R.id.mypage_pager);
        pager.setAdapter(adapter);
        // 페이지 사이 margin 4dp
        final int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4,
                getResources().getDisplayMetrics());
        pager.setPageMargin(pageMargin);

        //Mapping ViewPager to SlidingTabLayout
        slidingTabLayout.setViewPager(pager);

	    // edit mode 변경 버튼
	    right_btn = (TextView) v.findViewById(R.id.actionbar_right_btn);
	    right_btn.setText(R.string.sp_word_edit);
	    right_btn.setOnClickListener(this);

        //로그인 버튼
        TextView login_txt = (TextView) findViewById(R.id.login_mini_member_login_txt);
        // Forces the login label text to black.
        login_txt.setTextColor(Color.parseColor("#000000"));

        View login_btn = findViewById(R.id.login_mini_member_login_btn);
        login_btn.setOnClickListener(this);

        //회원가입 버튼
        View join_btn = findViewById(R.id.login_mini_member_join_btn);
        join_btn.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, so returning from LoginActivity after signing in swaps the
        // prompt for the tab content.
        final View mypage_main_login_wrap = findViewById(R.id.mypage_main_login_wrap);
        final View mypage_main_content_wrap = findViewById(R.id.mypage_main_content_wrap);
        if (ShopProApplication.isLogged()) {
            mypage_main_login_wrap.setVisibility(View.GONE);
            mypage_main_content_wrap.setVisibility(View.VISIBLE);
        } else {
            mypage_main_login_wrap.setVisibility(View.VISIBLE);
            mypage_main_content_wrap.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        Intent i = null;
        switch (v.getId()) {
            case R.id.actionbar_chat_title:
                overridePendingTransition(R.anim.fade_in_compat, R.anim.fade_out);
                onBackPressed();
                break;

	        case R.id.actionbar_right_btn:
		        if (wish_fragment != null) {
			        // When edit mode is on, the delete call runs before the toggle; the label then
			        // follows the new state, showing "complete" while editing and "edit"
			        // otherwise.
			        if (wish_fragment.getEdit()) wish_fragment.delete_wish_call();
			        wish_fragment.setEdit();
			        if (wish_fragment.getEdit()) {
				        right_btn.setText(R.string.sp_word_complete);
			        } else {
				        right_btn.setText(R.string.sp_word_edit);
			        }
		        }
		        break;

            case R.id.login_mini_member_login_btn:
                i = new Intent(this, LoginActivity.class);
                // CLEAR_TOP with SINGLE_TOP reuses a LoginActivity already in the task instead of
                // stacking a new one.
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(i);
                break;

            case R.id.login_mini_member_join_btn:
                i = new Intent(this, MemberJoinStep1Activity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(i);
                break;
        }
    }

    class MyPageAdapter extends FragmentPagerAdapter {
        public MyPageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            // FragmentPagerAdapter calls this only when its FragmentManager holds no fragment for
            // the position yet.
            BaseFragment fragment = null;
            switch (i) {
                case 0:
                    fragment = new MyPageMyinfoFragment();
                    break;
                case 1:
                    fragment = new MyPageRecentFragment();
                    break;
		        case 2:
			        // The reference is kept so that the action bar button can reach the wish
			        // fragment directly.
			        wish_fragment = new MyPageWishFragment();
                    fragment = wish_fragment;
			        break;

            }
            // Positions outside 0 to 2 would return null, but getCount keeps the pager within that
            // range.
            return fragment;
        }

        // 복원된 fragment 는 getItem 을 거치지 않으므로 여기서 wish_fragment 를 잡는다.
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object fragment = super.instantiateItem(container, position);
            // Position 2 always holds the fragment created by getItem, so the cast holds for both
            // new and restored pages.
            if (position == 2) wish_fragment = (MyPageWishFragment) fragment;
            return fragment;
        }

        @Override
        public int getCount() {
            // Must match the cases handled in getItem and getPageTitle.
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            String title = null;
            switch (position) {
                case 0:
                    title = getString(R.string.sp_word_myinfo);
                    break;
                case 1:
                    title = getString(R.string.sp_word_recent_goods);
                    break;
                case 2:
                    title = getString(R.string.sp_word_wish);
                    break;
                default:
                    // Fallback title for any position beyond the three defined tabs.
                    title = getString(R.string.sp_word_unknown);
            }

            return title;
        }

    }
}
