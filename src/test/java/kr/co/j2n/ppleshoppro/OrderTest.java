/*
 * Tests the member's order screens against the shop server: the order lists by type, the detail,
 * cancelling an unpaid order, a refund for ticked goods, the cancel, exchange and return tabs,
 * paging and order success. Unpaid orders are made by fetching the payment page with java.net.URL
 * and reading the order number from its HTML, because the WebView in these tests does not load
 * pages. The list screens are found with MyPageTest's tap and row helpers. Server state carries
 * between tests: a second member is used for cancel paging.
 */
package kr.co.j2n.ppleshoppro;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kr.co.j2n.ppleshoppro.handler.Request;
import kr.co.j2n.ppleshoppro.models.GoodsData;
import kr.co.j2n.ppleshoppro.models.MypageOrderData;
import kr.co.j2n.ppleshoppro.network.API;
import kr.co.j2n.ppleshoppro.network.MyVolley;
import kr.co.j2n.ppleshoppro.ui.GoodsOrderActivity;
import kr.co.j2n.ppleshoppro.ui.LoginActivity;
import kr.co.j2n.ppleshoppro.ui.MainViewActivity;
import kr.co.j2n.ppleshoppro.ui.MyPageActivity;
import kr.co.j2n.ppleshoppro.ui.MyPageOrderActivity;
import kr.co.j2n.ppleshoppro.ui.MyPageOrderDetailActivity;
import kr.co.j2n.ppleshoppro.ui.MyPageOrderStatusActivity;
import kr.co.j2n.ppleshoppro.ui.OrderStateChangeActivity;
import kr.co.j2n.ppleshoppro.ui.OrderSuccessActivity;
import kr.co.j2n.ppleshoppro.ui.dialog.ReviewDialog;

import static kr.co.j2n.ppleshoppro.MyPageTest.confirmDialog;
import static kr.co.j2n.ppleshoppro.MyPageTest.openMyPage;
import static kr.co.j2n.ppleshoppro.MyPageTest.row;
import static kr.co.j2n.ppleshoppro.MyPageTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The member's orders, cancelling, refunds, the cancel/exchange/return tabs, order success. */
public class OrderTest extends AppTest {

    /** The order list a my-info order button opens, once its first order is drawn. */
    private static MyPageOrderActivity orders(int button) {
        // Opens a fresh my-page, presses the given order button and returns the list once it has
        // drawn at least one row, so callers can search rows at once.
        MyPageActivity page = openMyPage();
        click(page, button);
        MyPageOrderActivity list = next(page, MyPageOrderActivity.class);
        ListView rows = list.findViewById(R.id.mypage_order_list);
        waitFor(() -> rows.getChildCount() > 0);
        return list;
    }

    @Test
    public void deliveredOrderShowsGoodsDetailAndReview() {
        login();
        MyPageOrderActivity list = orders(R.id.mypage_order_type_3_btn);
        View order = row(list.findViewById(R.id.mypage_order_list), "주문번호 7005");
        assertTrue(shows(order, "볶음 원두커피 1kg") && shows(order, "24,000원"));

        // The order number is the tap target that opens the detail screen.
        order.findViewById(R.id.mypage_order_number).performClick();
        MyPageOrderDetailActivity detail = next(list, MyPageOrderDetailActivity.class);
        assertTrue(shows(detail, "볶음 원두커피 1kg") && shows(detail, "월드컵로 10"));
        assertEquals(detail.getString(R.string.sp_word_transfer_bank), text(detail, R.id.order_detail_payment_info));

        // a delivered goods row offers a review of that goods
        order.findViewById(R.id.mypage_order_item_review_btn).performClick();
        Intent review = started(list);
        // The review button on a delivered goods row starts an intent whose goods_idx names that
        // goods.
        assertEquals("12", review.getStringExtra("goods_idx"));
        ReviewDialog dialog = open(ReviewDialog.class, review);
        // Waits until the review count label shows a digit, which means the dialog got its reply.
        waitFor(() -> text(dialog, R.id.detail_review_total_item_cnt).matches(".*[0-9]+.*"));
    }

