// A small stand-in for the Volley fork's BasicNetwork: a Network that performs each request through
// an HttpStack and turns the HttpResponse into a NetworkResponse; a status outside 2xx is an error.
package com.android.volley.toolbox;

import com.android.volley.Network;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.error.AuthFailureError;
import com.android.volley.error.VolleyError;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class BasicNetwork implements Network {
    private final HttpStack mHttpStack;

    public BasicNetwork(HttpStack httpStack) {
        mHttpStack = httpStack;
    }

    @Override
    public NetworkResponse performRequest(Request<?> request) throws VolleyError {
        try {
            // Unlike Volley's BasicNetwork, this passes no cache headers and makes a single
            // attempt. It has no retry policy and no special handling of 304.
            HttpResponse httpResponse = mHttpStack.performRequest(request, new HashMap<String, String>());
            int statusCode = httpResponse.getStatusLine().getStatusCode();
            Map<String, String> headers = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
            for (Header header : httpResponse.getAllHeaders()) {
                headers.put(header.getName(), header.getValue());
            }
            HttpEntity entity = httpResponse.getEntity();
            byte[] data = entity == null ? new byte[0] : EntityUtils.toByteArray(entity);
            NetworkResponse response = new NetworkResponse(statusCode, data, headers);
            if (statusCode == 401 || statusCode == 403) {
                throw new AuthFailureError(response);
            }
            if (statusCode < 200 || statusCode > 299) {
                throw new VolleyError(response);
            }
            return response;
        } catch (IOException e) {
            // Every I/O failure becomes a plain VolleyError. Volley instead uses its own error
            // types to tell a timeout or a lost connection apart.
            throw new VolleyError(e);
        }
    }
}
