/*
 * Declares success and error callbacks. Both receive a tag, and the success callback also gets the
 * request parameters.
 */
package kr.co.j2n.ppleshoppro.network;

import com.android.volley.error.VolleyError;

import java.util.Map;

public class ResultListener {
    public interface Listener<T> {
        void onResponse(T response, String tag, Map<String, String> params);
    }

    public interface ErrorListener {
        void onErrorResponse(VolleyError error, String tag);
    }
}