    @Test
    public void cancelUnpaidOrderFromItsRow() throws Exception {
        login();
        // buy the bag as the product screen's buy button does; the payment page records it unpaid
        GoodsData bag = new GoodsData();
        bag.setGOODS_IDX("5");
        ArrayList<GoodsData> goods = new ArrayList<>();
        goods.add(bag);
        // The same extras the product screen's buy button sends: mode "order", the goods list and
        // the quantity as a string.
        Intent buy = new Intent(RuntimeEnvironment.getApplication(), GoodsOrderActivity.class)
                .putExtra("mode", "order").putParcelableArrayListExtra("goods_list", goods).putExtra("qnt", "1");
        GoodsOrderActivity pay = open(GoodsOrderActivity.class, buy);
        // The shadow WebView only records the URL. The order data after its first '=' is sent to
        // the payment page directly, which stores the order as unpaid.
        String url = shadowOf((WebView) pay.findViewById(R.id.activity_goods_order_web)).getLastLoadedUrl();
        String page;
        try (InputStream in = new URL(API.PAYMENT + "?ORDER_DATA_JSON=" + URLEncoder.encode(url.substring(url.indexOf('=') + 1), "UTF-8")).openStream()) {
            page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // The payment page names the new order as "주문번호" followed by digits, and group 1 is that
        // number.
        Matcher m = Pattern.compile("주문번호 ([0-9]+)").matcher(page);
        assertTrue(page, m.find());
        String mine = "주문번호 " + m.group(1);

        // Type 0 is the awaiting-payment list, where the new order offers the cancel-order action.
        MyPageOrderActivity list = orders(R.id.mypage_order_type_0_btn);
        View order = row(list.findViewById(R.id.mypage_order_list), mine);
        assertTrue(shows(order, "캔버스 에코백") && shows(order, list.getString(R.string.sp_word_cancel_order)));
        order.findViewById(R.id.mypage_order_status_bottom_wrap).performClick();
        confirmDialog();
        waitFor(() -> list.getString(R.string.sp_msg_order_cancel).equals(ShadowToast.getTextOfLatestToast()));

        MyPageOrderActivity after = orders(R.id.mypage_order_type_0_btn);
        // Lets every row be drawn before checking that the cancelled order is gone.
        settle();
        assertFalse(shows(after, mine));
    }

    /** The tab's order list, once it holds the given orders. */
    private static ListView tab(MyPageOrderStatusActivity status, int tab, String... orders) {
        // The tab is tapped by its label, which is the pager adapter's title for that index.
        tap(status.findViewById(R.id.order_tab), String.valueOf(((ViewPager) status.findViewById(R.id.order_pager)).getAdapter().getPageTitle(tab)));
        // FragmentPagerAdapter tags its fragments "android:switcher:<pager id>:<position>", which
        // finds the tab's own list.
        ListView list = status.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.order_pager + ":" + tab)
                .getView().findViewById(R.id.mypage_recent_list);
        // Waits until every given number is in the list's data. With none given, the wait ends at
        // once.
        waitFor(() -> ids(list).containsAll(Arrays.asList(orders)));
        return list;
    }

    private static List<String> ids(ListView list) {
        List<String> ids = new ArrayList<>();
        // Reads the adapter items through getCount, not the drawn children, so orders scrolled off
        // screen are counted too.
        for (int i = 0; i < list.getCount(); i++) ids.add(((MypageOrderData) list.getItemAtPosition(i)).getODB_IDX());
        return ids;
    }

