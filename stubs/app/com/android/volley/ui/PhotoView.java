// A small stand-in for the Volley fork's PhotoView: an ImageView for a full-size photo that can
// fill the screen and be zoomed with two fingers.
package com.android.volley.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

public class PhotoView extends ImageView {
    private static final float MAX_SCALE = 3f;

    private ScaleGestureDetector mScaleDetector;

    public PhotoView(Context context) {
        super(context);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Full screen shows the whole photo; otherwise it fills the view. The change is not animated. */
    public void setFullScreen(boolean fullScreen, boolean animate) {
        setScaleType(fullScreen ? ScaleType.FIT_CENTER : ScaleType.CENTER_CROP);
    }

    /** Turns pinch zoom (1x .. 3x) on or off; off resets the zoom. */
    public void enableImageTransforms(boolean enable) {
        if (!enable) {
            mScaleDetector = null;
            setScaleX(1f);
            setScaleY(1f);
            return;
        }
        mScaleDetector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = Math.max(1f, Math.min(getScaleX() * detector.getScaleFactor(), MAX_SCALE));
                setScaleX(scale);
                setScaleY(scale);
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mScaleDetector != null) {
            mScaleDetector.onTouchEvent(event);
            if (mScaleDetector.isInProgress()) {
                return true;
            }
        }
        return super.onTouchEvent(event);
    }
}
