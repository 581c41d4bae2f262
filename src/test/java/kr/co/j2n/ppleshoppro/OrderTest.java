package kr.co.j2n.ppleshoppro;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kr.co.j2n.ppleshoppro.models.GoodsData;
import kr.co.j2n.ppleshoppro.network.API;
import kr.co.j2n.ppleshoppro.ui.GoodsOrderActivity;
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

/** Jobs 27-30 and 36: the member's orders, cancelling, refunds, the cancel/exchange/return tabs, order success. */
public class OrderTest extends AppTest {

    /** The order list a my-info order button opens, once its first order is drawn. */
    private static MyPageOrderActivity orders(int button) {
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

        order.findViewById(R.id.mypage_order_number).performClick();
        MyPageOrderDetailActivity detail = next(list, MyPageOrderDetailActivity.class);
        assertTrue(shows(detail, "볶음 원두커피 1kg") && shows(detail, "월드컵로 10"));
        assertEquals(detail.getString(R.string.sp_word_transfer_bank), text(detail, R.id.order_detail_payment_info));

        // a delivered goods row offers a review of that goods
        order.findViewById(R.id.mypage_order_item_review_btn).performClick();
        Intent review = started(list);
        assertEquals("12", review.getStringExtra("goods_idx"));
        ReviewDialog dialog = open(ReviewDialog.class, review);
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
        Intent buy = new Intent(RuntimeEnvironment.getApplication(), GoodsOrderActivity.class)
                .putExtra("mode", "order").putParcelableArrayListExtra("goods_list", goods).putExtra("qnt", "1");
        GoodsOrderActivity pay = open(GoodsOrderActivity.class, buy);
        String url = shadowOf((WebView) pay.findViewById(R.id.activity_goods_order_web)).getLastLoadedUrl();
        String page;
        try (InputStream in = new URL(API.PAYMENT + "?ORDER_DATA_JSON=" + URLEncoder.encode(url.substring(url.indexOf('=') + 1), "UTF-8")).openStream()) {
            page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        Matcher m = Pattern.compile("주문번호 ([0-9]+)").matcher(page);
        assertTrue(page, m.find());
        String mine = "주문번호 " + m.group(1);

        MyPageOrderActivity list = orders(R.id.mypage_order_type_0_btn);
        View order = row(list.findViewById(R.id.mypage_order_list), mine);
        assertTrue(shows(order, "캔버스 에코백") && shows(order, list.getString(R.string.sp_word_cancel_order)));
        order.findViewById(R.id.mypage_order_status_bottom_wrap).performClick();
        confirmDialog();
        waitFor(() -> list.getString(R.string.sp_msg_order_cancel).equals(ShadowToast.getTextOfLatestToast()));

        MyPageOrderActivity after = orders(R.id.mypage_order_type_0_btn);
        settle();
        assertFalse(shows(after, mine));
    }

    @Test
    public void refundRequestForTickedGoods() {
        login();
        MyPageActivity page = openMyPage();
        waitFor(() -> text(page, R.id.myPageCouponPoint).equals("1")); // the counts came
        int shipping = Integer.parseInt(text(page, R.id.mypageDelivering));
        click(page, R.id.mypage_order_type_2_btn);
        MyPageOrderActivity list = next(page, MyPageOrderActivity.class);
        ListView rows = list.findViewById(R.id.mypage_order_list);
        waitFor(() -> rows.getChildCount() > 0);
        View order = row(rows, "주문번호 7004");

        order.findViewById(R.id.mypage_order_status_bottom_wrap).performClick();
        assertEquals(list.getString(R.string.sp_msg_select_goods), ShadowToast.getTextOfLatestToast());
        ViewGroup goods = order.findViewById(R.id.mypage_order_product_wrap);
        for (int i = 0; i < goods.getChildCount(); i++) {
            if (shows(goods.getChildAt(i), "면 수건 5장 세트")) goods.getChildAt(i).findViewById(R.id.mypage_order_item_checkbox).performClick();
        }
        order.findViewById(R.id.mypage_order_status_bottom_wrap).performClick();
        Intent ask = started(list);
        assertFalse(ask.hasExtra("total_refund"));
        OrderStateChangeActivity refund = open(OrderStateChangeActivity.class, ask);
        assertTrue(shows(refund, "No.7004") && shows(refund, "면 수건 5장 세트"));
        assertFalse(shows(refund, "데님 와이드 팬츠"));

        click(refund, R.id.order_cancel_btn);
        assertEquals(refund.getString(R.string.sp_msg_input_bank_name), ShadowToast.getTextOfLatestToast());
        ((EditText) refund.findViewById(R.id.refund_bank_name)).setText("국민은행");
        ((EditText) refund.findViewById(R.id.refund_bank_account)).setText("123-45-6789");
        ((EditText) refund.findViewById(R.id.refund_bank_account_name)).setText("홍길동");
        ((EditText) refund.findViewById(R.id.refund_comment)).setText("수건 색이 달라요");
        click(refund, R.id.order_cancel_btn);
        waitFor(refund::isFinishing);
        assertEquals(refund.getString(R.string.sp_msg_success_req), ShadowToast.getTextOfLatestToast());

        MyPageActivity again = openMyPage();
        waitFor(() -> text(again, R.id.mypageDelivering).equals("" + (shipping - 1)));
    }

    @Test
    public void statusTabsListOrders() {
        login();
        MyPageActivity page = openMyPage();
        click(page, R.id.mypage_myinfo_order_status_btn);
        MyPageOrderStatusActivity status = next(page, MyPageOrderStatusActivity.class);
        View tabs = status.findViewById(R.id.order_tab);
        for (int title : new int[]{R.string.sp_word_cancel_buy, R.string.sp_word_exchange, R.string.sp_word_return}) {
            assertTrue(shows(tabs, status.getString(title)));
        }
        // the first tab lists the orders the server gives it; an order number opens its detail
        ListView first = status.findViewById(R.id.mypage_recent_list);
        waitFor(() -> first.getChildCount() > 0);
        View number = first.getChildAt(0).findViewById(R.id.order_state_number);
        assertTrue(((TextView) number).getText().toString().startsWith(status.getString(R.string.sp_word_order_number)));
        number.performClick();
        next(status, MyPageOrderDetailActivity.class);

        tap(tabs, status.getString(R.string.sp_word_return));
        assertEquals(2, ((ViewPager) status.findViewById(R.id.order_pager)).getCurrentItem());
    }

    @Test
    public void orderSuccessOpensOrderListOrHome() {
        login();
        OrderSuccessActivity done = open(OrderSuccessActivity.class);
        click(done, R.id.order_success_confirm_btn);
        MyPageOrderActivity list = next(done, MyPageOrderActivity.class);
        assertEquals(done.getString(R.string.sp_word_confirm_order), text(list, R.id.actionbar_title_txt));
        ListView rows = list.findViewById(R.id.mypage_order_list);
        waitFor(() -> rows.getChildCount() > 0);
        assertTrue(shows(rows, list.getString(R.string.sp_word_cancel_order)));

        click(done, R.id.order_success_home_btn);
        assertEquals(MainViewActivity.class.getName(), started(done).getComponent().getClassName());
    }
}
