// A small stand-in for the Volley fork's HttpStack: sends one request over HTTP and returns the
// raw answer as an Apache HttpResponse.
package com.android.volley.toolbox;

import com.android.volley.Request;
import com.android.volley.error.AuthFailureError;

import org.apache.http.HttpResponse;

import java.io.IOException;
import java.util.Map;

public interface HttpStack {
    /** additionalHeaders is a mutable map; its entries go with the request's own headers. */
    HttpResponse performRequest(Request<?> request, Map<String, String> additionalHeaders)
            throws IOException, AuthFailureError;
}
