// A small stand-in for the Volley fork's StringRequest: a request whose answer is the body as text.
// Its one subclass here (handler/Request) parses and delivers the answer itself and passes no
// listeners, so only the constructor is called.
package com.android.volley.request;

import com.android.volley.Request;
import com.android.volley.Response;

public abstract class StringRequest extends Request<String> {

    public StringRequest(int method, String url, Response.Listener<String> listener,
                         Response.ErrorListener errorListener) {
        super(method, url);
    }
}
