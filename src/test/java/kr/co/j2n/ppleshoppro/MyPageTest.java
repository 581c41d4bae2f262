/*
 * Robolectric tests drive the my-page screen and the screens it opens against the shop server,
 * using login, open, click, next, started, waitFor, settle, text and shows from AppTest. The
 * static helpers tap, row and find locate views by their shown text, and OrderTest imports them
 * too. The tests share server state: reviews and questions are written and deleted, and the
 * profile is changed and then restored. For that reason, counts are read from the screen and
 * compared, not hard-coded.
 */
package kr.co.j2n.ppleshoppro;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;


import kr.co.j2n.ppleshoppro.db.DataSource;
import kr.co.j2n.ppleshoppro.models.GoodsData;
import kr.co.j2n.ppleshoppro.ui.LoginActivity;
import kr.co.j2n.ppleshoppro.ui.MyPageActivity;
import kr.co.j2n.ppleshoppro.ui.MyPageInformationActivity;
import kr.co.j2n.ppleshoppro.ui.MyPageOrderActivity;
import kr.co.j2n.ppleshoppro.ui.MyPageOrderStatusActivity;
import kr.co.j2n.ppleshoppro.ui.MyPagePasswordActivity;
import kr.co.j2n.ppleshoppro.ui.MyPageQnaActivity;
import kr.co.j2n.ppleshoppro.ui.MyPageReviewActivity;
import kr.co.j2n.ppleshoppro.ui.MypageCouponActivity;
import kr.co.j2n.ppleshoppro.ui.MypagePointActivity;
import kr.co.j2n.ppleshoppro.ui.ProductDetailActivity;
import kr.co.j2n.ppleshoppro.ui.dialog.LogoutDialog;
import kr.co.j2n.ppleshoppro.ui.dialog.QnaWriteDialog;
import kr.co.j2n.ppleshoppro.ui.dialog.ReviewWriteDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My page's tabs and the screens its my-info tab opens. */
public class MyPageTest extends AppTest {

    /** MyPageActivity with the intent the drawer builds. */
    static MyPageActivity openMyPage() {
        // Built the same way as the intent the drawer sends, so the page opens exactly as it does
        // from the app's menu.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), MyPageActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return open(MyPageActivity.class, i);
    }

    /** Taps the shown text: its clickable view (a tab) or its list row. */
    static void tap(View root, String text) {
        // The text must be shown somewhere under root, and it needs a clickable ancestor or an
        // ancestor that is a list row.
        View v = find(root, text);
        while (!v.hasOnClickListeners() && !(v.getParent() instanceof AdapterView)) v = (View) v.getParent();
        // A list row is clicked through performItemClick with its real position, because only that
        // runs the list's item listener. This also covers an ExpandableListView's group header.
        AdapterView<?> list = v.getParent() instanceof AdapterView ? (AdapterView<?>) v.getParent() : null;
        if (list == null) v.performClick();
        else list.performItemClick(v, list.getPositionForView(v), 0);
        // Lets the work posted by the click run before the caller checks the screen.
        settle();
    }

    /** The list row showing the text. */
    static View row(View root, String text) {
        // Climbs from the text to the direct child of the AdapterView, so callers can scope shows
        // and findViewById to that one row.
        View v = find(root, text);
        while (!(v.getParent() instanceof AdapterView)) v = (View) v.getParent();
        return v;
    }

