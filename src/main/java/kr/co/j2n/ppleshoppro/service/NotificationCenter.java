/*
 * Turns pushed chat and friend messages into system notifications. sendNotification works out
 * whether the app is in front and the screen is on and unlocked. triggerNotification filters each
 * message, and makeNotification stores chat messages and decides whether to notify.
 * makeChatNotificationMessage optionally fetches an icon on the main thread, and
 * makeNotificationOther builds and posts the notification. All bookkeeping (bound rooms, per-room
 * counts and ids, the batch countdown) lives in static fields shared by every instance.
 */
package kr.co.j2n.ppleshoppro.service;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;

import com.android.volley.error.VolleyError;
import com.android.volley.toolbox.ImageLoader;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ExecutionException;

import kr.co.j2n.ppleshoppro.R;
import kr.co.j2n.ppleshoppro.ShopProApplication;
import kr.co.j2n.ppleshoppro.db.ChatMessageDataSource;
import kr.co.j2n.ppleshoppro.models.ChatMessage;
import kr.co.j2n.ppleshoppro.network.MyVolley;
import kr.co.j2n.ppleshoppro.receiver.ScreenReceiver;
import kr.co.j2n.ppleshoppro.ui.MainViewActivity;
import kr.co.j2n.sdk.utils.Log;
import kr.co.j2n.sdk.utils.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotificationCenter {
	private static NotificationManager mNotificationManager;
	private static NotificationCenter notification;
	/**
	 * Room keys the user is currently viewing. With the screen on and the app in front, a message
	 * for such a room is stored but not notified.
	 */
	private static HashSet<String> mIsBoundTo = new HashSet<String>();
	/**
	 * Per-key count of notifications posted since the last reset, shown as the notification number
	 * once it is above 1.
	 */
	private static HashMap<String, Integer> notificationCount = new HashMap<String, Integer>();
	/**
	 * Per-key notification id, kept while the process lives. Later notifications for a room then
	 * replace its earlier one, and clearNotification can cancel it.
	 */
	private static HashMap<String, Integer> notificationId = new HashMap<String, Integer>();
	/**
	 * Ids are handed out by pre-increment, so the first one is 101.
	 */
	private static int lastNotificationId = 100;
	private Context context;
	private ChatMessageDataSource dataSource;
	/**
	 * Countdown set to the batch size in triggerNotification and decremented for each skipped or
	 * unposted message; makeNotificationOther posts only at 1. With no icons and three passing
	 * messages, the calls see 3, then 2, then 1, so only the third posts and resets the countdown
	 * to 0.
	 */
	private static int notification_alarm_count = 0;

	public static NotificationCenter getInstance(Context applicationContext) {
		if (notification == null) {
			return new NotificationCenter(applicationContext);
		} else {
			return notification;
		}
	}

	/**
	 * The NotificationManager is static and fetched only by the first instance; each instance gets
	 * its own data source.
	 */
	public NotificationCenter(Context applicationContext) {
		super();
		this.context = applicationContext;
		this.dataSource = new ChatMessageDataSource(this.context);
		if (mNotificationManager == null) {
			mNotificationManager = (NotificationManager) applicationContext.getSystemService(Context.NOTIFICATION_SERVICE);
		}
	}

	/**
	 * Adding a room also clears its count, so its next notification starts again at 1.
	 */
	public void addBoundId(String room_type) {
		if (room_type != null) {
			if (!mIsBoundTo.contains(room_type)) {
				mIsBoundTo.add(room_type);
			}
			this.resetNotificationCounter(room_type);
		}
	}

	public void removeBoundId(String room_type) {
		if (room_type != null) {
			mIsBoundTo.remove(room_type);
			this.resetNotificationCounter(room_type);
		}
	}

	/**
	 * Rooms that never had a notification have no id, so nothing is cancelled; the id mapping
	 * itself is kept.
	 */
	public void clearNotification(String room_type){
		if ( notificationId.containsKey(room_type) ){
			int nofifyId = notificationId.get(room_type);
			mNotificationManager.cancel(nofifyId);
		}
	}

	public void resetNotificationCounter(String room_type) {
		notificationCount.remove(room_type);
	}

	public void sendNotification(JSONArray message, int mode) {
		if (message != null) {
			if ( mode == 9999 ){ // TEST
				return;
			}
			try {
				// get() blocks the calling thread until the background foreground check finishes.
				boolean isForegroundApp = new ForegroundCheckAsync().execute(this.context).get();
				boolean isScreenOn = ScreenReceiver.wasScreenOn;
				KeyguardManager myKM = (KeyguardManager) this.context.getSystemService(Context.KEYGUARD_SERVICE);

				// A screen that is on but locked counts as off, so bound rooms are still notified
				// while the keyguard is up.
				this.triggerNotification(message, isForegroundApp, (isScreenOn && !myKM.inKeyguardRestrictedInputMode()), mode);

			} catch (InterruptedException e) {
				// If the wait is interrupted or the check fails, nothing is posted for this batch.
				e.printStackTrace();
			} catch (ExecutionException e) {
				e.printStackTrace();
			}
		}
	}

	private void triggerNotification(JSONArray msg, boolean isForegroundApp, boolean isScreenOn, int mode) {
		try {

			notification_alarm_count = msg.length();
			if ( mode != 0 && mode != 1 ){
				// FRIEND NOTIFICATION
				return;
			}
			// A JSONException from getString on a missing from or ctype key ends the whole loop in
			// the catch below, which skips the remaining messages.
			for (int i = 0; i < msg.length(); i++) {
				JSONObject message = msg.getJSONObject(i);

				String user_seq = ShopProApplication.getUserSeq();
				String from_seq = message.getString("from");

				// 채팅방만
				if ( from_seq == null || user_seq == null ){
					notification_alarm_count--;
					continue;
				}

				if ( user_seq != null && user_seq.equals("") ){
					notification_alarm_count--;
					continue;
				}

				// Messages the user sent themself are not notified.
				if ( user_seq.equals(from_seq) ) {
					notification_alarm_count--;
					continue;
				}

				if ( message.getString("ctype") == null ){
					continue;
				}
				// Messages already in the local store are counted down and skipped. For ctype 0,
				// the sender's name is copied to room_name, which later becomes an extra of the
				// tap intent.
				if ( !this.dataSource.isMessageDuplicated(message) ) {

					if ( message.getString("ctype").equals("0") ){
						message.put("room_name", message.optString("name"));
					}
					this.makeNotification(message, isForegroundApp, isScreenOn, mode);
				} else {
					notification_alarm_count--;
				}
			}

		} catch (Exception e) {
			Log.e(e.toString());
		}
	}
	private void makeNotification(JSONObject message, boolean isForegroundApp, boolean isScreenOn, int mode) {

		try {
			String from_name = message.optString("name");

			// An empty sender name is replaced with a fixed placeholder.
			if ( Utils.isNull(from_name).equals("")){
				from_name = "(알 수 없음)";
			}

			if (mode == 0 || mode == 1) {
				String from = message.getString("from");
				String room_type = message.getString("to");

				// The sender's name, the profile and the message are stored before the notify
				// decision, so they are saved even when nothing is shown.
				dataSource.userNameUpdate(from, from_name, message.optString("profile"));
				newMessage(message, mode);
				
				// Notifies unless the room is bound, the screen is on and unlocked, and the app is
				// in front. In that case a mode 0 message marks the room through updateReadFalg
				// instead.
				if (from == null || !mIsBoundTo.contains(room_type) || !isScreenOn || !isForegroundApp) {
					String msg = from_name + " : " + message.optString("msg");
					this.makeChatNotificationMessage(from_name, message.optString("msg"), msg, room_type, message, mode);
					
				} else {
					if (mode == 0) {
						dataSource.updateReadFalg(room_type);
					}
				}
			} else if ( mode == 2 ) {
				String msg_type = Utils.isNull(message.optString("type"));
				String msg = message.optString("message");

				// Friend messages notify only when the text is not empty and the type is 0 or 1,
				// all under the shared key friend_request.
				if ( !Utils.isNull(msg).equals("") && !Utils.isNull(msg_type).equals("") ) {
					if ( msg_type.equals("0") || msg_type.equals("1") ) {
						this.makeChatNotificationMessage(this.context.getString(R.string.app_name), msg, msg, "friend_request", message, mode);
					}
				}

			}
		} catch (Exception e) {
			Log.e(e.toString());
		}
	}

    private void makeChatNotificationMessage(final String title,  final  String msg, final String ticker, final String  key, final JSONObject message, final int mode ) throws Exception
    {
        final String iconURL = message.optString("icon");
        if( !Utils.isNull(iconURL).equals("") )
        {
			// The image request is posted to the main looper because Volley's ImageLoader expects
			// main-thread calls; the notification is then built from its callback.
			Handler handler = new Handler(Looper.getMainLooper());
			handler.post(new Runnable() {

				@Override
				public void run() {

					MyVolley.getImageLoader().get(iconURL, new ImageLoader.ImageListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							// A failed icon fetch still posts the notification, without a large
							// icon.
							makeNotificationOther(title, msg, ticker, key,  message, mode, null);
						}

						@Override
						public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
							// An icon not yet cached comes first as an immediate empty answer; the loaded one follows.
							if (isImmediate && response.getBitmap() == null) {
								return;
							}
							makeNotificationOther(title, msg, ticker, key,  message, mode, response.getBitmap());
						}
					});
				}
			});
        }
        else
        {
			// No icon address: posted at once, without a large icon.
			makeNotificationOther(title, msg, ticker, key,  message, mode, null);
        }
    }

	private void makeNotificationOther(String title, String msg, String ticker, String key, JSONObject message, int mode, Bitmap iconBitmap )
	{
		// Nothing is posted while the settings screen's push switch is off.
		if ( notification_alarm_count == 1 && context.getSharedPreferences("commerce_preferences", Context.MODE_PRIVATE).getBoolean("commerce_push_enabled", true) ){
			// The counter starts at 0 when the key is absent, so the first notification gets 1.
			int mNotificationCounter = 0;
			if (notificationCount.containsKey(key)) {
				mNotificationCounter = notificationCount.get(key);
			}
			mNotificationCounter++;
			notificationCount.put(key, mNotificationCounter);

			boolean sound    = ShopProApplication.getPushAlarmSound();
			boolean vibrate  = ShopProApplication.getPushAlarmVibrate();
			boolean light    = ShopProApplication.getPushAlarmLight();
			Intent resultIntent;
			if (!ShopProApplication.isAppStarted) {
				resultIntent = new Intent(context, MainViewActivity.class);
			} else {
				resultIntent = new Intent(context, MainViewActivity.class);
			}

			// NEW_TASK lets an activity start from a non-activity context. CLEAR_TOP with
			// SINGLE_TOP reuses an existing MainViewActivity, which then receives these extras.
			resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			resultIntent.setAction(Intent.ACTION_MAIN);
			resultIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			// These extras tell MainViewActivity which room to open; room_mode carries the mode, 0
			// or 1 for chat and 2 for friend requests.
			resultIntent.putExtra("fromNotification", true);
			resultIntent.putExtra("ctype", message.optInt("ctype"));
			resultIntent.putExtra("room_type", message.optString("to"));
			resultIntent.putExtra("room_name", message.optString("room_name"));
			resultIntent.putExtra("room_mode", mode);

			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context).setSmallIcon(R.drawable.sp_ic_launcher).setContentTitle(title).setContentText(msg).setTicker(ticker).setAutoCancel(true).setStyle(new NotificationCompat.BigTextStyle().bigText(msg));

				if ( iconBitmap != null ){
					mBuilder.setLargeIcon(iconBitmap);
				}

				if (sound) {
					Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
					mBuilder.setSound(uri);
				}
				if (vibrate) {
					// Pattern in ms: wait 500, vibrate 500, pause 500.
					mBuilder.setVibrate(new long[] { 500, 500, 500});
				}
				if ( light ) {
					// LED on for 1000 ms, off for 5000 ms.
					mBuilder.setLights(0xff00bff6, 1000, 5000);
				}

				if (mNotificationCounter > 1) {
					mBuilder.setNumber(mNotificationCounter);
				}

				int notifyId;

			String _room_type = key;
			// All mode 1 messages share the id key random_room, so they replace one another, while
			// the count still uses the room key.
			if (mode == 1) {
				_room_type = "random_room";
			}
			if (notificationId.containsKey(_room_type)) {
				notifyId = notificationId.get(_room_type);
			} else {
				lastNotificationId++;
				notifyId = lastNotificationId;
				notificationId.put(_room_type, notifyId);
			}
			// Using notifyId as the request code gives each room its own PendingIntent, and the
			// flags make the tap intent carry the newest extras.
			PendingIntent pendingIntent = PendingIntent.getActivity(context, notifyId, resultIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_UPDATE_CURRENT);
			mBuilder.setContentIntent(pendingIntent);
			mNotificationManager.notify(notifyId, mBuilder.build());

			// After the reset to 0, any later call from the same batch falls into the decrement
			// branch.
			notification_alarm_count = 0;

		} else {
			notification_alarm_count--;
		}
	}

	private void newMessage(JSONObject msg, int mode) {
		try {

			// getString on a missing from, to or name throws and skips the whole save, which is
			// only logged.
			String[] room_users = { msg.getString("from") };
			// roomCreate is called for every stored message, with the sender as the only room
			// user.
			dataSource.roomCreate(msg.getString("to"), msg.getString("name"), room_users);

			ChatMessage message = new ChatMessage();
			message.setRoom_type(msg.optString("to"));
			message.setUser_seq(msg.optString("from"));
			message.setMessage(msg.optString("msg"));
			message.setMessage_type(msg.optString("mtype"));
			message.setGroup_type(msg.optString("ctype"));
			message.setTimestamp("" + msg.optString("timestamp"));
			message.setMessage_status("1");
			message.setProvider(msg.optString("provider"));
			message.setFile_path(msg.optString("file"));

			dataSource.newMessage(message, false);
		} catch (Exception e) {
			Log.e(e.toString());
		}

	}

	private class ForegroundCheckAsync extends AsyncTask<Context, Void, Boolean> {
		@Override
		protected Boolean doInBackground(Context... params) {
			final Context context = params[0];
			return isAppOnForeground(context);
		}

		/**
		 * The app counts as in front when a running process named after the package has foreground
		 * importance; a null process list counts as background.
		 */
		private boolean isAppOnForeground(Context context) {
			ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
			if (appProcesses == null) {
				return false;
			}
			final String packageName = context.getPackageName();
			for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
				if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && appProcess.processName.equals(packageName)) {
					return true;
				}
			}
			return false;
		}
	}
}
