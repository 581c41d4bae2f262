/*
 * Volley string request that posts a form parameter map and hands the response body to a listener
 * as a JSONObject. The constructor copies the caller's parameters and fills seq, site_type and
 * token from ShopProApplication where they are missing; getParams supplies that map.
 * parseNetworkResponse decodes the bytes, deliverResponse parses them, and both callbacks receive
 * the tag from setTag.
 */
package kr.co.j2n.ppleshoppro.handler;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.error.AuthFailureError;
import com.android.volley.error.VolleyError;
import com.android.volley.request.StringRequest;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import kr.co.j2n.ppleshoppro.ShopProApplication;
import kr.co.j2n.ppleshoppro.network.ResultListener;
import kr.co.j2n.ppleshoppro.utils.Log;
import kr.co.j2n.sdk.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class Request extends StringRequest {

    private Map<String, String> mParams = new HashMap<String, String>();
    private ResultListener.Listener<JSONObject> mListener;
    private ResultListener.ErrorListener mErrorListener;
    /**
     * Empty until setTag is called; it is passed to both the success and error callbacks so
     * callers can tell requests apart.
     */
    private String tag = "";

    public Request(int method, String url, Map<String, String> params, ResultListener.Listener<JSONObject> listener,
                   ResultListener.ErrorListener error_listener) {
        // The base class gets no listeners because deliverResponse and deliverError are overridden
        // to use mListener and mErrorListener.
        super(method, url, null, null);
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                mParams.put(entry.getKey(), entry.getValue());
            }
            // seq is added only when the key is absent, while site_type and token are also
            // refilled when Utils.isNull of their value equals the empty string.
            if (!params.containsKey("seq")) {
                mParams.put("seq", ShopProApplication.getUserSeq());
            }
        } else {
            mParams.put("seq", ShopProApplication.getUserSeq());
        }
        if (Utils.isNull(mParams.get("site_type")).equals("")) {
            mParams.put("site_type", ShopProApplication.getSiteType());
        }
        if (Utils.isNull(mParams.get("token")).equals("")) {
            mParams.put("token", ShopProApplication.getAuthToken());
        }
        // only the parameter names are logged, so the auth token stays out of the log
        Log.e("params", "" + mParams.keySet().toString());
        mListener = listener;
        mErrorListener = error_listener;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        return mParams;
    }

    public void setTag(String t) {
        tag = t;
    }

    @Override
    protected void deliverResponse(String response) {
        // Any exception from JSON parsing or from the listener is caught here and handed to the
        // error listener, so a body that is not a JSON object still reports a failure.
        if (mListener != null) {
            try {
                mListener.onResponse(jObjectFromString(response), tag, mParams);

            } catch (Exception e) {
                deliverError(new VolleyError(e));
            }
        }

    }

    @Override
    public void deliverError(VolleyError error) {
        if (mErrorListener != null) {
            mErrorListener.onErrorResponse(error, tag);
        }
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String parsed;
        try {
            // The charset comes from the response headers; if that name is unsupported, the
            // platform default charset decodes the bytes instead.
            parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            parsed = new String(response.data);
        }
        // Cache entry is built from the response headers, so Volley caches according to the
        // server's directives.
        return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
    }

    private static JSONObject jObjectFromString(String result) throws JSONException {
        return new JSONObject(result);
    }

}
