package kr.co.j2n.ppleshoppro.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Patterns;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

import kr.co.j2n.ppleshoppro.R;
import kr.co.j2n.ppleshoppro.ShopProApplication;

/**
 * Static helpers of the app. getPrice and getStatusText read their words through
 * ShopProApplication.getInstance(), so they work only after the application has started.
 */
public class Utils {

	private static String sID = null;

	public static String isNull(String str) {
		return kr.co.j2n.sdk.utils.Utils.isNull(str);
	}

	/**
	 * True only for a whole number in the long range, e.g. "-500"; false for null, "", "1.5" or "abc".
	 */
	public static boolean isNumberic(String str) {
		if (str == null || str.length() == 0)
			return false;
		try {
			Long.parseLong(str);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * "30000" gives "30,000" + sp_word_won; text that is not a whole number is returned as it is.
	 */
	public static String getPrice(String price) {
		if (!isNumberic(price))
			return price;
		DecimalFormat df = new DecimalFormat("#,##0", DecimalFormatSymbols.getInstance(Locale.US));
		return df.format(Long.parseLong(price)) + ShopProApplication.getInstance().getString(R.string.sp_word_won);
	}

	/**
	 * Unix seconds to "yyyy.MM.dd". Longer than 12 digits is taken as milliseconds, as the chat
	 * rows do. Null or non-numeric input gives "".
	 */
	public static String timeConvert(String time) {
		if (!isNumberic(time))
			return "";
		long t = Long.parseLong(time);
		if (time.length() <= 12)
			t = t * 1000;
		return new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault()).format(new Date(t));
	}

	public static float getDensity(Context context) {
		return context.getResources().getDisplayMetrics().density;
	}

	public static PackageInfo getVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			// The app's own package is always there.
			throw new RuntimeException(e);
		}
	}

	public static boolean hasHoneycomb() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}

	/**
	 * A random id made on first use and kept in its own preferences file, so logout does not
	 * change it.
	 */
	public synchronized static String id(Context context) {
		if (sID == null) {
			SharedPreferences prefs = context.getSharedPreferences("device_installation", Context.MODE_PRIVATE);
			sID = prefs.getString("id", null);
			if (sID == null) {
				sID = UUID.randomUUID().toString();
				prefs.edit().putString("id", sID).commit();
			}
		}
		return sID;
	}

	public static boolean isValidEmail(String email) {
		return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	/**
	 * Only Korea (+82) is known: a domestic mobile number of digits, e.g. 01012345678.
	 */
	public static boolean phone_valid(String callingCode, String number) {
		return "+82".equals(callingCode) && number != null && number.matches("01[016789][0-9]{7,8}");
	}

	/**
	 * Order status code to its word: 0-3 payment, preparing, shipping, delivered; 7-8 cancel;
	 * 9-10 return; 11 exchange; anything else sp_word_unknown.
	 */
	public static String getStatusText(String status) {
		int res = R.string.sp_word_unknown;
		String s = isNull(status);
		if (s.equals("0")) res = R.string.sp_word_wait_pay;
		else if (s.equals("1")) res = R.string.sp_word_ready_shipping;
		else if (s.equals("2")) res = R.string.sp_word_shipping;
		else if (s.equals("3")) res = R.string.sp_word_complete_shipping;
		else if (s.equals("7") || s.equals("8")) res = R.string.sp_word_cancel_buy;
		else if (s.equals("9") || s.equals("10")) res = R.string.sp_word_return;
		else if (s.equals("11")) res = R.string.sp_word_exchange;
		return ShopProApplication.getInstance().getString(res);
	}
}
