/*
 * Shared steps for app tests that drive real screens under Robolectric. Looper time and real time
 * both pass while waiting, so replies from network threads get posted and handled. open and next
 * build activities and let their first requests land. login, click, text and shows act on screens
 * the way a user would and read back what is shown.
 */
package kr.co.j2n.ppleshoppro;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubs.server.StandInRunner;
import kr.co.j2n.ppleshoppro.ui.LoginActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Runs the app under Robolectric against the stand-in servers, the way a user drives it. */
@RunWith(StandInRunner.class)
public abstract class AppTest {

    public static final String MEMBER_ID = "test@shop.example";
    public static final String MEMBER_PASS = "test1234";

    /** Lets the main looper and the network threads run until the condition holds. */
    public static void waitFor(BooleanSupplier condition) {
        // A condition that stays false fails the test after 15 seconds of real time.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            // Runs main-looper work due within the next 50ms; the sleep gives network threads real
            // time to post their replies.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // Runs whatever the last round left queued, so callers see the state after the condition
        // held.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets queued work and replies in flight settle for a while. */
    public static void settle() {
        long end = System.currentTimeMillis() + 700;
        // Reuses waitFor's loop only for its pumping; 700ms never reaches the 15-second limit.
        waitFor(() -> System.currentTimeMillis() > end);
    }

    public static <T extends Activity> T open(Class<T> cls) {
        return open(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
    }

    public static <T extends Activity> T open(Class<T> cls, Intent intent) {
        // setup runs create, start and resume and makes the activity visible; settle then lets its
        // first requests come back.
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        settle();
        return activity;
    }

    /** Opens the activity that {@code from} started, checking it is the expected one. */
    public static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = started(from);
        // The class name is checked before anything is built, so a wrong screen fails here.
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return open(expected, intent);
    }

    public static Intent started(Activity from) {
        // A one-slot array because the lambda cannot assign a local variable.
        Intent[] holder = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so each call sees the next started
        // activity only once.
        waitFor(() -> (holder[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertNotNull(holder[0]);
        return holder[0];
    }

    /** Logs the stand-in shop's member in through the login screen. */
    public static LoginActivity login() {
        LoginActivity login = open(LoginActivity.class);
        ((EditText) login.findViewById(R.id.loginInputId)).setText(MEMBER_ID);
        ((EditText) login.findViewById(R.id.loginInputPassword)).setText(MEMBER_PASS);
        click(login, R.id.loginBtn);
        // The login screen finishing is taken as the sign that sign-in went through; otherwise
        // waitFor fails after 15 seconds.
        waitFor(login::isFinishing);
        return login;
    }

    public static void click(Activity activity, int id) {
        View v = activity.findViewById(id);
        assertNotNull("no view " + id, v);
        v.performClick();
        // Runs what the click posted to the main looper; work that waits on a network reply still
        // needs waitFor or settle.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static String text(Activity activity, int id) {
        // Throws ClassCastException if the id names a view that is not a TextView.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** True when a shown TextView under {@code root} has the given text. */
    public static boolean shows(View root, String text) {
        // Matches on contains, so "500원" is also found in "34,500원"; isShown needs the view and
        // all its ancestors visible.
        if (root instanceof TextView && root.isShown() && ((TextView) root).getText().toString().contains(text)) {
            return true;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (shows(((ViewGroup) root).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean shows(Activity activity, String text) {
        return shows(activity.getWindow().getDecorView(), text);
    }
}
