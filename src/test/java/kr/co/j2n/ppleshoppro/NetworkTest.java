/*
 * Sends the app's Request subclass through MyVolley's queue and checks what reaches its listeners:
 * the JSON body, the tag, and the field map, which includes the session fields. A body that is not
 * JSON and an unknown path both go to the error listener with the tag. A last test checks that an
 * image URL built from API.IMAGE_URL loads as a bitmap of the asked size.
 */
package kr.co.j2n.ppleshoppro;

import android.graphics.drawable.BitmapDrawable;

import com.android.volley.error.VolleyError;
import com.android.volley.ui.NetworkImageView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import kr.co.j2n.ppleshoppro.handler.Request;
import kr.co.j2n.ppleshoppro.network.API;
import kr.co.j2n.ppleshoppro.network.MyVolley;
import kr.co.j2n.ppleshoppro.network.ResultListener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** handler.Request through MyVolley's queue against the stand-in shop server, and image loading. */
public class NetworkTest extends AppTest {

    /**
     * Records whichever callback runs. Both callbacks set tag, so a non-null tag marks delivery
     * and serves as the wait condition.
     */
    static class Result implements ResultListener.Listener<JSONObject>, ResultListener.ErrorListener {
        JSONObject json;
        String tag;
        Map<String, String> params;
        VolleyError error;

        @Override
        public void onResponse(JSONObject rst, String code, Map<String, String> filedErrors) {
            json = rst;
            tag = code;
            // The third argument is kept as params, and the tests read the request's sent fields
            // from it.
            params = filedErrors;
        }

        @Override
        public void onErrorResponse(VolleyError e, String code) {
            error = e;
            tag = code;
        }
    }

    @Test
    public void requestCarriesSessionToServerAndListener() {
        login();
        Result r = new Result();
        Map<String, String> params = new HashMap<>();
        params.put("page", "1");
        Request req = new Request(Request.Method.POST, API.MY_INFO, params, r, r);
        req.setTag("my_info");
        MyVolley.getRequestQueue().add(req);
        waitFor(() -> r.tag != null);

        assertNull(r.error);
        // The message carries the whole reply, so a failure shows what the server answered.
        assertTrue(r.json.toString(), r.json.optBoolean("success")); // the stand-in found the session
        assertEquals("my_info", r.tag);
        assertEquals("1", r.params.get("page"));
        // The session's seq, token and site type are added to the fields beside the caller's own
        // "page".
        assertEquals(ShopProApplication.getUserSeq(), r.params.get("seq"));
        assertEquals(ShopProApplication.getAuthToken(), r.params.get("token"));
        assertEquals(ShopProApplication.getSiteType(), r.params.get("site_type"));
        assertFalse(r.params.get("token").isEmpty() || r.params.get("site_type").isEmpty());
        // The session fields are not written into the map the caller passed in.
        assertFalse("caller's map untouched", params.containsKey("token"));
    }

    @Test
    public void answersNoListenerCanTake() {
        // an HTML page is delivered, and fails to the error listener with its tag
        Result page = new Result();
        String[] body = new String[1];
        // Overrides deliverResponse to capture the raw body before the parent's handling passes it
        // on.
        Request html = new Request(Request.Method.POST, API.PAYMENT, null, page, page) {
            @Override
            protected void deliverResponse(String response) {
                body[0] = response;
                super.deliverResponse(response);
            }
        };
        html.setTag("payment");
        MyVolley.getRequestQueue().add(html);
        waitFor(() -> body[0] != null && page.tag != null);
        // The body contains markup rather than JSON, yet it arrives at the error listener with no
        // JSON set.
        assertTrue(body[0], body[0].contains("<"));
        assertEquals("payment", page.tag);
        assertNotNull(page.error);
        assertNull(page.json);

        // a call the server does not know fails to the error listener with its tag
        Result missing = new Result();
        Request req = new Request(Request.Method.POST, API.BASE_URL + "no/such/call", null, missing, missing);
        req.setTag("missing");
        MyVolley.getRequestQueue().add(req);
        waitFor(() -> missing.tag != null);
        assertNotNull(missing.error);
        assertEquals("missing", missing.tag);
        // An unknown path gives a 404, which the error listener receives with the server's
        // response attached.
        assertEquals(404, missing.error.networkResponse.statusCode);
        assertNull(missing.json);
    }

    @Test
    public void imageUrlEndsAsBitmap() {
        NetworkImageView view = new NetworkImageView(RuntimeEnvironment.getApplication());
        // The file name fills the first slot and "40" and "30" the next two. The checks below show
        // these become the bitmap's width and height.
        view.setImageUrl(String.format(API.IMAGE_URL, "goods-1-1.jpg", "40", "30"), MyVolley.getImageLoader());
        waitFor(() -> view.getDrawable() instanceof BitmapDrawable);
        assertEquals(40, ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth());
        assertEquals(30, ((BitmapDrawable) view.getDrawable()).getBitmap().getHeight());
    }
}
