/*
 * Handles incoming push intents on an IntentService worker thread. It checks the message type. For
 * a normal message, it wraps the JSON in the msg extra into a one-element array and hands it to
 * SocketSingleton.sendNotification, with a mode picked from the type extra. Send-error and deleted
 * messages are accepted but do nothing, and the wakeful intent is completed at the end.
 */
package kr.co.j2n.ppleshoppro.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import kr.co.j2n.ppleshoppro.receiver.GCMBroadcastReceiver;
import kr.co.j2n.ppleshoppro.utils.Log;
import kr.co.j2n.ppleshoppro.utils.Utils;
import kr.co.j2n.sdk.network.SocketSingleton;

import org.json.JSONArray;
import org.json.JSONObject;

public class GCMIntentService extends IntentService {

	public GCMIntentService(){
		super("GCMIntentService");
	}

	@Override
	public void onCreate(){

		super.onCreate();
	}

	/**
	 * Returns the installed versionCode; a missing package is rethrown as an unchecked exception.
	 */
	public static int getAppVersion(Context context){
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			throw new RuntimeException("Could not get package name: " + e);
		}
	}

	@Override
	protected void onHandleIntent(Intent intent){

		Bundle extras = intent.getExtras();

		Log.e("push","push 도착!");
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);

		String messageType = gcm.getMessageType(intent);

		// Intents with no extras skip straight to completing the wakeful intent.
		if (!extras.isEmpty()){
			if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)){
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)){
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)){
				try{
					String type = Utils.isNull(intent.getStringExtra("type"));
					JSONArray arr = new JSONArray();
					JSONObject msg = new JSONObject(intent.getStringExtra("msg"));
					arr.put(msg);
					// chat maps to mode 0, friend to 2 and test to 9999; any other type is dropped
					// without a notification.
					if ( type.equals("chat") ) {
						SocketSingleton.get(this.getApplicationContext()).sendNotification(arr, 0);
					} else if ( type.equals("friend") ) {
						SocketSingleton.get(this.getApplicationContext()).sendNotification(arr, 2);
					} else if ( type.equals("test") ) {
						SocketSingleton.get(this.getApplicationContext()).sendNotification(arr, 9999);
					}
				}catch(Exception e){
					// A missing or malformed msg extra ends up here and is only logged.
					Log.e(""+e.toString() );
				}
			}
		}
		// Runs whether or not the message branch failed, since that branch catches its own
		// exceptions.
		GCMBroadcastReceiver.completeWakefulIntent(intent);
	}

}
