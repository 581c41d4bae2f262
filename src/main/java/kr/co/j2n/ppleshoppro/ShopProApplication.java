/*
 * Application object whose static reference to itself, set in onCreate, lets the static helpers
 * read and write one key each in the "commerce_preferences" shared preferences file. Those keys
 * hold the signed-in session: setLoginInformation fills them from a JSON response, logout blanks
 * some of them and isLogged checks two. onCreate prepares the Volley wrapper and, when Wi-Fi or
 * mobile data is connected, the socket; getSocket fetches the socket on demand. As the socket
 * listener, it records each send result in the chat content provider row and hands incoming
 * messages to NotificationCenter.
 */
package kr.co.j2n.ppleshoppro;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.multidex.MultiDexApplication;

import kr.co.j2n.ppleshoppro.db.CommerceDAO;
import kr.co.j2n.ppleshoppro.network.MyVolley;
import kr.co.j2n.ppleshoppro.service.NotificationCenter;
import kr.co.j2n.ppleshoppro.utils.Utils;
import kr.co.j2n.sdk.network.SocketSingleton;
import kr.co.j2n.sdk.utils.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopProApplication extends MultiDexApplication implements SocketSingleton.SocketListener{

	/**
	 * Assigned only in onCreate. Every static helper dereferences it, so calling any of them
	 * before onCreate throws a NullPointerException.
	 */
	private static ShopProApplication sInstance;
	public static boolean isAppStarted = false;
	public static synchronized ShopProApplication getInstance() {
		return sInstance;
	}
	/**
	 * Stays null when onCreate finds no network, until getSocket is called.
	 */
	private SocketSingleton socket;


	/**
	 * Returns true if any network whose type name is WIFI or MOBILE (case-insensitive) reports
	 * connected. A device connected only through some other type, such as ethernet, therefore gets
	 * false.
	 */
	public static boolean hasNetworkConnection()
	{
		boolean hasConnectedWifi = false;
		boolean hasConnectedMobile = false;

		ConnectivityManager cm = (ConnectivityManager)sInstance.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo[] netInfo = cm.getAllNetworkInfo();
		for (NetworkInfo ni : netInfo)
		{
			if (ni.getTypeName().equalsIgnoreCase("WIFI"))
				if (ni.isConnected())
					hasConnectedWifi = true;
			if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
				if (ni.isConnected())
					hasConnectedMobile = true;
		}
		if(hasConnectedWifi||hasConnectedMobile){
			return true;
		} else {
			return false;
		}
	}

	/**
	 * commit writes synchronously before returning. The sound, vibrate and light getters default
	 * to true, so each push alarm flag is on until explicitly set to false.
	 */
	public static void setPushAlarmSound(boolean sound) {
		SharedPreferences prefs;
		SharedPreferences.Editor editor;

		prefs = sInstance.getSharedPreferences("commerce_preferences", MODE_PRIVATE);
		editor = prefs.edit();
		editor.putBoolean("notification_sound", sound);

		editor.commit();
	}

	public static boolean getPushAlarmSound(){
		return sInstance.getSharedPreferences("commerce_preferences", MODE_PRIVATE).getBoolean("notification_sound", true);
	}

	public static void setPushAlarmVibrate(boolean vibrate) {
		SharedPreferences prefs;
		SharedPreferences.Editor editor;

		prefs = sInstance.getSharedPreferences("commerce_preferences", MODE_PRIVATE);
		editor = prefs.edit();
		editor.putBoolean("notification_vibrate", vibrate);

		editor.commit();
	}

	public static boolean getPushAlarmVibrate(){
		return sInstance.getSharedPreferences("commerce_preferences", MODE_PRIVATE).getBoolean("notification_vibrate", true);
	}

	public static void setPushAlarmLight(boolean light) {
		SharedPreferences prefs;
		SharedPreferences.Editor editor;

		prefs = sInstance.getSharedPreferences("commerce_preferences", MODE_PRIVATE);
		editor = prefs.edit();
		editor.putBoolean("notification_light", light);

		editor.commit();
	}

	public static boolean getPushAlarmLight(){
		return sInstance.getSharedPreferences("commerce_preferences", MODE_PRIVATE).getBoolean("notification_light", true);
	}

	/**
	 * Reads the key that setUserId writes; an empty string means no one has been stored.
	 */
	public static String getLoginId() {
		return sInstance.getSharedPreferences("commerce_preferences", MODE_PRIVATE).getString("commerce_user_id", "");
	}


	public static void setUserId( String user_id) {
		SharedPreferences prefs;
		SharedPreferences.Editor editor;

		prefs = sInstance.getSharedPreferences("commerce_preferences", MODE_PRIVATE);
		editor = prefs.edit();
		editor.putString("commerce_user_id", user_id);

		editor.commit();
	}

	public static void setUserSeq( String seq) {
		SharedPreferences prefs;
		SharedPreferences.Editor editor;

		prefs = sInstance.getSharedPreferences("commerce_preferences", MODE_PRIVATE);
		editor = prefs.edit();
		editor.putString("commerce_user_seq", seq);

		editor.commit();
	}

	public static String getUserSeq() {
		return sInstance.getSharedPreferences("commerce_preferences", MODE_PRIVATE).getString("commerce_user_seq", "");
	}


	public static void setPpleSeq( String seq) {
		SharedPreferences prefs;
		SharedPreferences.Editor editor;

		prefs = sInstance.getSharedPreferences("commerce_preferences", MODE_PRIVATE);
		editor = prefs.edit();
		editor.putString("pple_seq", seq);

		editor.commit();
	}

	public static String getPpleSeq() {
		return sInstance.getSharedPreferences("commerce_preferences", MODE_PRIVATE).getString("pple_seq", "");
	}

	public static String getAuthToken() {
		return sInstance.getSharedPreferences("commerce_preferences", MODE_PRIVATE).getString("commerce_user_token", "");
	}

	public static void setAuthToken( String token) {
		SharedPreferences prefs;
		SharedPreferences.Editor editor;

		prefs = sInstance.getSharedPreferences("commerce_preferences", MODE_PRIVATE);
		editor = prefs.edit();
		editor.putString("commerce_user_token", token);

		editor.commit();
	}

	public static String getUserName() {
		return sInstance.getSharedPreferences("commerce_preferences", MODE_PRIVATE).getString("commerce_user_name", "");
	}

	public static void setUserName(String name) {
		SharedPreferences prefs;
		SharedPreferences.Editor editor;

		prefs = sInstance.getSharedPreferences("commerce_preferences", MODE_PRIVATE);
		editor = prefs.edit();
		editor.putString("commerce_user_name", name);

		editor.commit();
	}

	public static String getUserPrfileImg() {
		return sInstance.getSharedPreferences("commerce_preferences", MODE_PRIVATE).getString("profile_img", "");
	}

	public static void setUserPrfileImg(String profile_img) {
		SharedPreferences prefs;
		SharedPreferences.Editor editor;

		prefs = sInstance.getSharedPreferences("commerce_preferences", MODE_PRIVATE);
		editor = prefs.edit();
		editor.putString("profile_img", profile_img);

		editor.commit();
	}

	public static String getUserPhone() {
		return sInstance.getSharedPreferences("commerce_preferences", MODE_PRIVATE).getString("commerce_user_phone", "");
	}

	public static void setUserPhone(String phone) {
		SharedPreferences prefs;
		SharedPreferences.Editor editor;

		prefs = sInstance.getSharedPreferences("commerce_preferences", MODE_PRIVATE);
		editor = prefs.edit();
		editor.putString("commerce_user_phone", phone);

		editor.commit();
	}


	/**
	 * Comes from a string resource, not from preferences, so it cannot be changed at runtime.
	 */
	public static String getSiteType(){
		return sInstance.getString(R.string.site_type);
	}

	/**
	 * Unlike the other getters, this one defaults to null, so callers must handle null rather than
	 * an empty string.
	 */
	public static String getUserProfile(){
		return sInstance.getSharedPreferences("commerce_preferences", MODE_PRIVATE).getString("commerce_user_profile", null);
	}

	public static String getShopInformation() {
		return sInstance.getSharedPreferences("commerce_preferences", MODE_PRIVATE).getString("shop_information", "");
	}

	public static void setShopInformation(String information) {
		SharedPreferences prefs;
		SharedPreferences.Editor editor;

		prefs = sInstance.getSharedPreferences("commerce_preferences", MODE_PRIVATE);
		editor = prefs.edit();
		editor.putString("shop_information", information);

		editor.commit();
	}

	public static String getInstallationId() {
		return Utils.id(sInstance);
	}

	/**
	 * optString yields an empty string for a missing key, so an absent field overwrites the stored
	 * value with "" instead of throwing. Note that "shop_seq" goes to the user seq and "seq" goes
	 * to the pple seq. Each setter commits on its own, which makes six separate disk writes.
	 */
	public static void setLoginInformation(JSONObject response) throws JSONException {
		setUserSeq(response.optString("shop_seq"));
		setUserId(response.optString("id"));
		setUserName(response.optString("name"));
		setAuthToken(response.optString("token"));
		setUserPhone(response.optString("phone"));
		setPpleSeq(response.optString("seq"));
	}

	/**
	 * Clears the seq, id, token and profile image but keeps the name, phone, pple seq and shop
	 * information. Blanking the seq and token is what makes isLogged return false.
	 */
	public static void logout()
	{
		setUserSeq("");
		setUserId("");
		setAuthToken("");
		setUserPrfileImg("");
	}

	/**
	 * Requires both the stored user seq and the auth token to be non-empty after passing through
	 * Utils.isNull.
	 */
	public static boolean isLogged(){
		return !Utils.isNull(getUserSeq()).equals("") && !Utils.isNull(getAuthToken()).equals("");
	}

	@Override
	public void onCreate() {
		// Must come first because hasNetworkConnection and every preference helper read sInstance.
		sInstance = this;
		getSharedPreferences("commerce_preferences", MODE_PRIVATE);

		MyVolley.init(this);
		// Without a connection here, the socket is created later by getSocket.
		if(hasNetworkConnection())socket = SocketSingleton.get(this);
		super.onCreate();
	}


	@Override
	public void sendMessageAckResult(JSONObject response) {

	}

	/**
	 * Updates the chat row whose _id equals the response's "idx". On success it stores the server
	 * timestamp and sets message_send to "1"; on a false or missing "success" it sets message_send
	 * to "-1".
	 */
	@Override
	public void sendMessageResult(JSONObject response) {
		Log.e("sendMessageResult!");
		try {
			if(response!=null&&response.optBoolean("success")){
				ContentValues cv = new ContentValues();
				cv.put("timestamp", response.optString("timestamp"));
				cv.put("message_send", "1");
				getInstance().getContentResolver().update(CommerceDAO.CHAT_URI, cv, "_id = ?", new String[]{response.optString("idx")});
			} else {
				ContentValues cv = new ContentValues();
				cv.put("message_send", "-1");
				getContentResolver().update(CommerceDAO.CHAT_URI, cv, "_id = ?", new String[]{response.optString("idx")});
			}
		} catch (Exception e){
			// Any exception during the success update falls back to marking the same row as failed
			// with "-1".
			ContentValues cv = new ContentValues();
			cv.put("message_send", "-1");
			getContentResolver().update(CommerceDAO.CHAT_URI, cv, "_id = ?", new String[]{response.optString("idx")});
		}
	}

	@Override
	public void ackMessageMake(JSONObject obj) {

	}

	@Override
	public void makeNotification(JSONArray msg,int type) {
		// Passes the array and type through unchanged to the notification center built on the
		// application context.
		NotificationCenter.getInstance(sInstance).sendNotification(msg,type);
	}

	/**
	 * Creates the socket lazily when onCreate skipped it for lack of a network, and anew after
	 * SocketSingleton.release (the main screen's onDestroy).
	 */
	public SocketSingleton getSocket(){
		// Overwrites the field on every call, so it always holds the instance most recently
		// returned.
		socket = SocketSingleton.get(this);
		return socket;
	}
}