    /**
     * Searches depth-first in child order and returns the first TextView (EditText included) whose
     * whole text equals the given text. The view must be isShown, so it and every ancestor are
     * visible. It returns null when nothing matches.
     */
    static View find(View root, String text) {
        if (root instanceof TextView && root.isShown() && ((TextView) root).getText().toString().equals(text)) return root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View v = find(((ViewGroup) root).getChildAt(i), text);
            if (v != null) return v;
        }
        return null;
    }

    /** Opens the screen a my-info tab button starts. */
    private static <T extends Activity> T fromMyInfo(int button, Class<T> cls) {
        // A fresh my-page is opened on every call, and the given button's screen is returned
        // through next.
        MyPageActivity page = openMyPage();
        click(page, button);
        return next(page, cls);
    }

    /**
     * Element 0 is the GOODS_IDX and element 1 is the name. Every goods gets the same prices, so
     * rows differ only by index, name and the order they were added in.
     */
    private static GoodsData goods(String[] idxAndName) {
        GoodsData g = new GoodsData();
        g.setGOODS_IDX(idxAndName[0]);
        g.setGOODS_NAME(idxAndName[1]);
        g.setGOODS_PRICE_SELL("10000");
        g.setGOODS_PRICE_RETAIL("12500");
        return g;
    }

    /**
     * Opens the write dialog directly as an activity with the goods_idx extra, types the text and
     * submits it.
     */
    private static void write(Class<? extends Activity> dialog, int textId, int buttonId, String goodsIdx, String text) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), dialog).putExtra("goods_idx", goodsIdx);
        Activity d = open(dialog, i);
        ((EditText) d.findViewById(textId)).setText(text);
        click(d, buttonId);
        // Returning only once the dialog is finishing keeps repeated writes in sequence, which is
        // what makes the newest-first order checked later predictable.
        waitFor(d::isFinishing);
    }

    private static int total(Activity a) {
        // Drops every non-digit from the count label, so a label such as "(12)" gives 12. An empty
        // label would make parseInt throw, so callers wait until it is filled.
        return Integer.parseInt(text(a, R.id.mypage_qna_total_item_cnt).replaceAll("[^0-9]", ""));
    }

    static void confirmDialog() {
        // Presses OK on the most recently shown AlertDialog, so it must come right after the click
        // that raises the dialog.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void myInfoShowsCountsOpensScreensAndLogsOut() {
        login();
        MyPageActivity page = openMyPage();
        // The coupon count reaching "1" shows the my-info reply has been drawn, so the checks
        // after it see server data.
        waitFor(() -> text(page, R.id.myPageCouponPoint).equals("1"));
        assertTrue(shows(page, "홍길동"));
        assertEquals("2390", text(page, R.id.myPageSavePoint));
        // Checked only as a positive number with no leading zero, because other tests add unpaid
        // orders to this member.
        assertTrue(text(page, R.id.mypageWaitingDeposit).matches("[1-9][0-9]*"));
        assertTrue(text(page, R.id.myPageInfoCommentText).matches(".*\\([0-9]+\\)"));

        // buttons and screens are parallel arrays: the button at index i must start the screen at
        // index i.
        int[] buttons = {R.id.myPageInfoPersonalInfoModifyLayout, R.id.myPageInfoPasswordLayout, R.id.mypage_myinfo_order_status_btn,
                R.id.myPageInfoCommentLayout, R.id.myPageInfoQNALayout, R.id.myPageSavePointLayout, R.id.myPageCouponPointLayout};
        Class<?>[] screens = {MyPageInformationActivity.class, MyPagePasswordActivity.class, MyPageOrderStatusActivity.class,
                MyPageReviewActivity.class, MyPageQnaActivity.class, MypagePointActivity.class, MypageCouponActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            click(page, buttons[i]);
            assertEquals(screens[i].getName(), started(page).getComponent().getClassName());
        }
        // The four order buttons open the same list screen, told apart only by the int extra
        // "type", which equals the button's index; -1 would mean the extra is missing.
        int[] orders = {R.id.mypage_order_type_0_btn, R.id.mypage_order_type_1_btn, R.id.mypage_order_type_2_btn, R.id.mypage_order_type_3_btn};
        for (int type = 0; type < 4; type++) {
            click(page, orders[type]);
            Intent i = started(page);
            assertEquals(MyPageOrderActivity.class.getName(), i.getComponent().getClassName());
            assertEquals(type, i.getIntExtra("type", -1));
        }

        click(page, R.id.mypage_logout_btn);
        Intent ask = started(page);
        // Logout asks through a dialog activity started for a result, so the test opens that
        // intent and presses OK itself.
        LogoutDialog dialog = open(LogoutDialog.class, ask);
        click(dialog, R.id.logout_dialog_ok_btn);
        assertTrue(dialog.isFinishing());
        // The OK result is sent back to the page by hand. Only after that does the page finish and
        // the member end up logged out.
        shadowOf(page).receiveResult(ask, Activity.RESULT_OK, null);
        assertTrue(page.isFinishing());
        assertFalse(ShopProApplication.isLogged());
    }

    /** Taps a goods row; gives the GOODS_IDX of the product screen it opens. */
    private static String tapped(Activity from, ListView list, int pos) {
        list.performItemClick(list.getChildAt(pos), pos, pos);
        Intent i = started(from);
        assertEquals(ProductDetailActivity.class.getName(), i.getComponent().getClassName());
        return ((GoodsData) i.getParcelableArrayListExtra("goods_list").get(0)).getGOODS_IDX();
    }

    @Test
    public void recentAndWishTabsOpenTappedGoodsAndDeleteTickedWishes() {
        login();
        DataSource db = new DataSource(RuntimeEnvironment.getApplication());
        String[][] seen = {{"3", "도자기 머그컵"}, {"5", "캔버스 에코백"}, {"7", "제주 감귤 3kg"}};
        // Only the first two goods go into recent, while all three go into the wish list, so the
        // two tabs expect 2 and 3 rows.
        for (int k = 0; k < 3; k++) {
            if (k < 2) db.addRecentGoods(goods(seen[k]));
            db.addWishGoods(goods(seen[k]));
        }
        MyPageActivity page = openMyPage();

        // Tabs are picked by their label string, which tap climbs from to the clickable tab view.
        tap(page.findViewById(R.id.mypage_tab), page.getString(R.string.sp_word_recent_goods));
        ListView recent = page.findViewById(R.id.mypage_recent_list);
        waitFor(() -> recent.getChildCount() == 2);
        // newest first; each tapped row opens its own goods
        assertTrue(shows(recent.getChildAt(0), "캔버스 에코백"));
        // the stored list price comes back: 10,000 against 12,500 is 20% off
        assertTrue(shows(recent.getChildAt(0), "20%") && shows(recent.getChildAt(0), "12,500"));
        // The bag (index 5) was added last, so it sits in row 0 and the mug (index 3) in row 1.
        assertEquals("5", tapped(page, recent, 0));
        assertEquals("3", tapped(page, recent, 1));

        tap(page.findViewById(R.id.mypage_tab), page.getString(R.string.sp_word_wish));
        ListView wish = page.findViewById(R.id.mypage_wish_list);
        waitFor(() -> wish.getChildCount() == 3);
        // The wish list is also newest first: 7, 5, 3. Row 0 is therefore index 7 and row 2 is
        // index 3.
        assertEquals("7", tapped(page, wish, 0));
        assertEquals("3", tapped(page, wish, 2));

        // edit, tick the bag, complete: the bag leaves the wish list
        click(page, R.id.actionbar_right_btn);
        // The first press switches the right action-bar button into edit mode, and its label
        // becomes the complete word.
        assertEquals(page.getString(R.string.sp_word_complete), text(page, R.id.actionbar_right_btn));
        // Row 1 is the bag in the 7, 5, 3 order. Ticking only marks it, and nothing is removed
        // until complete is pressed.
        wish.getChildAt(1).findViewById(R.id.wish_row_delete_btn).performClick();
        click(page, R.id.actionbar_right_btn);
        waitFor(() -> wish.getChildCount() == 2);
        assertFalse(shows(wish, "캔버스 에코백"));
        assertTrue(shows(wish, "제주 감귤 3kg") && shows(wish, "도자기 머그컵"));
        // A new DataSource reads the stored list, showing the delete reached the database and not
        // only the adapter.
        assertFalse(new DataSource(page).isWishGoods("5"));

        // recreated (a rotation) on the wish tab: the edit button still reaches the restored tab
        ActivityController<MyPageActivity> c = Robolectric.buildActivity(MyPageActivity.class).setup();
        tap(c.get().findViewById(R.id.mypage_tab), page.getString(R.string.sp_word_wish));
        c.recreate();
        settle();
        click(c.get(), R.id.actionbar_right_btn);
        assertEquals(page.getString(R.string.sp_word_complete), text(c.get(), R.id.actionbar_right_btn));
    }

    @Test
    public void editProfileStoresNameAndPhone() {
        login();
        MyPageInformationActivity info = fromMyInfo(R.id.myPageInfoPersonalInfoModifyLayout, MyPageInformationActivity.class);
        assertEquals(MEMBER_ID, text(info, R.id.modify_email_text));
        EditText name = info.findViewById(R.id.modify_by_name), phone = info.findViewById(R.id.modify_by_tel);
        assertEquals("01012345678", phone.getText().toString());

        // A single space counts as an empty name and is refused locally with a toast.
        name.setText(" ");
        click(info, R.id.myinfo_modify_change_btn);
        assertEquals(info.getString(R.string.sp_msg_input_name), ShadowToast.getTextOfLatestToast());

        name.setText("홍길순");
        phone.setText("01099998888");
        click(info, R.id.myinfo_modify_change_btn);
        // Waits for the success toast, because the change is only done once the server has
        // replied.
        waitFor(() -> info.getString(R.string.sp_msg_modify_myinfo).equals(ShadowToast.getTextOfLatestToast()));

        // the server kept it: a fresh login brings the new name and phone back
        ShopProApplication.logout();
        login();
        assertEquals("01099998888", ShopProApplication.getUserPhone());
        assertTrue(shows(openMyPage(), "홍길순"));

        // Puts the original name and phone back, because other tests check the original name on
        // my-page.
        MyPageInformationActivity back = fromMyInfo(R.id.myPageInfoPersonalInfoModifyLayout, MyPageInformationActivity.class);
        ((EditText) back.findViewById(R.id.modify_by_name)).setText("홍길동");
        ((EditText) back.findViewById(R.id.modify_by_tel)).setText("01012345678");
        click(back, R.id.myinfo_modify_change_btn);
        waitFor(() -> "홍길동".equals(ShopProApplication.getUserName()));
    }

    private static void changePassword(MyPagePasswordActivity a, String old, String neu, String again) {
        ((EditText) a.findViewById(R.id.secret_change_old_pass)).setText(old);
        ((EditText) a.findViewById(R.id.secret_change_new_pass)).setText(neu);
        ((EditText) a.findViewById(R.id.secret_change_new_pass_re)).setText(again);
        // Clearing the toasts first makes the wait below see only the toast from this press, not
        // an earlier one.
        ShadowToast.reset();
        click(a, R.id.secret_change_next_btn);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
    }

    @Test
    public void changePasswordRefusesWrongOldOne() {
        login();
        MyPagePasswordActivity pass = fromMyInfo(R.id.myPageInfoPasswordLayout, MyPagePasswordActivity.class);
        // A confirmation that differs from the new password is refused before the old password is
        // checked.
        changePassword(pass, "wrong999", "newpass77", "newpass78");
        assertEquals(pass.getString(R.string.sp_msg_input_correctly_new_repassword), ShadowToast.getTextOfLatestToast());
        changePassword(pass, "wrong999", "newpass77", "newpass77");
        // With the pair matching, the wrong current password gets the server's own message.
        assertEquals("현재 비밀번호가 일치하지 않습니다.", ShadowToast.getTextOfLatestToast());
        // the new password edited after its matching confirmation: refused again
        ((EditText) pass.findViewById(R.id.secret_change_new_pass)).setText("newpass78");
        // Asserted right after the click with no wait, because the mismatch check gives its toast
        // at once. The toast before it was the server's, so the two can be told apart.
        click(pass, R.id.secret_change_next_btn);
        assertEquals(pass.getString(R.string.sp_msg_input_correctly_new_repassword), ShadowToast.getTextOfLatestToast());
        changePassword(pass, MEMBER_PASS, "newpass77", "newpass77");
        assertEquals(pass.getString(R.string.sp_msg_modify_pass), ShadowToast.getTextOfLatestToast());

        // the new password logs in; then set it back
        LoginActivity login = open(LoginActivity.class);
        ((EditText) login.findViewById(R.id.loginInputId)).setText(MEMBER_ID);
        ((EditText) login.findViewById(R.id.loginInputPassword)).setText("newpass77");
        click(login, R.id.loginBtn);
        waitFor(login::isFinishing);
        // Sets MEMBER_PASS back through a fresh password screen, so later logins in other tests
        // still work.
        changePassword(fromMyInfo(R.id.myPageInfoPasswordLayout, MyPagePasswordActivity.class), "newpass77", MEMBER_PASS, MEMBER_PASS);
        assertEquals(pass.getString(R.string.sp_msg_modify_pass), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void myReviewsPageAndDeleteOwn() {
        login();
        // Eleven reviews on goods "4" are one more than the ten rows in a page.
        for (int n = 1; n <= 11; n++) {
            write(ReviewWriteDialog.class, R.id.review_write_txt, R.id.review_write_btn, "4", "셔츠 후기 " + n);
        }
        MyPageReviewActivity reviews = fromMyInfo(R.id.myPageInfoCommentLayout, MyPageReviewActivity.class);
        ViewGroup rows = reviews.findViewById(R.id.mypage_qna_comment_wrap);
        waitFor(() -> rows.getChildCount() == 10);
        // Read from the label, because earlier runs may have left more reviews. It is at least the
        // eleven written here.
        int total = total(reviews);
        assertTrue(total >= 11);
        assertTrue(shows(rows.getChildAt(0), "셔츠 후기 11") && shows(rows.getChildAt(0), "스트라이프 셔츠"));

        // the finger lifts at the bottom: the next page comes
        ScrollView scroll = reviews.findViewById(R.id.mypage_qna_scroll);
        // Scrolls to the bottom of the rows. The lifted finger there is what asks for the next
        // page, so a plain scroll is not enough.
        scroll.scrollTo(0, rows.getHeight());
        long t = SystemClock.uptimeMillis();
        scroll.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 10, 0));
        // The second page adds up to ten rows: a total of 11 gives 11 rows and a total of 25 gives
        // 20.
        waitFor(() -> rows.getChildCount() == Math.min(total, 20));

        View del = rows.getChildAt(0).findViewById(R.id.review_content_del);
        assertTrue(del.isShown());
        del.performClick();
        confirmDialog();
        // The deleted row is hidden (GONE) in place, not removed, so the count is checked again on
        // a reopened screen.
        waitFor(() -> rows.getChildAt(0).getVisibility() == View.GONE);
        MyPageReviewActivity again = fromMyInfo(R.id.myPageInfoCommentLayout, MyPageReviewActivity.class);
        waitFor(() -> ((ViewGroup) again.findViewById(R.id.mypage_qna_comment_wrap)).getChildCount() > 0);
        // total(again) is the count after the delete, so it must be exactly one less than the one
        // read before it.
        assertEquals(total - 1, total(again));
        assertFalse(shows(again, "셔츠 후기 11"));
    }

    @Test
    public void myQnaListsAndDeletesOwn() {
        login();
        // A new, unanswered question on goods "6" is the one this test deletes.
        write(QnaWriteDialog.class, R.id.qna_write_txt, R.id.qna_write_btn, "6", "카드 몇 장 들어가나요?");
        MyPageQnaActivity qna = fromMyInfo(R.id.myPageInfoQNALayout, MyPageQnaActivity.class);
        ViewGroup rows = qna.findViewById(R.id.mypage_qna_comment_wrap);
        waitFor(() -> rows.getChildCount() > 0);
        int total = total(qna);
        assertTrue(shows(rows.getChildAt(0), "카드 몇 장 들어가나요?") && shows(rows.getChildAt(0), "가죽 카드지갑"));
        // an answered question can't be deleted, an open one can
        View answered = find(rows, "언제 발송되나요?");
        while (answered.getParent() != rows) answered = (View) answered.getParent();
        // The climb above stops at the direct child of rows, so this delete button belongs to the
        // answered question's own row.
        assertFalse(answered.findViewById(R.id.qna_content_del).isShown());
        assertTrue(rows.getChildAt(0).findViewById(R.id.qna_content_del).isShown());

        rows.getChildAt(0).findViewById(R.id.qna_content_del).performClick();
        confirmDialog();
        waitFor(() -> rows.getChildAt(0).getVisibility() == View.GONE);
        MyPageQnaActivity again = fromMyInfo(R.id.myPageInfoQNALayout, MyPageQnaActivity.class);
        // The empty check comes first, because total would throw on a label that is not yet
        // filled.
        waitFor(() -> !text(again, R.id.mypage_qna_total_item_cnt).isEmpty() && total(again) == total - 1);
        assertFalse(shows(again, "카드 몇 장 들어가나요?"));
    }

    @Test
    public void couponsExpandByUseAndPointsList() {
        login();
        MypageCouponActivity coupons = fromMyInfo(R.id.myPageCouponPointLayout, MypageCouponActivity.class);
        ExpandableListView groups = coupons.findViewById(R.id.mypage_list);
        // Waits until group 0's data holds one coupon. The groups start collapsed, so the coupon's
        // name is not yet shown.
        waitFor(() -> groups.getExpandableListAdapter().getChildrenCount(0) == 1);
        assertFalse(shows(groups, "신규가입 3,000원 할인"));
        // Tapping each group header expands it through performItemClick, which puts both coupons
        // on screen.
        tap(groups, coupons.getString(R.string.sp_word_enable_coupon));
        tap(groups, coupons.getString(R.string.sp_word_complete_use_coupon));
        View usable = row(groups, "신규가입 3,000원 할인");
        assertTrue(shows(usable, coupons.getString(R.string.sp_word_use_enable)) && shows(usable, "2099-12-31까지"));
        assertTrue(shows(row(groups, "무료배송 쿠폰"), coupons.getString(R.string.sp_word_use_complete)));

        MypagePointActivity points = fromMyInfo(R.id.myPageSavePointLayout, MypagePointActivity.class);
        ListView list = points.findViewById(R.id.mypage_list);
        waitFor(() -> list.getChildCount() == 3);
        // Row 0 is the newest entry, a use of points, and row 2 is the sign-up credit.
        assertTrue(shows(list.getChildAt(0), "주문 7005 사용") && shows(list.getChildAt(0), "-1000"));
        assertTrue(shows(list.getChildAt(2), "회원가입 적립") && shows(list.getChildAt(2), "3000"));
    }
}
