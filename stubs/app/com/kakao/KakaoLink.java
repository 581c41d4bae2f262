/*
 * Stand-in for the Kakao SDK's KakaoLink, which no registry here serves. It sends the built text to
 * KakaoTalk (package com.kakao.talk) by an ACTION_SEND intent, and reports when KakaoTalk is not
 * installed.
 */
package com.kakao;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public class KakaoLink {
	private static final String KAKAOTALK_PACKAGE = "com.kakao.talk";
	private final String packageName;

	private KakaoLink(String packageName) {
		this.packageName = packageName;
	}

	public static KakaoLink getKakaoLink(Context context) throws KakaoParameterException {
		if (context == null)
			throw new KakaoParameterException("No context.");
		return new KakaoLink(context.getPackageName());
	}

	public KakaoTalkLinkMessageBuilder createKakaoTalkLinkMessageBuilder() {
		return new KakaoTalkLinkMessageBuilder(packageName);
	}

	public void sendMessage(String message, Context context) throws KakaoParameterException {
		try {
			context.getPackageManager().getPackageInfo(KAKAOTALK_PACKAGE, 0);
		} catch (PackageManager.NameNotFoundException e) {
			throw new KakaoParameterException("Not installed KakaoTalk.");
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.setPackage(KAKAOTALK_PACKAGE);
		intent.putExtra(Intent.EXTRA_TEXT, message);
		if (!(context instanceof Activity))
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			throw new KakaoParameterException("Not installed KakaoTalk.");
		}
	}
}
