/*
 * Exercises the main screen on a 360x640dp screen. home() enters through StartActivity, and the
 * tests cover the Best, New and Sale tabs, the drawer's two-level categories and links, the list,
 * flip pager and grid views, the wish and cart strips, a result returned from the detail screen,
 * and the back key. The helpers keep the order the screen needs: openDrawer() and drawerClosed()
 * draw frames while they wait so the drawer's slide advances, and pick() opens the view picker
 * before it chooses. tap() and back() idle the main looper so that posted work runs before the
 * next assertion. goods() reads the adapter, not the rows, so it also counts goods scrolled out of
 * view.
 */
package kr.co.j2n.ppleshoppro;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import kr.co.j2n.ppleshoppro.adapter.GoodsPagerAdapter;
import kr.co.j2n.ppleshoppro.adapter.GoodsStaggeredAdapter;
import kr.co.j2n.ppleshoppro.models.GoodsData;
import kr.co.j2n.ppleshoppro.ui.CartActivity;
import kr.co.j2n.ppleshoppro.ui.InformationActivity;
import kr.co.j2n.ppleshoppro.ui.LoginActivity;
import kr.co.j2n.ppleshoppro.ui.MainViewActivity;
import kr.co.j2n.ppleshoppro.ui.MemberJoinStep1Activity;
import kr.co.j2n.ppleshoppro.ui.MyPageActivity;
import kr.co.j2n.ppleshoppro.ui.ProductDetailActivity;
import kr.co.j2n.ppleshoppro.ui.SearchActivity;
import kr.co.j2n.ppleshoppro.ui.SettingActivity;
import kr.co.j2n.ppleshoppro.ui.StartActivity;
import kr.co.j2n.ppleshoppro.ui.dialog.CartDialog;
import kr.co.j2n.ppleshoppro.ui.widget.HorizontalListView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** On a phone-sized screen, where the drawer's category list has room for its rows. */
@Config(qualifiers = "w360dp-h640dp")
public class MainViewTest extends AppTest {

    /** The launcher's way in: StartActivity slides up and opens the main screen. */
    public static MainViewActivity home() {
        // open() starts the launcher screen, and next() returns the MainViewActivity it started.
        StartActivity start = open(StartActivity.class);
        MainViewActivity main = next(start, MainViewActivity.class);
        assertTrue(start.isFinishing());
        return main;
    }

