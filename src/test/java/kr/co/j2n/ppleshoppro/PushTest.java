/*
 * Checks the push path end to end. A login registers this member and device with the shop server.
 * A message delivered as a push broadcast is run through GCMIntentService and posts a
 * notification, with or without an icon. A boot broadcast starts GCMHeartBeatService, which
 * schedules the heartbeat alarm. Services are not run automatically here, so `push` and the boot
 * test find the started service's intent with `startedService` and build and drive that service by
 * hand.
 */
package kr.co.j2n.ppleshoppro;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;

import kr.co.j2n.ppleshoppro.receiver.GCMHeartBeatService;
import kr.co.j2n.ppleshoppro.service.GCMIntentService;
import kr.co.j2n.ppleshoppro.utils.Utils;
import stubs.server.StandIns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Push registration, an incoming push, and the heartbeat. */
public class PushTest extends AppTest {

    /** The next service the app started of this class, skipping others (activities start the heartbeat). */
    static Intent startedService(Class<?> cls) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        do {
            // Each call takes one intent off the queue of started services, so services of other
            // classes started earlier are dropped. When the queue runs out, the assertion fails
            // instead of looping forever.
            intent = shadowOf(app).getNextStartedService();
            assertNotNull("not started: " + cls.getSimpleName(), intent);
        } while (!cls.getName().equals(intent.getComponent().getClassName()));
        return intent;
    }

    @Test
    public void loginRegistersAndPushPostsNotification() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Snapshot the registrations before logging in, so the wait below needs a new entry rather
        // than one left by an earlier test.
        List<String> before = StandIns.shop.pushRegs();
        login();
        waitFor(() -> StandIns.shop.pushRegs().size() > before.size());
        List<String> regs = StandIns.shop.pushRegs();
        // The newest registration is the member id and the device id joined by a single space.
        assertEquals(MEMBER_ID + " " + Utils.id(app), regs.get(regs.size() - 1));

        // the push service (holding its permission) delivers a chat message
        shadowOf(app).grantPermissions("com.google.android.c2dm.permission.SEND");
        // The nanoTime suffix makes the text unique, so a notification left from another run
        // cannot satisfy the checks.
        String text = "주문하신 상품이 발송되었습니다 " + System.nanoTime();
        JSONObject msg = new JSONObject().put("from", "shop").put("to", "room_push_" + MEMBER_ID).put("ctype", "0")
                .put("name", "쇼핑몰").put("msg", text).put("mtype", "1").put("timestamp", "" + System.currentTimeMillis())
                .put("icon", System.getProperty("shop.host") + "/get/image/shop/96/96");
        push(msg);

        // The first posted notification is expected to be this message: its title comes from the
        // "name" field and its text from "msg".
        waitFor(() -> ChatTest.notifications().size() > 0);
        List<Notification> posted = ChatTest.notifications();
        assertEquals("쇼핑몰", String.valueOf(posted.get(0).extras.getCharSequence(Notification.EXTRA_TITLE)));
        assertEquals(text, String.valueOf(posted.get(0).extras.getCharSequence(Notification.EXTRA_TEXT)));

        // a message without an icon address notifies too
        String plain = "아이콘 없는 안내 " + System.nanoTime();
        // The same JSONObject is reused, so removing "icon" and the puts below change it in place.
        msg.remove("icon");
        push(msg.put("to", "room_plain_" + MEMBER_ID).put("msg", plain).put("timestamp", "" + (System.currentTimeMillis() + 1)));
        // The first notification is still posted, so this waits for any notification with the new
        // text rather than checking the first.
        waitFor(() -> ChatTest.notifications().stream()
                .anyMatch(n -> plain.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)))));
    }

    /** The push service (holding its permission) delivers a chat message to the app. */
    static void push(JSONObject msg) {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
                .putExtra("type", "chat").putExtra("msg", msg.toString()));
        // Running the main looper delivers the broadcast to its receiver, which is expected to
        // start GCMIntentService.
        shadowOf(Looper.getMainLooper()).idle();
        // The service is built with the exact intent the receiver started it with, and
        // handleIntent runs its work on this thread.
        Robolectric.buildIntentService(GCMIntentService.class, startedService(GCMIntentService.class)).create().handleIntent();
    }

    @Test
    public void bootStartsHeartbeatAlarm() {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Idle once so the boot receiver runs and starts the heartbeat service; the second idle
        // runs any work that the service's onCreate posts.
        shadowOf(Looper.getMainLooper()).idle();
        Robolectric.buildService(GCMHeartBeatService.class, startedService(GCMHeartBeatService.class)).create();
        shadowOf(Looper.getMainLooper()).idle();

        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertNotNull("no heartbeat alarm", alarm);
        // The alarm's PendingIntent keeps the intent it wraps, so its action shows which broadcast
        // the alarm will send.
        assertEquals("co.kr.keypin.ittalk.gcm.heartbeat.send", shadowOf(alarm.operation).getSavedIntent().getAction());
    }
}
