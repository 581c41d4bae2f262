/*
 * Shares a title, link and message through one of four channels picked by an integer code: a
 * Facebook share activity or its mobile web sharer, a KakaoTalk link message, a KakaoStory post,
 * or the SMS composer. The constructor gets the Kakao link client and message builder once and
 * keeps them with the context for later sends. sendShareMessage first rewrites the link into an
 * image address, then hands off to share and getComponent, shareKakaoTalk, sendPostingLink or an
 * inline SMS intent. Kakao parameter errors and a missing story app are shown to the user through
 * alert.
 */
package kr.co.j2n.ppleshoppro.ui.dialog.share;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.kakao.KakaoLink;
import com.kakao.KakaoParameterException;
import com.kakao.KakaoTalkLinkMessageBuilder;

import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import kr.co.j2n.ppleshoppro.R;
import kr.co.j2n.ppleshoppro.utils.Log;
import kr.co.j2n.ppleshoppro.network.API;

public class AppLink {
    /**
     * Set once in the constructor; if getKakaoLink or the builder call throws
     * KakaoParameterException, the empty catch leaves both fields null.
     */
    private KakaoLink kakaoLink;
    /**
     * One builder, created in the constructor, serves every call to shareKakaoTalk.
     */
    private KakaoTalkLinkMessageBuilder kakaoTalkLinkMessageBuilder;
    private Context mContext;

    public AppLink(Context context) {
        mContext = context;
        try {
            kakaoLink = KakaoLink.getKakaoLink(context);
            kakaoTalkLinkMessageBuilder =
                    kakaoLink.createKakaoTalkLinkMessageBuilder();
        } catch (KakaoParameterException e) {
        }
    }

    /**
     * which picks the channel: 1 Facebook, 2 KakaoTalk, 3 KakaoStory, 4 SMS, and any other value
     * does nothing after the rewrite. Every channel receives the rewritten image address in
     * make_short_url, not the value the caller passed.
     */
    public void sendShareMessage(int which, String share_title, String make_short_url,String message) {
        try {
            // The URL is encoded and wrapped in the image endpoint with 800 and 550. If encoding
            // throws, the raw value is used.
            make_short_url = String.format(API.IMAGE_URL, URLEncoder.encode(make_short_url, "UTF-8"), "800", "550");
        } catch (Exception e) {
            Log.e(e.toString());
        }

        switch (which) {
            case 1://페이스북
                // share returns false only when no installed activity has that exact class name.
                // The text is the title and the link joined by a space, e.g. "Shoes" and link L
                // give "Shoes L".
                if (!share(share_title, share_title + " " + make_short_url, "com.facebook.katana.ShareLinkActivity")) {
                    try {// 페북이 없을 경우 고고
                        // The fallback opens the mobile web sharer with the already formatted
                        // address encoded again as the u parameter and the title as t.
                        String url = "http://m.facebook.com/sharer.php?u=" + URLEncoder.encode(make_short_url, "UTF-8") + "&t=" + URLEncoder.encode(share_title, "UTF-8");

                        Intent facebookLaunch = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        // An encoding error or no app able to view the URL lands in the empty
                        // catch, so nothing is shown.
                        mContext.startActivity(facebookLaunch);
                    } catch (Exception e) {
                    }
                }
                break;
            case 2://카카오톡
                shareKakaoTalk(share_title, make_short_url, message);

                break;
            case 3://카카오스토리
                try {
                    // NameNotFoundException is only printed, so the user sees no dialog in that
                    // case.
                    sendPostingLink(share_title, make_short_url, message);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                break;
            case 4://문자
                // The sms_body extra with the mms-sms type opens the messaging app with the body
                // prefilled, and the body puts title, link and message on three lines.
                Intent sendIntent = new Intent(Intent.ACTION_VIEW);
                String smsBody = share_title + "\n" + make_short_url + "\n" + message;
                sendIntent.putExtra("sms_body", smsBody);
                sendIntent.setType("vnd.android-dir/mms-sms");
                mContext.startActivity(sendIntent);
                break;
        }
    }

    /**
     * Sends a text/plain ACTION_SEND. With an activity name it targets that activity through
     * getComponent and returns false without starting anything if none matches. With null it shows
     * the system chooser and returns true.
     */
    private boolean share(String subject, String text, String activityName) {
        boolean sucShare = true;

        Intent intent = new Intent(Intent.ACTION_SEND);

        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);

        if (activityName != null) {
            ComponentName componentName = getComponent(intent, activityName);

            // 해당 앱이 설치되지 않은 경우
            if (componentName == null) {
                sucShare = false;
            } else {
                intent.setComponent(componentName);
                mContext.startActivity(intent);
            }

        } else {
            mContext.startActivity(Intent.createChooser(intent, "Sample Style"));
        }

        return sucShare;
    }