    @Test
    public void refundRequestForTickedGoods() {
        login();
        MyPageOrderActivity list = orders(R.id.mypage_order_type_2_btn);
        ListView rows = list.findViewById(R.id.mypage_order_list);
        View order = row(rows, "주문번호 7004");

        // the detail's goods total adds the lines' amounts: 39,000 + 14,000 x 2
        order.findViewById(R.id.mypage_order_number).performClick();
        // 39,000 + 14,000 × 2 = 67,000, which shows the detail multiplies each line by its
        // quantity.
        assertEquals("67,000원", text(next(list, MyPageOrderDetailActivity.class), R.id.order_detail_total_price));

        order.findViewById(R.id.mypage_order_status_bottom_wrap).performClick();
        // Pressing refund with nothing ticked gives only a toast and starts no screen.
        assertEquals(list.getString(R.string.sp_msg_select_goods), ShadowToast.getTextOfLatestToast());
        ViewGroup goods = order.findViewById(R.id.mypage_order_product_wrap);
        for (int i = 0; i < goods.getChildCount(); i++) {
            // Only the towel row's checkbox is ticked, so the request covers part of the order.
            if (shows(goods.getChildAt(i), "면 수건 5장 세트")) goods.getChildAt(i).findViewById(R.id.mypage_order_item_checkbox).performClick();
        }
        order.findViewById(R.id.mypage_order_status_bottom_wrap).performClick();
        Intent ask = started(list);
        // A partial request carries no "total_refund" extra.
        assertFalse(ask.hasExtra("total_refund"));
        OrderStateChangeActivity refund = open(OrderStateChangeActivity.class, ask);
        assertTrue(shows(refund, "No.7004") && shows(refund, "면 수건 5장 세트"));
        assertFalse(shows(refund, "데님 와이드 팬츠"));
        // back out and ask again: the row kept both goods and the screen gets the ticked one
        refund.finish();
        // Backing out leaves the order's own goods list at two, so picking goods does not remove
        // them from the row's data.
        assertEquals(2, ((MypageOrderData) rows.getItemAtPosition(rows.getPositionForView(order))).getOrderGoodsList().size());
        order.findViewById(R.id.mypage_order_status_bottom_wrap).performClick();
        refund = open(OrderStateChangeActivity.class, started(list));
        assertTrue(shows(refund, "면 수건 5장 세트") && !shows(refund, "데님 와이드 팬츠"));

        click(refund, R.id.order_cancel_btn);
        // An empty bank name is refused before any request is sent.
        assertEquals(refund.getString(R.string.sp_msg_input_bank_name), ShadowToast.getTextOfLatestToast());
        ((EditText) refund.findViewById(R.id.refund_bank_name)).setText("국민은행");
        ((EditText) refund.findViewById(R.id.refund_bank_account)).setText("123-45-6789");
        ((EditText) refund.findViewById(R.id.refund_bank_account_name)).setText("홍길동");
        ((EditText) refund.findViewById(R.id.refund_comment)).setText("수건 색이 달라요");
        click(refund, R.id.order_cancel_btn);
        waitFor(refund::isFinishing);
        assertEquals(refund.getString(R.string.sp_msg_success_req), ShadowToast.getTextOfLatestToast());

        // only the towels were returned: the trousers still ship, and the order shows on the return tab
        row(orders(R.id.mypage_order_type_2_btn).findViewById(R.id.mypage_order_list), "주문번호 7004");
        MyPageActivity page = openMyPage();
        click(page, R.id.mypage_myinfo_order_status_btn);
        // Tab 2 is the return tab, and it must now hold 7004.
        tab(next(page, MyPageOrderStatusActivity.class), 2, "7004");
    }

