/*
 * Opens the settings screen and the pages reached from it or from the main drawer: terms and
 * privacy pages, the push switch, notices and shop information. `settings()` opens it from the
 * main screen each time. `loadedHtml` waits for the WebView's data. `chatArrives` hands a shop
 * chat message to SocketSingleton.sendNotification, and `notified` looks for it among all posted
 * notifications. The push test relies on the switch being on after login, then off on a later
 * settings screen.
 */
package kr.co.j2n.ppleshoppro;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import kr.co.j2n.ppleshoppro.ui.AgreementActivity;
import kr.co.j2n.ppleshoppro.ui.InformationActivity;
import kr.co.j2n.ppleshoppro.ui.MainViewActivity;
import kr.co.j2n.ppleshoppro.ui.SettingActivity;
import kr.co.j2n.ppleshoppro.ui.SettingNoticeActivity;
import kr.co.j2n.sdk.network.SocketSingleton;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Terms and privacy, settings, notices, shop information. */
public class SettingTest extends AppTest {

    /** Opens the settings screen from the main screen's drawer. */
    private static SettingActivity settings() {
        // Each call opens a new main screen and a new settings screen.
        MainViewActivity main = open(MainViewActivity.class);
        click(main, R.id.drawerMenuMoreParent);
        return next(main, SettingActivity.class);
    }

    private static String loadedHtml(AgreementActivity a) {
        WebView wv = a.findViewById(R.id.agreement_webview);
        // The HTML arrives later, so the method waits until the WebView has been given data before
        // reading it.
        waitFor(() -> shadowOf(wv).getLastLoadData() != null);
        return shadowOf(wv).getLastLoadData().data;
    }

    /** A chat message from the shop, as the chat socket hands it on. */
    private static void chatArrives(String text) throws Exception {
        String ts = "" + System.currentTimeMillis();
        // Each text gets its own room, "room-" plus the text, and the current time as its
        // timestamp.
        JSONObject msg = new JSONObject().put("from", "shop").put("to", "room-" + text).put("ctype", "0")
                .put("name", "상점").put("msg", text).put("mtype", "1").put("timestamp", ts)
                .put("icon", System.getProperty("shop.host") + "/get/image/shop/96/96");
        SocketSingleton.get(RuntimeEnvironment.getApplication()).sendNotification(new JSONArray().put(msg), 0);
    }

    private static boolean notified(String text) {
        NotificationManager nm = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            // String.valueOf turns a notification without text into "null" instead of throwing.
            if (String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)).contains(text)) {
                return true;
            }
        }
        return false;
    }

    /** The terms and privacy links show the server's HTML under their titles. */
    @Test
    public void termsAndPrivacyShowTheServersHtml() {
        SettingActivity setting = settings();
        click(setting, R.id.setting_agreement_btn);
        AgreementActivity terms = next(setting, AgreementActivity.class);
        assertTrue(loadedHtml(terms).contains("<h3>이용약관</h3>"));
        assertTrue(shows(terms, terms.getString(R.string.sp_word_terms_and_conditions)));

        // The same settings screen opens the privacy page too, as a second AgreementActivity.
        click(setting, R.id.setting_privacy_btn);
        AgreementActivity privacy = next(setting, AgreementActivity.class);
        assertTrue(loadedHtml(privacy).contains("<h3>개인정보 처리방침</h3>"));
        assertTrue(shows(privacy, privacy.getString(R.string.sp_word_personalinfo)));
    }

    /** Version shown; the push switch, once off, stays off and stops chat notifications. */
    @Test
    public void pushSwitchOffStopsChatNotifications() throws Exception {
        login();
        SettingActivity setting = settings();
        assertEquals("1.0.1", text(setting, R.id.setting_version_txt));
        CheckBox push = setting.findViewById(R.id.setting_push_check);
        // After login the push switch starts on, and a chat message does post a notification.
        assertTrue(push.isChecked());
        chatArrives("푸시 켜짐");
        waitFor(() -> notified("푸시 켜짐"));

        click(setting, R.id.setting_push_btn);
        // Pressing the push row turns the box off. A settings screen opened afterwards reads it
        // back as off, so the choice is stored, not just shown.
        assertFalse(push.isChecked());
        assertFalse(((CheckBox) settings().findViewById(R.id.setting_push_check)).isChecked());
        // the shop icon is cached now, so the message is decided as soon as the main looper runs
        chatArrives("푸시 꺼짐");
        // A missing notification cannot be waited for, so the looper runs and settles for a
        // bounded time before checking that nothing was posted.
        shadowOf(Looper.getMainLooper()).idle();
        settle();
        assertFalse(notified("푸시 꺼짐"));
    }

    /** The notice link lists the notices; expanding one shows its content. */
    @Test
    public void noticesExpandToTheirContent() {
        SettingActivity setting = settings();
        click(setting, R.id.setting_notice_btn);
        SettingNoticeActivity notices = next(setting, SettingNoticeActivity.class);
        ExpandableListView list = notices.findViewById(R.id.setting_notice_list);
        // Three notices load, and the first one's title shows before any content does.
        waitFor(() -> list.getExpandableListAdapter().getGroupCount() == 3 && shows(notices, "설 연휴 배송 안내"));
        assertFalse(shows(notices, "설 연휴 기간"));
        // Clicking the first group header expands it to show its content.
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        waitFor(() -> shows(notices, "설 연휴 기간(2/9~2/12)에는 배송이 쉬어갑니다."));
    }

    /** The drawer's information link shows the shop and its logo, and the contact button dials. */
    @Test
    public void informationShowsTheShopAndDials() throws Exception {
        MainViewActivity main = open(MainViewActivity.class);
        // Shop information is cached in ShopProApplication. The information screen is opened only
        // after that cache is filled.
        waitFor(() -> !ShopProApplication.getShopInformation().isEmpty());
        click(main, R.id.drawerInfo);
        InformationActivity info = next(main, InformationActivity.class);
        assertTrue(shows(info, "예시상점") && shows(info, "02-1234-5678") && shows(info, "help@shop.example")
                && shows(info, "123-45-67890"));
        ImageView logo = info.findViewById(R.id.seller_logo);
        // The logo is loaded asynchronously; it counts as loaded once the view holds a
        // BitmapDrawable.
        waitFor(() -> logo.getDrawable() instanceof BitmapDrawable);

        click(info, R.id.seller_contact_button);
        Intent dial = started(info);
        // The contact button opens the dialer (ACTION_DIAL) with a tel: URI of the shop's phone
        // number.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:02-1234-5678", dial.getData().toString());

        // cached information without its business and address parts still shows the rest
        JSONObject shop = new JSONObject(ShopProApplication.getShopInformation());
        shop.remove("business");
        shop.remove("addr");
        // The trimmed JSON replaces the cache, so the new information screen opened next reads it
        // without "business" and "addr".
        ShopProApplication.setShopInformation(shop.toString());
        InformationActivity bare = open(InformationActivity.class);
        assertTrue(shows(bare, "예시상점") && shows(bare, "02-1234-5678"));
    }
}
