package kr.co.j2n.ppleshoppro.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * A ScrollView that tells its listener when a scroll the user started reaches the bottom, so a
 * list inside it can load its next page.
 */
public class TouchSchoolScrollView extends ScrollView {

    public interface OnScrollEndedListener {
        void onScrollEnded();
    }

    private OnScrollEndedListener listener;
    // set on finger up, cleared once the bottom is reported
    private boolean touched = false;

    public TouchSchoolScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public TouchSchoolScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TouchSchoolScrollView(Context context) {
        super(context);
    }

    public void OnScrollEndedListener(OnScrollEndedListener listener) {
        this.listener = listener;
    }

    /**
     * Called on finger up: the scroll (or the fling that follows it) reports the bottom once.
     */
    public void setTouch() {
        touched = true;
        checkEnded();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        checkEnded();
    }

    private void checkEnded() {
        if (!touched || listener == null || getChildCount() == 0) {
            return;
        }
        View child = getChildAt(getChildCount() - 1);
        if (child.getBottom() + getPaddingBottom() <= getHeight() + getScrollY()) {
            touched = false;
            listener.onScrollEnded();
        }
    }
}
