// A small stand-in for the Volley fork's Network: performs one request and returns its answer.
package com.android.volley;

import com.android.volley.error.VolleyError;

public interface Network {
    NetworkResponse performRequest(Request<?> request) throws VolleyError;
}