    /**
     * Asks the package manager for every activity that can handle the intent and returns the first
     * whose class name equals activityName. The component uses that activity's own package.
     * Returns null when the list is empty or nothing matches.
     */
    private ComponentName getComponent(Intent intent, String activityName) {
        List<ResolveInfo> activityList = mContext.getPackageManager().queryIntentActivities(intent, 0);
        final int size = activityList.size();

        for (int i = 0; i < size; i++) {
            ResolveInfo app = activityList.get(i);

            if (app.activityInfo.name.equals(activityName)) {
                ActivityInfo activity = app.activityInfo;

                return new ComponentName(activity.applicationInfo.packageName, activity.name);
            }
        }

        return null;
    }

    /**
     * Adds the title as text, the link as an image and an app button to the shared builder, then
     * builds and sends the message. A KakaoParameterException from any of these steps is shown in
     * an alert.
     */
    private void shareKakaoTalk(String shareTitle, String shareUrl, String message) {
        try {
            kakaoTalkLinkMessageBuilder.addText(shareTitle)
                    .addImage(shareUrl, 360, 560)
                    .addAppButton("앱으로 이동");

            kakaoLink.sendMessage(kakaoTalkLinkMessageBuilder.build()
                    , mContext
            );
        } catch (KakaoParameterException e) {
            alert(e.getMessage());
        }
    }

    /**
     * 카카오스토리에 post를 등록
     *
     * @param title  입력한 post의 텍스트
     * @param imgUrl 이미지 URL
     */
    public void sendPostingLink(String title, String imgUrl, String message) throws PackageManager.NameNotFoundException {
        // Hashtable rejects null values, so a null title, message or imgUrl throws
        // NullPointerException here. The initial capacity of 1 only sizes the table, and it grows
        // as the four entries are added.
        Map<String, Object> urlInfoAndroid = new Hashtable<String, Object>(1);
        urlInfoAndroid.put("title", title);
        urlInfoAndroid.put("desc", message);
        urlInfoAndroid.put("imageurl", new String[]{imgUrl});
        urlInfoAndroid.put("type", "article");
        StoryLink storyLink = StoryLink.getLink(mContext);

        // If the story app cannot take the intent, the user gets an alert and nothing is posted.
        if (!storyLink.isAvailableIntent()) {
            alert("Not installed KakaoStory.");
            return;
        }

        // This app's package name and its version name are passed along. The getPackageInfo lookup
        // is the call that can throw NameNotFoundException to the caller.
        storyLink.openKakaoLink(mContext,
                imgUrl,
                mContext.getPackageName(),
                mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName,
                "Sample Style",
                "UTF-8",
                urlInfoAndroid);
    }

    /**
     * Shows a dialog titled with the app name. The OK button has no listener, so it only closes
     * the dialog.
     */
    private void alert(String message) {
        new AlertDialog.Builder(mContext).
                setIcon(android.R.drawable.ic_dialog_alert).
                setTitle(R.string.app_name).
                setMessage(message).
                setPositiveButton(android.R.string.ok, null).
                create().
                show();
    }
}
