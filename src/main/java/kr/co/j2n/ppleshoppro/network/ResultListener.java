package kr.co.j2n.ppleshoppro.network;

import com.android.volley.error.VolleyError;

import java.util.Map;

public class ResultListener {
    public interface Listener<T> {
        void onResponse(T rst, String code, Map<String, String> filedErrors);
    }

    public interface ErrorListener {
        void onErrorResponse(VolleyError error, String code);
    }
}