    @Test
    public void statusTabsListOrders() {
        login();
        MyPageActivity page = openMyPage();
        click(page, R.id.mypage_myinfo_order_status_btn);
        MyPageOrderStatusActivity status = next(page, MyPageOrderStatusActivity.class);
        // cancelled orders (7, 8) with their refund; an order number opens its detail
        ListView cancel = tab(status, 0, "7006", "7007");
        // The cancel tab lists only cancelled orders, not orders awaiting payment or returned
        // ones.
        assertFalse(ids(cancel).contains("7001") || ids(cancel).contains("7008"));
        // Scrolls 7006 into view, because find only matches text that is shown.
        cancel.setSelection(ids(cancel).indexOf("7006"));
        settle();
        View row = row(cancel, "주문번호 7006");
        assertTrue(shows(row, status.getString(R.string.sp_word_cancel_buy)) && shows(row.findViewById(R.id.order_state_cancel_be_refund), "25,000원"));
        row.findViewById(R.id.order_state_number).performClick();
        next(status, MyPageOrderDetailActivity.class);

        // The exchange tab holds exactly one order.
        ListView exchange = tab(status, 1, "7010");
        assertEquals(Arrays.asList("7010"), ids(exchange));
        assertTrue(shows(exchange, status.getString(R.string.sp_word_exchange)));

        ListView returned = tab(status, 2, "7008", "7009");
        assertFalse(ids(returned).contains("7005") || ids(returned).contains("7010"));
        assertTrue(shows(returned, status.getString(R.string.sp_word_return)));
        // Tapping a tab moves the pager to that tab's page.
        assertEquals(2, ((ViewPager) status.findViewById(R.id.order_pager)).getCurrentItem());
        // a return row's view recycled for a cancelled order shows its refund again
        View recycled = cancel.getAdapter().getView(ids(cancel).indexOf("7006"), returned.getChildAt(0), cancel);
        assertEquals(View.VISIBLE, recycled.findViewById(R.id.order_state_cancel_refund_layout).getVisibility());
        assertTrue(shows(recycled.findViewById(R.id.order_state_cancel_be_refund), "25,000원"));

        // recreated (a rotation): the restored tabs keep their statuses
        ActivityController<MyPageOrderStatusActivity> again = Robolectric.buildActivity(MyPageOrderStatusActivity.class).setup();
        again.recreate();
        settle();
        assertEquals(Arrays.asList("7010"), ids(tab(again.get(), 1, "7010")));
    }

    /** Places n unpaid orders of differing goods for the member, as the payment page does; gives their numbers. */
    private static List<String> unpaidOrders(int n) throws Exception {
        List<String> placed = new ArrayList<>();
        for (int k = 0; k < n; k++) {
            // The goods index cycles from 2 to 12: k = 0 gives 2, k = 10 gives 12 and k = 11 gives
            // 2 again. This keeps neighbouring orders on different goods.
            String json = "{\"MEM_IDX\":\"" + ShopProApplication.getUserSeq() + "\",\"ORDER\":[{\"GOODS_IDX\":\"" + (2 + k % 11) + "\",\"STCK\":[[0,1]]}]}";
            try (InputStream in = new URL(API.PAYMENT + "?ORDER_DATA_JSON=" + URLEncoder.encode(json, "UTF-8")).openStream()) {
                Matcher m = Pattern.compile("주문번호 ([0-9]+)").matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                assertTrue(m.find());
                placed.add(m.group(1));
            }
        }
        return placed;
    }

