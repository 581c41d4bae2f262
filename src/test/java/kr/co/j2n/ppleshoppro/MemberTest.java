/*
 * Walks the member screens: login, short join started from a buy, the five-step sign-up, and the
 * find-id and find-password tabs. Each test types into fields with type(), clicks buttons, and
 * follows started intents with next() or open(). Toasts are compared with string resources through
 * str(). Results are checked against ShopProApplication's login state and against what
 * StandIns.shop recorded, such as device tokens and SMS codes. Robolectric does not launch screens
 * itself, so a finished screen's result is handed back with receiveResult.
 */
package kr.co.j2n.ppleshoppro;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import kr.co.j2n.ppleshoppro.models.GoodsData;
import kr.co.j2n.ppleshoppro.models.OptionData;
import kr.co.j2n.ppleshoppro.ui.GoodsOrderActivity;
import kr.co.j2n.ppleshoppro.ui.LoginActivity;
import kr.co.j2n.ppleshoppro.ui.MainViewActivity;
import kr.co.j2n.ppleshoppro.ui.MemberForgetActivity;
import kr.co.j2n.ppleshoppro.ui.MemberJoinStep1Activity;
import kr.co.j2n.ppleshoppro.ui.MemberJoinStep2Activity;
import kr.co.j2n.ppleshoppro.ui.MemberJoinStep3Activity;
import kr.co.j2n.ppleshoppro.ui.MemberJoinStep4Activity;
import kr.co.j2n.ppleshoppro.ui.MemberJoinStep5Activity;
import kr.co.j2n.ppleshoppro.ui.MemberShortJoinActivity;
import stubs.server.StandIns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Login, short join, sign-up, find id and password. */
public class MemberTest extends AppTest {

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static void waitToast(int id) {
        // Polls until the latest toast equals the resource string; an earlier toast with other
        // text keeps the wait going.
        waitFor(() -> str(id).equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The drawer's login link; a wrong password is refused, the right one logs in and registers for push. */
    @Test
    public void loginRefusesWrongPasswordThenLogsInAndRegistersPush() {
        MainViewActivity main = open(MainViewActivity.class);
        // The main screen is opened while logged out, so its mini login panel offers the login
        // link.
        click(main, R.id.login_mini2_member_login_btn);
        LoginActivity login = next(main, LoginActivity.class);
        type(login, R.id.loginInputId, "kim@shop.example");
        type(login, R.id.loginInputPassword, "kim9999");
        click(login, R.id.loginBtn);
        waitToast(R.string.sp_msg_fail_login);
        assertFalse(login.isFinishing());
        assertFalse(ShopProApplication.isLogged());

        type(login, R.id.loginInputPassword, "kim1234");
        click(login, R.id.loginBtn);
        waitFor(login::isFinishing);
        assertTrue(ShopProApplication.isLogged());
        assertEquals("김철수", ShopProApplication.getUserName());
        // A device token stored for this account shows that the login also registered for push.
        waitFor(() -> StandIns.shop.deviceToken("kim@shop.example") != null);
    }

    /**
     * A shared-system account is sent to short join from a buy; joining needs both
     * consents, logs in and goes on to the order with mode, goods, options and quantity.
     */
    @Test
    public void sharedAccountShortJoinsAndTheBuyGoesOn() {
        // One goods item with GOODS_IDX "1" and one option with stock index 1002 and quantity 2.
        // The order page later shows the option as [[1002,2]].
        GoodsData goods = new GoodsData();
        goods.setGOODS_IDX("1");
        OptionData leaf = new OptionData();
        leaf.setSTCK_IDX("1002");
        leaf.setQty(2);
        ArrayList<GoodsData> goodsList = new ArrayList<>();
        goodsList.add(goods);
        ArrayList<OptionData> optList = new ArrayList<>();
        optList.add(leaf);
        Intent buy = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("mode", "order")
                .putParcelableArrayListExtra("goods_list", goodsList).putParcelableArrayListExtra("opt_list", optList)
                .putExtra("qnt", "1");
        LoginActivity login = open(LoginActivity.class, buy);
        type(login, R.id.loginInputId, "shared@shop.example");
        type(login, R.id.loginInputPassword, "shared1234");
        click(login, R.id.loginBtn);
        // The login did not complete the buy; it started short join, and the user is still logged
        // out.
        Intent toJoin = started(login);
        assertEquals(MemberShortJoinActivity.class.getName(), toJoin.getComponent().getClassName());
        assertFalse(ShopProApplication.isLogged());

        MemberShortJoinActivity join = open(MemberShortJoinActivity.class, toJoin);
        // Only the terms box is checked, so the join button answers with the personal-info consent
        // toast.
        click(join, R.id.short_join_terms_agreement_checkbox);
        click(join, R.id.short_join_btn);
        assertEquals(str(R.string.sp_msg_agree_collection_and_use_personalinfo), ShadowToast.getTextOfLatestToast());
        click(join, R.id.short_join_info_agreement_checkbox);
        click(join, R.id.short_join_btn);
        waitFor(join::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(join).getResultCode());
        // Hands the join screen's result back to the login screen, as the platform would on
        // return.
        shadowOf(login).receiveResult(toJoin, Activity.RESULT_OK, shadowOf(join).getResultIntent());

        GoodsOrderActivity order = next(login, GoodsOrderActivity.class);
        assertTrue(login.isFinishing());
        assertTrue(ShopProApplication.isLogged());
        assertEquals("이영희", ShopProApplication.getUserName());
        String page = shadowOf((WebView) order.findViewById(R.id.activity_goods_order_web)).getLastLoadedUrl();
        // The URL the order page loaded carries the goods index and the option as a stock-index
        // and quantity pair. The page string is the failure message.
        assertTrue(page, page.contains("\"GOODS_IDX\":\"1\"") && page.contains("[[1002,2]]"));
    }

    /** The drawer's join link through steps 1-5 registers a member, who then logs in. */
    @Test
    public void signUpRegistersAMemberWhoCanLogIn() {
        // Worked example: a nanoTime of 123456789012 % 100000000 gives 56789012, so the phone is
        // 01056789012 and the email uses the same digits; %08d pads a remainder of 42 to 00000042.
        String n = String.format("%08d", System.nanoTime() % 100000000L);
        String phone = "010" + n, email = "join" + n + "@shop.example";
        MainViewActivity main = open(MainViewActivity.class);
        click(main, R.id.login_mini2_member_join_btn);

        MemberJoinStep1Activity s1 = next(main, MemberJoinStep1Activity.class);
        type(s1, R.id.cellphone_input_phone_number, phone);
        click(s1, R.id.cellphone_next_btn);
        // Next without both consents only shows the terms toast.
        assertEquals(str(R.string.sp_msg_agree_terms_and_conditions), ShadowToast.getTextOfLatestToast());
        click(s1, R.id.cellphone_terms_agreement_wrap);
        click(s1, R.id.cellphone_info_agreement_wrap);
        click(s1, R.id.cellphone_next_btn);

        MemberJoinStep2Activity s2 = next(s1, MemberJoinStep2Activity.class);
        // The retry button is enabled before the code the shop recorded for this phone is read.
        waitFor(() -> s2.findViewById(R.id.cellphone_retry).isEnabled());
        String code = StandIns.shop.smsCode(phone);
        // Keeps the first five characters and flips the sixth between '0' and '1', so the typed
        // code is always wrong: "123450" becomes "123451".
        type(s2, R.id.cellphone_input_number, code.substring(0, 5) + (code.charAt(5) == '0' ? '1' : '0'));
        click(s2, R.id.cellphone_done_btn);
        assertEquals(str(R.string.sp_msg_input_correctly_authnumber), ShadowToast.getTextOfLatestToast());
        type(s2, R.id.cellphone_input_number, code);
        click(s2, R.id.cellphone_done_btn);

        MemberJoinStep3Activity s3 = next(s2, MemberJoinStep3Activity.class);
        type(s3, R.id.join_input_email, email);
        click(s3, R.id.join_input_email_done_btn);

        MemberJoinStep4Activity s4 = next(s3, MemberJoinStep4Activity.class);
        type(s4, R.id.join_input_password, "secret12");
        type(s4, R.id.join_input_password_re, "secret13");
        click(s4, R.id.join_input_password_next_btn);
        assertEquals(str(R.string.sp_msg_input_correctly_repass), ShadowToast.getTextOfLatestToast());
        type(s4, R.id.join_input_password_re, "secret12");
        type(s4, R.id.join_input_password, "secret21"); // the first changed after the two matched
        click(s4, R.id.join_input_password_next_btn);
        // The screen stays: the mismatch is caught even though the confirmation was typed before
        // the first field.
        assertFalse(s4.isFinishing());
        type(s4, R.id.join_input_password, "secret12");
        click(s4, R.id.join_input_password_next_btn);

        MemberJoinStep5Activity s5 = next(s4, MemberJoinStep5Activity.class);
        type(s5, R.id.join_input_name, "박새싹");
        click(s5, R.id.join_input_female);
        click(s5, R.id.join_input_info_done_btn);
        assertEquals(str(R.string.sp_msg_input_birth), ShadowToast.getTextOfLatestToast());
        click(s5, R.id.join_input_birth);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so 4 is May; only the year is checked afterwards.
        date.updateDate(1995, 4, 7);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !date.isShowing());
        assertTrue(text(s5, R.id.join_input_birth).contains("1995"));
        click(s5, R.id.join_input_info_done_btn);
        // A completed sign-up returns to the main screen with a welcome toast that names the new
        // member.
        next(s5, MainViewActivity.class);
        assertEquals(s5.getString(R.string.sp_msg_welcome_join, "박새싹"), ShadowToast.getTextOfLatestToast());

        // A fresh login with the new email and password proves that the account was registered.
        LoginActivity login = open(LoginActivity.class);
        type(login, R.id.loginInputId, email);
        type(login, R.id.loginInputPassword, "secret12");
        click(login, R.id.loginBtn);
        waitFor(login::isFinishing);
        assertEquals("박새싹", ShopProApplication.getUserName());
        waitFor(() -> StandIns.shop.deviceToken(email) != null);
    }

    /** The login screen's link; the id tab finds the id (or says why not), the password tab mails (after a timeout, again). */
    @Test
    public void forgetTabsFindIdAndSendPassword() {
        LoginActivity login = open(LoginActivity.class);
        click(login, R.id.loginFindAccount);
        MemberForgetActivity forget = next(login, MemberForgetActivity.class);
        type(forget, R.id.find_by_name, "김철수");
        type(forget, R.id.find_by_tel, "01011112222");
        click(forget, R.id.find_next_btn);
        // Any toast will do; the check that matters is that the result area stays hidden.
        waitFor(() -> ShadowToast.shownToastCount() > 0);
        assertFalse(forget.findViewById(R.id.member_forget_id_result_wrap).isShown());
        type(forget, R.id.find_by_tel, "01098765432");
        click(forget, R.id.find_next_btn);
        waitFor(() -> shows(forget, "kim@shop.example"));

        // The tab strip is the tab layout's first child, and its second child is the password tab,
        // checked by its label before the click.
        ViewGroup strip = (ViewGroup) ((ViewGroup) forget.findViewById(R.id.mypage_tab)).getChildAt(0);
        View passTab = strip.getChildAt(1);
        assertTrue(shows(passTab, str(R.string.sp_word_find_pass)));
        passTab.performClick();
        // The pager moves to page 1, the password tab.
        waitFor(() -> ((ViewPager) forget.findViewById(R.id.mypage_pager)).getCurrentItem() == 1);
        type(forget, R.id.find_by_email, "kim@shop.example");
        type(forget, R.id.find_by_tel_s, "01098765432");
        type(forget, R.id.find_by_name_s, "김철수");
        synchronized (StandIns.shop) { // the shop does not answer: the call times out and the button comes back
            click(forget, R.id.find_secret_next_btn);
            waitFor(() -> forget.findViewById(R.id.find_secret_next_btn).isShown());
        }
        // The lock has been released, so this second request gets an answer.
        click(forget, R.id.find_secret_next_btn);
        waitFor(() -> shows(forget, str(R.string.sp_msg_send_mail)));
        click(forget, R.id.find_password_result_btn);
        // The result button only starts the login screen.
        assertEquals(LoginActivity.class.getName(), started(forget).getComponent().getClassName());
    }
}