    /** Names of the goods the home list holds. */
    static List<String> goods(MainViewActivity main) {
        ListView list = main.findViewById(R.id.list_view);
        List<String> names = new ArrayList<>();
        // Reads every adapter item, not only the rows on screen. Each item is cast to GoodsData,
        // so an item of any other type would throw ClassCastException.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((GoodsData) list.getAdapter().getItem(i)).getGOODS_NAME());
        }
        return names;
    }

    @Test
    public void startRefreshesAStoredSession() {
        login();
        // the refresh writes the server's login fields back
        ShopProApplication.setUserName("");
        home();
        assertTrue(ShopProApplication.isLogged());
        assertEquals("홍길동", ShopProApplication.getUserName());
    }

    @Test
    public void startClearsASessionTheServerRefuses() {
        login();
        // The server refuses this token, so the refresh at start must end the session.
        ShopProApplication.setAuthToken("expired");
        home();
        assertFalse(ShopProApplication.isLogged());
    }

    @Test
    public void homeTabsListBestNewAndSale() {
        MainViewActivity main = home();
        // The Best tab loads on its own at start; the wait lets its first load finish.
        waitFor(() -> goods(main).size() > 0);
        assertEquals(Arrays.asList("베이직 반팔 티셔츠", "데님 와이드 팬츠", "캔버스 에코백", "제주 감귤 3kg", "면 수건 5장 세트",
                "볶음 원두커피 1kg"), goods(main));
        assertTrue(shows(main, "베이직 반팔 티셔츠"));
        // the T-shirt sells at 15,000 against its list price of 19,000
        View row = ((ListView) main.findViewById(R.id.list_view)).getChildAt(0);
        assertTrue(shows(row, "22") && shows(row, "19,000원"));

        click(main, R.id.homeMenuNew);
        // Each tab loads asynchronously, so the wait is on the new tab's exact count (10). That
        // keeps the test from reading the previous tab's six goods.
        waitFor(() -> goods(main).size() == 10);
        assertEquals(Arrays.asList("아로마 캔들", "제주 감귤 3kg", "스트라이프 셔츠", "볶음 원두커피 1kg", "데님 와이드 팬츠",
                "베이직 반팔 티셔츠", "트레이닝 조거 팬츠", "면 수건 5장 세트", "도자기 머그컵", "가죽 카드지갑"), goods(main));
        assertTrue(main.findViewById(R.id.homeMenuNew).isSelected());

        click(main, R.id.homeMenuSale);
        waitFor(() -> goods(main).size() == 7);
        assertEquals(Arrays.asList("베이직 반팔 티셔츠", "도자기 머그컵", "스트라이프 셔츠", "가죽 카드지갑", "유기농 꿀 500g",
                "아로마 캔들", "볶음 원두커피 1kg"), goods(main));
        assertTrue(shows(main, "도자기 머그컵"));
    }

    @Test
    public void drawerCategoriesOpenTheSecondLevelAndListTheirGoods() {
        MainViewActivity main = home();
        openDrawer(main);
        ListView first = main.findViewById(R.id.categoryOnedepthList);
        // Four top-level categories once the category list has loaded.
        waitFor(() -> first.getAdapter().getCount() == 4);
        assertTrue(shows(first, "의류") && shows(first, "리빙"));

        // 의류 has 상의 and 하의: they open as the second level, headed by the whole category
        first.performItemClick(first.getChildAt(0), 0, 0);
        ExpandableListView second = main.findViewById(R.id.category_two_depth_list);
        // settle() lets the swap from the first level to the second finish before the visibility
        // checks.
        settle();
        assertTrue(second.isShown() && !first.isShown());
        assertEquals("의류", text(main, R.id.drawerCategory2DepthName));
        assertTrue(shows(second, "전체보기") && shows(second, "상의") && shows(second, "하의"));
        // Child 0 is the whole-category row. tap() dispatches a touch at (1,1) inside it.
        tap(second.getChildAt(0));
        waitFor(() -> goods(main).equals(Arrays.asList("베이직 반팔 티셔츠", "데님 와이드 팬츠", "스트라이프 셔츠", "트레이닝 조거 팬츠")));
        assertEquals("의류", text(main, R.id.categoryName));
        // The tab strip is hidden while a category's goods are listed.
        assertFalse(main.findViewById(R.id.homeMenuWrap).isShown());
        drawerClosed(main);

        openDrawer(main);
        tap(second.getChildAt(1));
        waitFor(() -> goods(main).equals(Arrays.asList("베이직 반팔 티셔츠", "스트라이프 셔츠")));
        assertEquals("상의", text(main, R.id.categoryName));
        drawerClosed(main);

        // back to the first level: a category without subcategories lists its goods at once
        openDrawer(main);
        // The second level's top row returns to the first level.
        click(main, R.id.main_menu_category_2depth_top);
        assertTrue(first.isShown());
        // Position 1 is a category without subcategories, so the click lists its goods at once.
        first.performItemClick(first.getChildAt(1), 1, 1);
        waitFor(() -> goods(main).equals(Arrays.asList("캔버스 에코백", "가죽 카드지갑")));
        assertEquals("잡화", text(main, R.id.categoryName));
        drawerClosed(main);

        // home leaves the category for the current tab
        openDrawer(main);
        click(main, R.id.drawerMenuHomeParent);
        // Six goods again: the Best tab, which is still the current tab.
        waitFor(() -> goods(main).size() == 6);
        assertTrue(main.findViewById(R.id.homeMenuWrap).isShown());
        assertFalse(main.findViewById(R.id.categoryName).isShown());
    }

    @Test
    public void listIconSwitchesListFlipPagerAndGrid() {
        MainViewActivity main = home();
        waitFor(() -> goods(main).size() == 6);
        View list = main.findViewById(R.id.list_view);
        ViewPager pager = main.findViewById(R.id.main_pager);
        RecyclerView grid = main.findViewById(R.id.goods_list_recycler_view);

        pick(main, R.id.list_select_flip);
        assertTrue(pager.isShown() && !list.isShown() && !grid.isShown());
        assertEquals(6, pager.getAdapter().getCount());
        assertTrue(shows(pager, "베이직 반팔 티셔츠"));
        // pages already drawn are rebuilt for swapped goods
        ((GoodsPagerAdapter) pager.getAdapter()).swapAll(new ArrayList<>(Arrays.asList(plain("무료 샘플"))));
        // The wait passes only once the pages already drawn no longer show the old first product.
        waitFor(() -> shows(pager, "무료 샘플") && !shows(pager, "베이직 반팔 티셔츠"));

        pick(main, R.id.list_select_vertical);
        assertTrue(grid.isShown() && !pager.isShown() && !list.isShown());
        // the logo, then every product in order; a cell opens its own product
        assertEquals(7, grid.getAdapter().getItemCount());
        // Grid child 0 is the logo, so children 1 and 2 are the first two goods.
        assertTrue(shows(grid.getChildAt(1), "베이직 반팔 티셔츠") && shows(grid.getChildAt(2), "데님 와이드 팬츠"));
        grid.getChildAt(1).performClick();
        Intent open = started(main);
        // The click passes the whole list and a position; indexing the list by that position gives
        // the goods opened. The default of -1 makes a missing extra throw
        // IndexOutOfBoundsException.
        GoodsData opened = open.<GoodsData>getParcelableArrayListExtra("goods_list").get(open.getIntExtra("position", -1));
        assertEquals("베이직 반팔 티셔츠", opened.getGOODS_NAME());

        // a tab loaded while the grid shows fills the grid
        click(main, R.id.homeMenuSale);
        // 8 items: the logo plus the Sale tab's 7 goods.
        waitFor(() -> grid.getAdapter().getItemCount() == 8);
        // a cell recycled for goods without price or images drops the last one's price and image,
        // and shows a price again for the next priced goods
        RecyclerView.ViewHolder cell = grid.findViewHolderForAdapterPosition(1);
        ImageView img = cell.itemView.findViewById(R.id.pinterestProductImg);
        View price = cell.itemView.findViewById(R.id.pinterestProductPrice);
        // Waits until an image has loaded into this cell, so the null drawable after rebinding
        // shows that the bind cleared it.
        waitFor(() -> img.getDrawable() instanceof BitmapDrawable);
        ((GoodsStaggeredAdapter) grid.getAdapter()).add(plain("무료 샘플"));
        // After add(), positions 0 to 7 hold the logo and the 7 sale goods, so position 8 is the
        // plain goods. Binding the same holder to it reuses the cell as recycling would.
        grid.getAdapter().bindViewHolder(cell, 8);
        assertTrue(img.getDrawable() == null && price.getVisibility() == View.GONE);
        // Position 1 is a priced sale item, so the price must become visible again.
        grid.getAdapter().bindViewHolder(cell, 1);
        assertEquals(View.VISIBLE, price.getVisibility());

        pick(main, R.id.list_select_horizontal);
        assertTrue(list.isShown() && !grid.isShown());
        // The list now holds the Sale tab's 7 goods.
        assertEquals(7, goods(main).size());
        assertTrue(shows(list, "도자기 머그컵"));
    }

    /** Goods with no price and no images. */
    static GoodsData plain(String name) {
        // A sell price of "0" and an empty display-expiry field; no image fields are set.
        GoodsData goods = new GoodsData();
        goods.setGOODS_NAME(name);
        goods.setGOODS_PRICE_SELL("0");
        goods.setGOODS_DT_EXPIRE_DISPLAY("");
        return goods;
    }

    @Test
    public void drawerLinksOpenTheirScreens() {
        MainViewActivity main = home();
        openDrawer(main);
        // Each opens() clicks the link and checks only the component of the last started intent.
        // The activity is not launched, so the main screen stays in front for the next link.
        opens(main, R.id.drawerInfo, InformationActivity.class);
        opens(main, R.id.drawerMenuCartParent, CartActivity.class);
        opens(main, R.id.drawerMenuMyPageParent, MyPageActivity.class);
        opens(main, R.id.drawerMenuMoreParent, SettingActivity.class);
        opens(main, R.id.drawerSearchIcon, SearchActivity.class);
        // logged out, the wish and cart strips offer login and join instead
        click(main, R.id.bottom_menu_wish_product_list);
        // Logged out, the strip area shows the mini login panel in place of the goods strip.
        assertTrue(main.findViewById(R.id.main_menu_bottom_login_mini).isShown());
        assertFalse(main.findViewById(R.id.HorizontalListView).isShown());
        opens(main, R.id.login_mini2_member_login_btn, LoginActivity.class);
        click(main, R.id.bottom_menu_cart_product_list);
        opens(main, R.id.login_mini2_member_join_btn, MemberJoinStep1Activity.class);
    }

    @Test
    public void drawerStripsShowWishedAndCartGoodsAndOpenThem() {
        login();
        MainViewActivity main = home();
        waitFor(() -> goods(main).size() == 6);
        // Row 1 of the Best list is the second goods, which the next wait checks by name.
        ProductDetailActivity detail = tapProduct(main, 1);
        waitFor(() -> text(detail, R.id.detail_product_name).equals("데님 와이드 팬츠"));
        click(detail, R.id.detail_product_wish_btn);
        click(detail, R.id.detail_product_cart_btn);
        // Only the started intent is checked; the cart dialog activity itself is not run.
        assertEquals(CartDialog.class.getName(), started(detail).getComponent().getClassName());
        CartTest.addToCart("12", "1");

        openDrawer(main);
        HorizontalListView strip = main.findViewById(R.id.HorizontalListView);
        click(main, R.id.bottom_menu_wish_product_list);
        waitFor(() -> shows(strip, "데님 와이드 팬츠"));
        click(main, R.id.bottom_menu_cart_product_list);
        waitFor(() -> shows(strip, "데님 와이드 팬츠"));
        // the coffee sells at 24,000 against 30,000
        assertTrue(shows(strip, "20%"));
        assertTrue(main.findViewById(R.id.bottom_menu_cart_product_list).isSelected());
        // a cart row carries only the goods number: the detail screen loads the rest
        for (int i = 0; i < strip.getChildCount(); i++) {
            // Searches the strip's children for the row with this name and taps its centre, so the
            // row clicked does not depend on its order in the strip.
            if (shows(strip.getChildAt(i), "데님 와이드 팬츠")) {
                tap(strip, strip.getChildAt(i));
                break;
            }
        }
        ProductDetailActivity fromCart = next(main, ProductDetailActivity.class);
        waitFor(() -> text(fromCart, R.id.detail_product_name).equals("데님 와이드 팬츠"));
    }

    /** Back from a detail screen that sent its list: the list shows it, and the flip pager still has every product. */
    @Test
    public void aReturnedDetailListRefillsTheListAndKeepsThePager() {
        MainViewActivity main = home();
        waitFor(() -> goods(main).size() == 6);
        ListView list = main.findViewById(R.id.list_view);
        list.getChildAt(0).findViewById(R.id.main_item_list_wrap).performClick();
        Intent open = started(main);
        // The detail screen is opened from the intent the row's click started, passed first
        // through ProductActionsTest.parcel.
        ProductDetailActivity detail = open(ProductDetailActivity.class, ProductActionsTest.parcel(open));
        // The option button is shown once the detail screen has loaded its goods.
        waitFor(() -> detail.findViewById(R.id.detail_product_option_btn).isShown());
        click(detail, R.id.detail_product_wish_btn);
        // Delivers the detail screen's result intent to the main screen as the result of the
        // request the row's click made.
        shadowOf(main).receiveResult(open, Activity.RESULT_OK, ProductActionsTest.parcel(shadowOf(detail).getResultIntent()));
        settle();
        // The first goods in the list now carries the one option that came back in the result.
        assertEquals(1, ((GoodsData) list.getAdapter().getItem(0)).getOptions().size());

        pick(main, R.id.list_select_flip);
        // The returned list refilled only the list view: the pager still has all six goods.
        assertEquals(6, ((ViewPager) main.findViewById(R.id.main_pager)).getAdapter().getCount());
    }

    @Test
    public void backClosesTheDrawerThenTwoBacksExit() {
        MainViewActivity main = home();
        openDrawer(main);
        back(main);
        drawerClosed(main);
        assertFalse(main.isFinishing());

        back(main);
        // The first back press only shows the exit toast.
        assertEquals(main.getString(R.string.sp_msg_finish), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // the second back must come within two seconds
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        // 2,500 ms is past the two-second window, so this back counts as a first press again: it
        // toasts and does not finish. The fourth press falls inside the window and finishes.
        back(main);
        assertFalse(main.isFinishing());
        back(main);
        assertTrue(main.isFinishing());
    }

    static DrawerLayout drawer(MainViewActivity main) {
        return main.findViewById(R.id.drawer_layout);
    }

    /** The action bar's menu button. */
    static void openDrawer(MainViewActivity main) {
        // clickMenuItem on the shadow sends android.R.id.home to the activity's menu handling, as
        // the action bar's button would.
        shadowOf(main).clickMenuItem(android.R.id.home);
        drawn(main, () -> drawer(main).isDrawerOpen(GravityCompat.START));
    }

    static void drawerClosed(MainViewActivity main) {
        drawn(main, () -> !drawer(main).isDrawerVisible(GravityCompat.START));
    }

    /** waitFor, drawing the window's frames as the screen would: the drawer slides as it draws. */
    static void drawn(Activity activity, BooleanSupplier condition) {
        View root = activity.getWindow().getDecorView();
        // The bitmap is sized to the decor view, so the window must already be laid out;
        // Bitmap.createBitmap throws IllegalArgumentException for a zero width or height.
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        waitFor(() -> {
            // A frame is drawn on each poll, before the condition is checked, so every check sees
            // the drawer one frame further along.
            root.draw(canvas);
            return condition.getAsBoolean();
        });
    }

    static void back(MainViewActivity main) {
        // onKeyDown is called directly. Idling the main looper then runs what it posted, such as a
        // toast or a finish.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the home list's row at position i and opens the product it starts. */
    public static ProductDetailActivity tapProduct(MainViewActivity main, int i) {
        ListView list = main.findViewById(R.id.list_view);
        // Clicks the row's inner wrap view, which starts the detail screen, not the list row
        // itself.
        list.getChildAt(i).findViewById(R.id.main_item_list_wrap).performClick();
        return next(main, ProductDetailActivity.class);
    }

    /** Opens the view picker and picks one view; the picker closes again. */
    static void pick(MainViewActivity main, int id) {
        View choice = main.findViewById(id);
        click(main, R.id.list_select_icon);
        // The method reference is evaluated on every poll, so the wait ends once the picker has
        // made the choice visible.
        waitFor(choice::isShown);
        click(main, id);
        waitFor(() -> !choice.isShown());
    }

    static void opens(MainViewActivity main, int id, Class<?> screen) {
        click(main, id);
        assertEquals(screen.getName(), started(main).getComponent().getClassName());
    }

    /** A finger down and up on v (or on child inside the adapter view v). */
    static void tap(View v) {
        tap(v, null);
    }

    static void tap(View v, View child) {
        // Coordinates are in v's own space. With no child the touch is at (1, 1); a child with
        // left 0 and width 360 gives x = 0 + 360 / 2 = 180.
        float x = child == null ? 1 : child.getLeft() + child.getWidth() / 2f;
        float y = child == null ? 1 : child.getTop() + child.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up event comes 50 ms after the down, a short press well within the long-press
        // timeout, so it reads as a click.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
