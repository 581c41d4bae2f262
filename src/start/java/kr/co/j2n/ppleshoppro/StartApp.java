/*
 * Starts the app's launcher activity under Robolectric and follows every activity it starts for
 * about five seconds. It then prints the final activity and the visible product titles, and saves
 * a PNG of its window. Native graphics mode makes the draw produce real pixels.
 */
package kr.co.j2n.ppleshoppro;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.time.Duration;

import stubs.server.StandInRunner;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start on this machine: Robolectric hosts the app (its Application and the manifest's
 * launcher activity) against the stand-in servers. Not a test; README's start command runs it.
 */
@RunWith(StandInRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The launcher activity comes from the manifest through the package manager, so no class
        // name is written here.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        // 100 rounds of a 50ms sleep give about 5 seconds of real time for network replies; each
        // round also runs the main looper 100ms ahead.
        for (int i = 0; i < 100; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            Intent next = shadowOf(activity).getNextStartedActivity();
            // Each newly started activity, such as a start screen handing over, is built and
            // becomes the current one; only the last is reported.
            if (next != null) {
                activity = Robolectric.buildActivity(
                        Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            }
        }
        System.out.println("Reached: " + activity.getClass().getName());
        StringBuilder names = new StringBuilder();
        // Walks the whole window, so titles in any list on the final screen are printed.
        collect(activity.getWindow().getDecorView(), names);
        System.out.println("Products on screen:" + names);
        View root = activity.getWindow().getDecorView();
        // Sized from the decor view after setup, so the image matches the laid-out window.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path can be set with -Dscreenshot; otherwise it is target/start.png.
        try (FileOutputStream out = new FileOutputStream(System.getProperty("screenshot", "target/start.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Depth first in child order, so titles print in layout order; hidden views and their subtrees
     * add nothing.
     */
    private static void collect(View view, StringBuilder names) {
        if (view instanceof TextView && view.getId() == R.id.listProductTitle && view.isShown()) {
            names.append("\n  ").append(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), names);
            }
        }
    }
}
