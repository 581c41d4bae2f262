/*
 * Gives fragments default Volley JSON callbacks: responses are ignored, errors are logged with
 * their request tag, and backButtonWasPressed reports the back press as not handled. Subclasses
 * override what they need, as MainFragment does with onResponse.
 */
package kr.co.j2n.ppleshoppro.ui.fragment;

import android.support.v4.app.Fragment;

import com.android.volley.error.VolleyError;

import java.util.Map;

import kr.co.j2n.ppleshoppro.network.ResultListener;
import kr.co.j2n.ppleshoppro.utils.Log;

import org.json.JSONObject;

public abstract class BaseFragment extends Fragment
        implements ResultListener.Listener<JSONObject>
        ,ResultListener.ErrorListener
{

    /*************
     * VolleyClass
     *************/
    @Override
    public void onResponse(JSONObject response, String tag, Map<String, String> param) {}
    @Override
    public void onErrorResponse(VolleyError error, String tag) {
        Log.e(tag + " : " + error.toString());

    }

    public boolean backButtonWasPressed() {
        return false;
    }
}
