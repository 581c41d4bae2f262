/*
 * Shows a network-loaded image and, while the user touches it, paints a circular lens holding a
 * threefold enlargement of the bitmap near the finger. Touch events store the point and post a
 * message to a handler that invalidates the view. onDraw then clips a circle around that point and
 * draws the bitmap through a scale matrix. init runs from onLayout and from setImageBitmap and
 * captures the bitmap once one is shown. The lens is drawn only after that, and only while a point
 * is held.
 */
package kr.co.j2n.ppleshoppro.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.android.volley.ui.NetworkImageView;

import kr.co.j2n.ppleshoppro.utils.Log;

// 이미지 돋보기 뷰
public class MagnifierView extends NetworkImageView {
    public static final String TAG = "MagnifierView";

    /**
     * Lens radius in pixels, so the clip circle is 600 pixels across.
     */
    private static final int RADIUS = 300;
    /**
     * Zoom factor set on the matrix in init and used again in the lens offset.
     */
    private static final int FACTOR = 3;

    private Bitmap mBitmap;
    private Bitmap mMagnifierBitmap;
    private Matrix matrix = new Matrix();
    private Paint mPaint = new Paint();

    /**
     * -1 on both axes means no finger is down, which hides the lens.
     */
    private float mPointX = -1;
    private float mPointY = -1;
    /**
     * The first onDraw paints only the image; the lens can appear from the second pass on.
     */
    private boolean isFirstDraw = true;

    /**
     * Bound to the looper of the thread that builds the view; message -1 triggers a redraw and any
     * other code is ignored.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case -1:
                    postInvalidate();
                    break;
            }
        }
    };
    private boolean isInit = false;

    public MagnifierView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setScaleType(ImageView.ScaleType.CENTER_CROP);
    }

    public MagnifierView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MagnifierView(Context context) {
        this(context, null);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
                            int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Keeps retrying on each layout until init finds a bitmap.
        if (!isInit) {
            init();
        }
    }

    public void init() {
        // No bitmap yet (the network image has not loaded, or the default is not a bitmap):
        // init runs again at the next layout or setImageBitmap.
        if (!(getDrawable() instanceof BitmapDrawable)) {
            return;
        }
        Bitmap bImage = ((BitmapDrawable) getDrawable()).getBitmap();
        mPaint.setAntiAlias(true);
        mBitmap = bImage;
        // The matrix only scales, so bitmap pixel (bx, by) lands at (3bx, 3by) before the canvas
        // offsets, independent of the CENTER_CROP placement of the image underneath.
        matrix.setScale(FACTOR, FACTOR);
        isInit = true;
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        // Clearing the flag makes init re-read the drawable, so the lens shows the new bitmap.
        isInit = false;
        init();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isFirstDraw) {
            isFirstDraw = false;
        } else {
            drawMagnifierPart(canvas);
            Rect r = new Rect();
            r.set(0, 0, getWidth(), getHeight());
            canvas.clipRect(r);
        }
    }

    private void drawMagnifierPart(Canvas canvas) {
        if (mPointX != -1 && mPointY != -1 && mBitmap != null) {
            Path path = new Path();
            path.addCircle(RADIUS, RADIUS, RADIUS, Path.Direction.CW);
            // Moves the origin so the circle at (300, 300) is centred on the finger. Trace a touch
            // at (100, 200): this translate is (-200, -100) and the next is (1000 - 300, 1800 -
            // 600) = (700, 1200), so the scaled bitmap's origin ends at (500, 1100) in view
            // coordinates.
            canvas.translate(mPointX - RADIUS, mPointY - RADIUS);
            // Clipping before the second translate fixes the circle in place while the bitmap is
            // shifted under it.
            canvas.clipPath(path);
            canvas.translate(RADIUS * 3 + 100 - mPointX * FACTOR, RADIUS * 6 - mPointY
                    * FACTOR);
            canvas.drawBitmap(mBitmap, matrix, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // DOWN and MOVE track the finger and UP and CANCEL clear it; each case sends -1, so the
        // lens follows the finger or disappears.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                Log.e("MagnifierView", "action move");
                mPointX = event.getX();
                mPointY = event.getY();
                mHandler.sendEmptyMessage(-1);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mPointX = -1;
                mPointY = -1;
                mHandler.sendEmptyMessage(-1);
                break;
        }
        // Consuming every event keeps the rest of the gesture, MOVE through UP, coming to this
        // view.
        return true;
    }
}
