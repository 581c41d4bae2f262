package kr.co.j2n.ppleshoppro.ui.dialog.share;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.Map;

import kr.co.j2n.ppleshoppro.utils.Log;

/**
 * Posts to KakaoStory through its storylink://posting link, opened by whichever app handles it.
 */
public class StoryLink {
    private static final String POSTING_URI = "storylink://posting";
    private Context mContext;

    private StoryLink(Context context) {
        mContext = context;
    }

    public static StoryLink getLink(Context context) {
        return new StoryLink(context);
    }

    /**
     * True when an installed app handles the posting link.
     */
    public boolean isAvailableIntent() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(POSTING_URI));
        return !mContext.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }

    /**
     * Every value is URL-encoded with the given encoding; urlInfo goes as JSON, String[] values as
     * arrays. Nothing is opened when the link cannot be built.
     */
    public void openKakaoLink(Context context, String post, String appId, String appVer, String appName, String encoding, Map<String, Object> urlInfo) {
        try {
            JSONObject info = new JSONObject();
            for (Map.Entry<String, Object> e : urlInfo.entrySet()) {
                if (e.getValue() instanceof String[]) {
                    JSONArray arr = new JSONArray();
                    for (String s : (String[]) e.getValue()) arr.put(s);
                    info.put(e.getKey(), arr);
                } else {
                    info.put(e.getKey(), e.getValue());
                }
            }
            String uri = POSTING_URI + "?post=" + encode(post, encoding)
                    + "&appid=" + encode(appId, encoding)
                    + "&appver=" + encode(appVer, encoding)
                    + "&apiver=1.0"
                    + "&appname=" + encode(appName, encoding)
                    + "&urlinfo=" + encode(info.toString(), encoding);
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
        } catch (Exception e) {
            Log.e(e.toString());
        }
    }

    // A null value (e.g. no versionName) goes as "".
    private static String encode(String value, String encoding) throws Exception {
        return value == null ? "" : URLEncoder.encode(value, encoding);
    }
}
