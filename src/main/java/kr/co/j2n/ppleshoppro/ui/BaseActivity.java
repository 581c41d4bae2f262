/*
 * Common base for the app's screens. In onCreate each instance adds itself to a shared static
 * list, registers a screen on/off receiver, plays a fade transition and starts a network time
 * lookup; onDestroy undoes the list entry and the receiver. The lookup runs on an AsyncTask, reads
 * a 32-bit seconds count from a time-protocol socket and stores its difference from the device
 * clock in a static offset that getServerTime subtracts. Network results arrive through the
 * ResultListener callbacks, which here only log errors and ignore responses, so subclasses
 * override them.
 */
package kr.co.j2n.ppleshoppro.ui;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

import com.android.volley.error.VolleyError;

import java.io.DataInputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

import kr.co.j2n.ppleshoppro.R;
import kr.co.j2n.ppleshoppro.network.ResultListener;
import kr.co.j2n.ppleshoppro.receiver.GCMHeartBeatService;
import kr.co.j2n.ppleshoppro.receiver.ScreenReceiver;
import kr.co.j2n.ppleshoppro.utils.Log;

import org.json.JSONObject;

public abstract class BaseActivity extends AppCompatActivity implements ResultListener.Listener<JSONObject>, ResultListener.ErrorListener {
    /**
     * Every live BaseActivity, each added at most once in onCreate and removed in onDestroy; the
     * list is created on first use.
     */
    public static ArrayList<BaseActivity> activities;

    private BroadcastReceiver mReceiver;
    /**
     * Device clock minus server clock in milliseconds, written by DateAtHost. It stays 0 until a
     * lookup succeeds, so until then getServerTime returns plain device time.
     */
    public static long server_time_offset = 0;
    @Override
    public void onErrorResponse(VolleyError error, String tag) {
        Log.e("test", "error : " + error.toString());
    }

    /**
     * Returns server time in whole seconds since 1970 by taking the offset off the device clock.
     * For example, a device reading of 1,000,000 ms with an offset of 4,000 ms gives 996 s.
     */
    public static long getServerTime() {
        return (System.currentTimeMillis() - server_time_offset) / 1000;
    }

    @Override
    public void onResponse(JSONObject response, String tag, Map<String, String> params) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    public ActionBar actionBar;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.fade_in_compat, R.anim.fade_out);
        // Each screen created starts its own lookup, so the shared offset is refreshed on every
        // onCreate.
        new TimeAsync().execute();
        actionBar = getSupportActionBar();

        if(actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(true);

            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }
        mReceiver = new ScreenReceiver();
        registerReceiver();
        // The service is started only when no running service reports exactly this class name.
        if (!isServiceRunning(this, "co.kr.keypin.ittalk.receiver.GCMHeartBeatService")) {
            startService(new Intent(BaseActivity.this, GCMHeartBeatService.class));
        }
        if(activities == null)
            activities = new ArrayList<BaseActivity>();
        if(!activities.contains(this))
            activities.add(this);
    }
    private boolean isServiceRunning(Context ctx, String s_service_name) {
        ActivityManager manager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        boolean b_is_running = false;

        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (s_service_name.equals(service.service.getClassName()))
                b_is_running = true;
        }

        return b_is_running;
    }

    public static boolean getScreenStatus() {
        return ScreenReceiver.wasScreenOn;
    }
    @Override
    protected void onPause() {
        super.onPause();
    }

    private void registerReceiver() {
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(mReceiver, filter);
    }

    private void unregisterReceiver() {
        try {
            // unregisterReceiver throws IllegalArgumentException when the receiver is not
            // registered, and that case is ignored.
            unregisterReceiver(mReceiver);
        } catch(IllegalArgumentException  e) {}
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver();
        if(activities != null)
            activities.remove(this);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
    /**
     * Forwards messages to the activity's handleMessage through a WeakReference, so queued
     * messages don't keep a finished activity reachable; once the activity is collected, messages
     * are dropped.
     */
    static class StaticHandler extends Handler {
        private final WeakReference<BaseActivity> mActivity;

        StaticHandler(BaseActivity activity) {
            mActivity = new WeakReference<BaseActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            BaseActivity activity = mActivity.get();
            if (activity != null) {
                activity.handleMessage(msg);
            }
        }
    }
    /**
     * Default no-op target for StaticHandler; subclasses override it.
     */
    public void handleMessage(Message msg) {}

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.fade_in_compat, R.anim.fade_out);
    }
    // Reads the server time over the time protocol and stores its offset to the local clock
    public static class DateAtHost extends Date {

        private static final long serialVersionUID = -7177019333617545915L;
        static int timePort = 37;
        // Seconds between 1900-01-01 and 1970-01-01
        static final long offset = 2208988800L;

        public DateAtHost(String ipAt) throws IOException {
            this(ipAt, timePort);
        }

        public DateAtHost(String host, int port) throws IOException {
            super();

            Socket server = new Socket(host, port);
            DataInputStream din = new DataInputStream(server.getInputStream());
            // readInt returns the server's 32-bit seconds count as a signed int.
            int time = din.readInt();

            server.close();

            // Adding 2^32 turns a negative signed reading into its unsigned value, and subtracting
            // offset shifts it to seconds since 1970. For example, a reading of -1 becomes
            // 4294967295, and minus 2208988800 that is 2085978495 s. Only a positive result
            // updates server_time_offset, which becomes device milliseconds minus that value times
            // 1000.
            if(time+4294967296L-offset > 0)
                server_time_offset =  System.currentTimeMillis() - ((time+4294967296L-offset)*1000);
        }
    }

    public class TimeAsync extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            try {
                // The new object is discarded and is used only for the offset it writes. An
                // IOException from connecting or reading leaves the previous offset in place.
                new DateAtHost("time.bora.net", DateAtHost.timePort);
            } catch (IOException e) {
                Log.e("test", "err : "+e.toString());
            }

            return null;
        }
    }
}
