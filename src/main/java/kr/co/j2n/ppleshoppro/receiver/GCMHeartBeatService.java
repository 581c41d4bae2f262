/*
 * A started service whose lifetime drives the heartbeat. Creation cancels the restart alarm and
 * broadcasts the heartbeat start action to GCMHeartBeatReceiver. Destruction schedules a repeating
 * restart alarm that makes the receiver start the service again.
 */
package kr.co.j2n.ppleshoppro.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public class GCMHeartBeatService extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		// Not bindable; the service is only started.
		return null;
	}

	@Override
	public void onCreate() {

		super.onCreate();
		this.unregisterRestartAlarm();

		Intent intent = new Intent(this, GCMHeartBeatReceiver.class);
		intent.setAction("co.kr.keypin.ittalk.gcm.heartbeat.start");
		this.sendBroadcast(intent);
	}

	@Override
	public void onDestroy() {

		this.registerRestartAlarm();
	}

	private void registerRestartAlarm() {

		Intent intent = new Intent(this, GCMHeartBeatReceiver.class);
		intent.setAction("co.kr.keypin.ittalk.gcm.restart");
		PendingIntent sender = PendingIntent.getBroadcast(this, 0, intent, 0);
		AlarmManager am = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
		// The first restart attempt comes 10 s (1000 * 10 ms) after destruction, then one every 10
		// s until onCreate cancels the alarm.
		am.setRepeating(AlarmManager.RTC, System.currentTimeMillis() + 1000 * 10, 1000 * 10, sender);
	}

	private void unregisterRestartAlarm() {

		Intent intent = new Intent(this, GCMHeartBeatReceiver.class);
		intent.setAction("co.kr.keypin.ittalk.gcm.restart");
		// Must equal the intent in registerRestartAlarm, with the same action and request code 0,
		// for the cancel to match.
		PendingIntent sender = PendingIntent.getBroadcast(this, 0, intent, 0);
		AlarmManager am = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
		am.cancel(sender);
	}
}
