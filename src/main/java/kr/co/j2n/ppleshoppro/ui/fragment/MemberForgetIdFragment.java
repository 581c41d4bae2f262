/*
 * Runs the forgotten-ID screen. The user enters a phone number and a name, and a click on the next
 * button checks that both are non-blank, posts them with the tag forget_id, and swaps the button
 * for a spinner. The reply arrives in onResponse or onErrorResponse, and both bring the button
 * back. On success the form pane gives way to the result pane, which shows the returned id and
 * offers a button to LoginActivity.
 */
package kr.co.j2n.ppleshoppro.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.error.VolleyError;

import java.util.HashMap;
import java.util.Map;

import kr.co.j2n.ppleshoppro.R;
import kr.co.j2n.ppleshoppro.handler.Request;
import kr.co.j2n.ppleshoppro.network.API;
import kr.co.j2n.ppleshoppro.network.MyVolley;
import kr.co.j2n.ppleshoppro.ui.LoginActivity;

import org.json.JSONObject;

public class MemberForgetIdFragment extends BaseFragment implements View.OnClickListener {
    private EditText find_by_name;
    private EditText find_by_tel;
    private TextView find_next_btn;
    private RelativeLayout find_next_btn_progress;
    private LinearLayout wrap1;
    private RelativeLayout wrap2;
    private TextView result_txt;
    private Button login_btn;
    /**
     * Holds the name as typed. It is sent untrimmed, while the phone is trimmed.
     */
    private String name_str;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.sp_activity_member_forget_id, container, false);

        find_by_name = (EditText) v.findViewById(R.id.find_by_name);
        find_by_tel = (EditText) v.findViewById(R.id.find_by_tel);

        wrap1 = (LinearLayout) v.findViewById(R.id.member_forget_id_find_wrap);
        wrap2 = (RelativeLayout) v.findViewById(R.id.member_forget_id_result_wrap);

        find_next_btn = (TextView) v.findViewById(R.id.find_next_btn);
        find_next_btn.setOnClickListener(this);
        find_next_btn_progress = (RelativeLayout) v.findViewById(R.id.find_next_btn_progress);

        result_txt = (TextView) v.findViewById(R.id.find_result_txt);
        login_btn = (Button) v.findViewById(R.id.find_result_btn);
        login_btn.setOnClickListener(this);
        // Every new view starts on the form pane, so the result pane appears only after a
        // successful lookup.
        setResultVisible(false);
        return v;
    }

    /**
     * While busy, the next button is hidden and disabled and the progress view takes its place;
     * false reverses all three.
     */
    private void progress_start(boolean isStart) {
        if (isStart) {
            find_next_btn_progress.setVisibility(View.VISIBLE);
            find_next_btn.setVisibility(View.GONE);
            find_next_btn.setEnabled(false);
        } else {
            find_next_btn_progress.setVisibility(View.GONE);
            find_next_btn.setVisibility(View.VISIBLE);
            find_next_btn.setEnabled(true);
        }
    }

    /**
     * Keeps exactly one of the form pane (wrap1) and the result pane (wrap2) visible.
     */
    private void setResultVisible(boolean isDone) {
        if (isDone) {
            wrap1.setVisibility(View.GONE);
            wrap2.setVisibility(View.VISIBLE);
        } else {
            wrap1.setVisibility(View.VISIBLE);
            wrap2.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResponse(JSONObject response, String tag, Map<String, String> params) {
        try {
            // optBoolean gives false for a missing or non-boolean success field, so such replies
            // take the error branch.
            if (response!=null && response.optBoolean("success")) {
                progress_start(false);
                // A success carrying any other tag only resets the button.
                if (tag.equals("forget_id")) {
                    // Takes the id from the first element of "data". A missing or empty array
                    // throws into the catch before the result pane shows.
                    String id = response.optJSONArray("data").optJSONObject(0).optString("id");
                    setResultVisible(true);
                    // The id is passed as the format argument of sp_msg_find_id, and the result is
                    // parsed as HTML, so markup in that string resource is rendered.
                    result_txt.setText(Html.fromHtml(getResources().getString(R.string.sp_msg_find_id, id)));
                }
            }else{
                // A null response also lands here. Calling getString on it throws, and the catch
                // shows the generic failure message.
                progress_start(false);
                // Without a message this throws, and the catch shows its own.
                String error_message = response.getString("message");
                Toast.makeText(getActivity(), error_message, Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            progress_start(false);
            Toast.makeText(getActivity(), R.string.sp_msg_fail_find, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onErrorResponse(VolleyError error, String tag) {
        // The base class deals with the error first; this override only brings the button back.
        super.onErrorResponse(error, tag);
        progress_start(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.find_next_btn:
                // Phone is checked before name, so with both blank only the phone prompt shows.
                // trim() makes whitespace-only input count as blank.
                if (find_by_tel.getText().toString().trim().length()==0) {
                    Toast.makeText(getActivity(), R.string.sp_msg_input_phone, Toast.LENGTH_LONG).show();
                }else{
                    name_str = find_by_name.getText().toString();
                    if (name_str.trim().length()==0) {
                        Toast.makeText(getActivity(), R.string.sp_msg_input_name, Toast.LENGTH_LONG).show();
                    }else{
                        Map<String, String> params = new HashMap<String, String>();
                        // The "" + prefix only builds a String; the phone goes out trimmed and the
                        // name keeps any surrounding spaces.
                        params.put("phone", "" + find_by_tel.getText().toString().trim());
                        params.put("name", "" + name_str);

                        String url = API.FORGET_ID;
                        // This fragment is both the success and the error listener, so the reply
                        // comes back to onResponse or onErrorResponse here.
                        Request req = new Request(Request.Method.POST, url, params, this, this);
                        // onResponse matches this tag to recognise the reply.
                        req.setTag("forget_id");
                        MyVolley.getRequestQueue().add(req);

                        // The spinner starts after the request is queued, and every reply path
                        // calls progress_start(false) to undo it.
                        progress_start(true);
                    }
                }
                break;
            case R.id.find_result_btn:
                Intent i = new Intent(getActivity(), LoginActivity.class);
                // CLEAR_TOP with SINGLE_TOP reuses a LoginActivity already in the back stack and
                // removes the activities above it, instead of stacking a new copy.
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(i);
                break;
        }
    }
}
