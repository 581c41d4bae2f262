/*
 * Checks that a product tapped in the home list opens a detail screen that pages through the
 * list's products sideways and through each product's images vertically, and that leaving saves
 * the product then shown into the drawer's recent strip. The screen size is fixed so views get
 * real widths and heights, and swipe turns those sizes into touch sequences.
 */
package kr.co.j2n.ppleshoppro;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import kr.co.j2n.ppleshoppro.ui.MainViewActivity;
import kr.co.j2n.ppleshoppro.ui.ProductDetailActivity;
import kr.co.j2n.ppleshoppro.ui.widget.HorizontalListView;

import static kr.co.j2n.ppleshoppro.MainViewTest.drawn;
import static kr.co.j2n.ppleshoppro.MainViewTest.goods;
import static kr.co.j2n.ppleshoppro.MainViewTest.home;
import static kr.co.j2n.ppleshoppro.MainViewTest.openDrawer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A fixed 360 by 640 dp screen gives the pagers real sizes to compute swipe coordinates from.
 */
@Config(qualifiers = "w360dp-h640dp")
public class ProductDetailTest extends AppTest {

    @Test
    public void tappedProductSwipesPagesItsImagesAndIsKeptAsRecent() {
        MainViewActivity main = home();
        waitFor(() -> goods(main).size() == 6);
        ((ListView) main.findViewById(R.id.list_view)).getChildAt(0).performClick();
        // The detail screen is built through a controller so the test can run its pause, stop and
        // destroy steps later.
        ActivityController<ProductDetailActivity> controller =
                Robolectric.buildActivity(ProductDetailActivity.class, started(main)).setup();
        ProductDetailActivity detail = controller.get();
        waitFor(() -> text(detail, R.id.detail_product_name).equals("베이직 반팔 티셔츠"));
        // the list price is struck through beside the sale price
        assertEquals("19,000원", text(detail, R.id.detail_product_price));
        ViewPager products = detail.findViewById(R.id.detail_horizontal_view_pager);
        // The pager holds one page for each of the 6 goods in the list.
        assertEquals(6, products.getAdapter().getCount());

        // a swipe to the left shows the next product of the list
        drawn(detail, () -> products.getChildCount() > 0);
        int w = products.getWidth(), h = products.getHeight();
        // Dragging from 80% to 20% of the width moves the pager forward one page, to index 1.
        swipe(products, w * 0.8f, h / 2f, w * 0.2f, h / 2f);
        waitFor(() -> text(detail, R.id.detail_product_name).equals("데님 와이드 팬츠"));
        assertEquals(1, products.getCurrentItem());

        // its two images page upwards, the marks beside them following
        View page = detail.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.detail_horizontal_view_pager + ":1").getView();
        ViewPager images = page.findViewById(R.id.detail_view_pager);
        LinearLayout marks = page.findViewById(R.id.product_detail_carousel);
        assertEquals(2, images.getAdapter().getCount());
        assertTrue(marks.getChildAt(0).isSelected());
        drawn(detail, () -> images.getChildCount() > 0);
        // The image pager pages vertically, so the drag runs from 80% to 20% of its height.
        swipe(images, images.getWidth() / 2f, images.getHeight() * 0.8f, images.getWidth() / 2f, images.getHeight() * 0.2f);
        assertEquals(1, images.getCurrentItem());
        assertTrue(marks.getChildAt(1).isSelected() && !marks.getChildAt(0).isSelected());

        // leaving keeps the product on screen in recent goods: the drawer's recent strip shows it
        click(detail, R.id.detail_back_btn);
        assertTrue(detail.isFinishing());
        // The rest of the lifecycle is run by hand, since the controller does not move the
        // finishing activity to destroyed.
        controller.pause().stop().destroy();
        openDrawer(main);
        HorizontalListView recent = main.findViewById(R.id.HorizontalListView);
        drawn(main, () -> shows(recent, "데님 와이드 팬츠"));
        // Only the product on screen when leaving is kept; the first product, shown and then
        // swiped past, is not in the strip.
        assertFalse(shows(recent, "베이직 반팔 티셔츠"));
    }

    /** A finger drawn across v from (x0, y0) to (x1, y1). */
    static void swipe(View v, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        // Ten moves each cover a tenth of the path, 10 ms apart; i = 5 lands on the midpoint at t
        // + 50, and the finger lifts at t + 110.
        for (int i = 1; i <= 10; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x1, y1, 0));
        // Idling the main looper runs the scroll and page-change work the gesture posted, so
        // callers can assert on the new page right away.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
