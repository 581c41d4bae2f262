/*
 * Keeps push delivery alive with a repeating alarm that, on each tick, broadcasts two heartbeat
 * intents to the Google messaging client. Boot completion and the restart alarm both start
 * GCMHeartBeatService, whose onCreate sends the start action back here. The start action, and any
 * connectivity change that leaves a network connected, call setAlarm, which cancels the old alarm
 * before scheduling a new one. cancelAlarm and setAlarm must build equal intents (same component,
 * same action, request code 0) so that the cancel matches the alarm that was set.
 */
package kr.co.j2n.ppleshoppro.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class GCMHeartBeatReceiver extends BroadcastReceiver {
	private final String BOOT_ACTION = "android.intent.action.BOOT_COMPLETED";
	/**
	 * GCMHeartBeatService uses the start and restart strings as literals, so they must stay equal
	 * to these; onReceive dispatches on exact string equality.
	 */
	private final String GCM_HEART_BEAT_START_ACTION = "co.kr.keypin.ittalk.gcm.heartbeat.start";
	private final String GCM_HEART_BEAT_SEND_ACTION = "co.kr.keypin.ittalk.gcm.heartbeat.send";
	private final String GCM_RESTART_ACTION = "co.kr.keypin.ittalk.gcm.restart";

	public void cancelAlarm(Context context) {
		Intent intent = new Intent(context, GCMHeartBeatReceiver.class);
		intent.setAction(GCM_HEART_BEAT_SEND_ACTION);
		PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, 0);
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		am.cancel(sender);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Broadcasts without an action are ignored, which also keeps the equals calls below from
		// throwing.
		if (intent == null || intent.getAction() == null) {
			return;
		}

		if ( intent.getAction().equals(this.BOOT_ACTION)) {
			context.startService(new Intent(context, GCMHeartBeatService.class));
		} else if ( intent.getAction().equals(this.GCM_HEART_BEAT_START_ACTION)) {
			setAlarm(context);
		} else if ( intent.getAction().equals(this.GCM_HEART_BEAT_SEND_ACTION)) {
			// A tick only sends these two broadcasts and does not reschedule, because setRepeating
			// keeps firing on its own.
			context.sendBroadcast(new Intent("com.google.android.intent.action.MCS_HEARTBEAT"));
			context.sendBroadcast(new Intent("com.google.android.intent.action.GTALK_HEARTBEAT"));
		} else if ( intent.getAction().equals(this.GCM_RESTART_ACTION)) {
			// If the service is still running, startService does not rerun onCreate, so the
			// heartbeat start broadcast is not repeated.
			context.startService(new Intent(context, GCMHeartBeatService.class));
		} else if ( intent.getAction().equals(android.net.ConnectivityManager.CONNECTIVITY_ACTION)) {

			android.net.ConnectivityManager cm = (android.net.ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo network_info = cm.getActiveNetworkInfo();

			// A connectivity change with no connected network leaves the existing alarm in place.
			if (network_info != null && network_info.isConnected()) {
				this.setAlarm(context);
			}
		}
	}
	
	private void setAlarm(Context context) {
		// Cancelling first makes a reschedule replace the alarm rather than stack a second one. If
		// the network is down, the old alarm is still cancelled and no new one is set.
		this.cancelAlarm(context);

		android.net.ConnectivityManager cm = (android.net.ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network_info = cm.getActiveNetworkInfo();
		if (network_info != null && network_info.isConnected()) {
			AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			Intent i = new Intent(context, GCMHeartBeatReceiver.class);
			i.setAction(GCM_HEART_BEAT_SEND_ACTION);
			PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, 0);

			// Interval in minutes: 5 on mobile networks, 6 on Wi-Fi.
			int alarm_timeout = 5;
			if ( network_info.getType() == ConnectivityManager.TYPE_WIFI) {
				alarm_timeout = 6;
			}

			// RTC does not wake the device. The first tick is 10 s (10000 ms) from now, then one
			// every alarm_timeout minutes, e.g. 1000 * 60 * 6 = 360000 ms on Wi-Fi.
			am.setRepeating(AlarmManager.RTC, System.currentTimeMillis() + 1000 * 10, 1000 * 60 *alarm_timeout, pi);
		}
	}
}
