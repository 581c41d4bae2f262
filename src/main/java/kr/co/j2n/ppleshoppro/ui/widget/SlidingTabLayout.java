/*
 * Builds one tab per adapter page inside a horizontally scrolling TabStrip and keeps the tabs, the
 * indicator and the scroll position in step with a ViewPager. setViewPager clears the strip,
 * registers a PageListener and fills the strip. From then on, pager scrolling moves the indicator
 * and the scroll position, page selection updates each tab's selected state, and a tap on a tab
 * sets the pager's current item. setCustomTabView and setDistributeEvenly only affect tabs built
 * by a later setViewPager call, because populateTabStrip reads them only then.
 */
package kr.co.j2n.ppleshoppro.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A strip of tabs over a ViewPager: one tab per page showing its page title, an indicator under
 * the selected tab, a tap on a tab selects its page, and the strip follows page changes.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    private final TabStrip mTabStrip;
    private ViewPager mViewPager;
    /**
     * Zero means the built-in TextView tab; any other value is a layout inflated for each tab.
     */
    private int mTabViewLayoutId;
    private int mTabViewTextViewId;
    private boolean mDistributeEvenly;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setHorizontalScrollBarEnabled(false);
        // Stretches a strip narrower than this view to its full width, which lets evenly
        // distributed tabs share the whole width.
        setFillViewport(true);

        mTabStrip = new TabStrip(context);
        addView(mTabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    public void setSelectedIndicatorColors(int... colors) {
        // Tabs take these colors in turn by index; a null or empty array makes onDraw skip the
        // indicator.
        mTabStrip.colors = colors;
        mTabStrip.invalidate();
    }

    public void setCustomTabView(int layoutResId, int textViewId) {
        mTabViewLayoutId = layoutResId;
        // textViewId must name a TextView inside layoutResId, because populateTabStrip casts the
        // view it finds there and sets the title on it.
        mTabViewTextViewId = textViewId;
    }

    public void setDistributeEvenly(boolean distributeEvenly) {
        mDistributeEvenly = distributeEvenly;
    }

    public void setViewPager(ViewPager viewPager) {
        // Old tabs go first, so a repeated call rebuilds the strip; a null pager leaves it empty.
        mTabStrip.removeAllViews();
        mViewPager = viewPager;
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(new PageListener());
            populateTabStrip();
        }
    }

    private void populateTabStrip() {
        PagerAdapter adapter = mViewPager.getAdapter();
        // A pager with no adapter yet gets no tabs.
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            View tabView;
            TextView title;
            if (mTabViewLayoutId != 0) {
                tabView = LayoutInflater.from(getContext()).inflate(mTabViewLayoutId, mTabStrip, false);
                title = (TextView) tabView.findViewById(mTabViewTextViewId);
            } else {
                title = new TextView(getContext());
                title.setGravity(Gravity.CENTER);
                // Padding of 12dp in pixels, e.g. 24px at density 2.0.
                int pad = (int) (12 * getResources().getDisplayMetrics().density);
                title.setPadding(pad, pad, pad, pad);
                tabView = title;
            }

            // Keeps the LinearLayout params an inflated layout already carries; otherwise the tab
            // is as wide as its content and as tall as the strip.
            LinearLayout.LayoutParams lp = tabView.getLayoutParams() instanceof LinearLayout.LayoutParams
                    ? (LinearLayout.LayoutParams) tabView.getLayoutParams()
                    : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            if (mDistributeEvenly) {
                // Width 0 with weight 1 on every tab splits the strip equally, e.g. 4 tabs get a
                // quarter each.
                lp.width = 0;
                lp.weight = 1;
            }

            title.setText(adapter.getPageTitle(i));
            tabView.setOnClickListener(new TabClickListener());
            tabView.setSelected(i == mViewPager.getCurrentItem());
            mTabStrip.addView(tabView, lp);
        }
        // Places the indicator under the current page before any page event arrives.
        mTabStrip.onViewPagerPageChanged(mViewPager.getCurrentItem(), 0f);
    }

    private void scrollToTab(int tabIndex, int positionOffset) {
        View selectedChild = mTabStrip.getChildAt(tabIndex);
        if (selectedChild != null) {
            // Brings the tab's left edge, plus the offset, to the left of the view;
            // HorizontalScrollView clamps values past either end.
            scrollTo(selectedChild.getLeft() + positionOffset, 0);
        }
    }

    private class PageListener implements ViewPager.OnPageChangeListener {
        private int mScrollState;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Ignores positions with no tab, e.g. when the adapter grew after the tabs were built.
            if (position < 0 || position >= mTabStrip.getChildCount()) {
                return;
            }
            mTabStrip.onViewPagerPageChanged(position, positionOffset);
            // The scroll follows the drag in pixels: offset 0.5 on a 200px tab scrolls 100px past
            // its left edge.
            scrollToTab(position, (int) (positionOffset * mTabStrip.getChildAt(position).getWidth()));
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Remembered so onPageSelected can tell a drag or settle in progress from a page
            // change made while idle.
            mScrollState = state;
        }

        @Override
        public void onPageSelected(int position) {
            // While the pager is dragging or settling, onPageScrolled already moves the indicator;
            // only an idle change needs the jump here.
            if (mScrollState == ViewPager.SCROLL_STATE_IDLE) {
                mTabStrip.onViewPagerPageChanged(position, 0f);
                scrollToTab(position, 0);
            }
            for (int i = 0; i < mTabStrip.getChildCount(); i++) {
                mTabStrip.getChildAt(i).setSelected(i == position);
            }
        }
    }

    private class TabClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            for (int i = 0; i < mTabStrip.getChildCount(); i++) {
                // Matches the tapped view by identity to find its index, which is also its page
                // index.
                if (v == mTabStrip.getChildAt(i)) {
                    mViewPager.setCurrentItem(i);
                    return;
                }
            }
        }
    }

    /**
     * The row of tabs; draws the selected tab's indicator along its bottom edge.
     */
    private static class TabStrip extends LinearLayout {
        /**
         * One color by default, so every tab gets the same indicator.
         */
        int[] colors = {0xFFFC4C4C};
        private int selectedPosition;
        private float selectionOffset;
        private final Paint paint = new Paint();
        private final int thickness;

        TabStrip(Context context) {
            super(context);
            // Without this, LinearLayout skips onDraw and the indicator never appears.
            setWillNotDraw(false);
            // Indicator height of 3dp in pixels.
            thickness = (int) (3 * getResources().getDisplayMetrics().density);
        }

        void onViewPagerPageChanged(int position, float positionOffset) {
            selectedPosition = position;
            selectionOffset = positionOffset;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // Draws nothing while there are no tabs, when the selected index is past the last tab,
            // or when there is no color.
            if (getChildCount() == 0 || selectedPosition >= getChildCount() || colors == null || colors.length == 0) {
                return;
            }
            View tab = getChildAt(selectedPosition);
            int left = tab.getLeft();
            int right = tab.getRight();
            // slide the indicator towards the next tab while the pager scrolls
            if (selectionOffset > 0f && selectedPosition < getChildCount() - 1) {
                View next = getChildAt(selectedPosition + 1);
                // Linear blend of the two tabs' edges, e.g. offset 0.25, left 0 and next left 200
                // give left 50.
                left = (int) (selectionOffset * next.getLeft() + (1f - selectionOffset) * left);
                right = (int) (selectionOffset * next.getRight() + (1f - selectionOffset) * right);
            }
            // Colors cycle: with two colors, tab 3 uses colors[1].
            paint.setColor(colors[selectedPosition % colors.length]);
            // A band `thickness` pixels tall along the strip's bottom edge.
            canvas.drawRect(left, getHeight() - thickness, right, getHeight(), paint);
        }
    }
}