    /**
     * Takes the replies one at a time, keeping the list's end in view while a page's goods
     * still come in, till it holds n orders: each once, with its own goods.
     */
    private static void scrollsTo(ListView rows, int n) throws InterruptedException {
        // Gives up after 15 seconds and sleeps 2 ms between turns. The loop stops as soon as the
        // count reaches n.
        for (long end = System.currentTimeMillis() + 15000; rows.getCount() < n; Thread.sleep(2)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Runs a single main-looper task, so the replies arrive one at a time and not all at
            // once.
            shadowOf(Looper.getMainLooper()).runOneTask();
            // Selecting the last row and laying the list out again at its current size keeps the
            // end in view, which is what makes the screen ask for the next page.
            rows.setSelection(rows.getCount() - 1);
            rows.measure(View.MeasureSpec.makeMeasureSpec(rows.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(rows.getHeight(), View.MeasureSpec.EXACTLY));
            rows.layout(rows.getLeft(), rows.getTop(), rows.getRight(), rows.getBottom());
        }
        settle();
        // No order number may appear twice, so the set's size must equal the count.
        assertEquals(rows.getCount(), new HashSet<>(ids(rows)).size());
        for (int i = 0; i < rows.getCount(); i++) {
            MypageOrderData o = (MypageOrderData) rows.getItemAtPosition(i);
            // Every order's title must start with its own first goods' text, so rows are not mixed
            // up across pages.
            assertTrue(o.getODB_TITLE().startsWith(o.getOrderGoodsList().get(0).getODS_GOODS_TEXT()));
        }
    }

    @Test
    public void orderListPagesAfterItsDetailsAndTakesNewIntent() throws Exception {
        login();
        // thirteen more unpaid orders: the awaiting-payment list takes two pages
        unpaidOrders(13);
        Intent waiting = new Intent(RuntimeEnvironment.getApplication(), MyPageOrderActivity.class).putExtra("type", 0);
        ActivityController<MyPageOrderActivity> c = Robolectric.buildActivity(MyPageOrderActivity.class, waiting).setup();
        ListView rows = c.get().findViewById(R.id.mypage_order_list);
        scrollsTo(rows, 15);

        // a new intent for the delivered list starts at its first page, with one set of notes
        c.newIntent(new Intent(waiting).putExtra("type", 3));
        // The list must be exactly the one delivered order, so rows from the earlier pages must
        // have been cleared.
        waitFor(() -> ids(rows).equals(Arrays.asList("7005")));
        // The notes block must hold three views, not a second set added by the new intent.
        assertEquals(3, ((ViewGroup) c.get().findViewById(R.id.order_info_etc_wrap)).getChildCount());
    }

    @Test
    public void orderSuccessOpensOrderListOrHome() {
        login();
        OrderSuccessActivity done = open(OrderSuccessActivity.class);
        click(done, R.id.order_success_confirm_btn);
        MyPageOrderActivity list = next(done, MyPageOrderActivity.class);
        // The confirm button opens the order list titled with the confirm-order word.
        assertEquals(done.getString(R.string.sp_word_confirm_order), text(list, R.id.actionbar_title_txt));
        ListView rows = list.findViewById(R.id.mypage_order_list);
        waitFor(() -> rows.getChildCount() > 0);
        assertTrue(shows(rows, list.getString(R.string.sp_word_cancel_order)));

        click(done, R.id.order_success_home_btn);
        // The home button starts the main screen.
        assertEquals(MainViewActivity.class.getName(), started(done).getComponent().getClassName());
    }

    @Test
    public void cancelTabPagesAfterItsDetails() throws Exception {
        // Logs in as a second member through the login screen, so the thirteen cancels do not
        // touch the main member's tabs.
        LoginActivity in = open(LoginActivity.class);
        ((EditText) in.findViewById(R.id.loginInputId)).setText("kim@shop.example");
        ((EditText) in.findViewById(R.id.loginInputPassword)).setText("kim1234");
        click(in, R.id.loginBtn);
        waitFor(in::isFinishing);
        // the other member cancels thirteen unpaid orders: the cancel tab takes two pages
        int[] done = {0};
        for (String idx : unpaidOrders(13)) {
            // Each cancel is posted straight to the server with a success listener that counts it
            // and no error listener.
            MyVolley.getRequestQueue().add(new Request(Request.Method.POST, API.ORDER_CANCEL + idx, null, (r, t, p) -> done[0]++, null));
        }
        // All thirteen cancels must be answered before the status screen loads its cancel tab.
        waitFor(() -> done[0] == 13);
        MyPageOrderStatusActivity status = Robolectric.buildActivity(MyPageOrderStatusActivity.class).setup().get();
        // Tab 0 is the cancel tab, whose thirteen orders need two pages. scrollsTo scrolls the
        // list until it holds them.
        scrollsTo(status.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.order_pager + ":0")
                .getView().findViewById(R.id.mypage_recent_list), 13);
    }
}
