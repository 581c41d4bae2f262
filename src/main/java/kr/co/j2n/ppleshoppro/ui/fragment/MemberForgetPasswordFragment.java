/*
 * Runs the forgotten-password screen with the same form-then-result flow as the ID screen, but it
 * asks for an email, a phone number and a name. A click on the next button checks the three fields
 * in that order, posts them with the tag forget_pass, disables the button and shows the spinner.
 * On success, onResponse swaps to the result pane, which shows the entered email in red above the
 * sp_msg_send_mail text. On failure it toasts the server's message. onErrorResponse also restores
 * the button, and the result pane's button opens LoginActivity.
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

public class MemberForgetPasswordFragment extends BaseFragment implements View.OnClickListener {
    private EditText find_by_name;
    private EditText find_by_tel;
    /**
     * The text of this field is sent under the key id and is echoed in the result text.
     */
    private EditText email;
    private TextView find_next_btn;
    private LinearLayout wrap1;
    private RelativeLayout wrap2;
    private TextView result_txt;
    private Button login_btn;
    /**
     * Read from the name field on every click of the next button, before any check runs.
     */
    private String name_str;
    private RelativeLayout find_next_btn_progress;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.sp_activity_member_forget_password, container, false);

        find_by_name = (EditText) v.findViewById(R.id.find_by_name_s);
        email = (EditText) v.findViewById(R.id.find_by_email);
        find_by_tel = (EditText) v.findViewById(R.id.find_by_tel_s);

        wrap1 = (LinearLayout) v.findViewById(R.id.member_forget_password_find_wrap);
        wrap2 = (RelativeLayout) v.findViewById(R.id.member_forget_password_result_wrap);

        find_next_btn = (TextView) v.findViewById(R.id.find_secret_next_btn);
        find_next_btn.setOnClickListener(this);
        find_next_btn_progress = (RelativeLayout) v.findViewById(R.id.find_secret_next_btn_progress);

        result_txt = (TextView) v.findViewById(R.id.find_password_result_txt);
        login_btn = (Button) v.findViewById(R.id.find_password_result_btn);
        login_btn.setOnClickListener(this);
        // Every new view starts on the form pane; only a successful forget_pass reply switches to
        // the result pane.
        setResultVisible(false);
        return v;
    }

    /**
     * While a request is in flight, the next button is hidden and disabled and the progress view
     * shows; false reverses all three.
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
        // Re-enables the button before any check. For a tag other than forget_pass the button
        // stays hidden, because only the branches below call progress_start(false).
        find_next_btn.setEnabled(true);
        try {
            // optBoolean treats a missing or non-boolean success field as false.
            if (response!=null && response.optBoolean("success")) {
                if (tag.equals("forget_pass")) {
                    progress_start(false);
                    setResultVisible(true);
                    // The email shown is the field's current text at reply time, not the value
                    // stored in params.
                    result_txt.setText(Html.fromHtml("<font color='#e64848'>" + email.getText().toString() + "</font>\n" + getString(R.string.sp_msg_send_mail)));
                }
            }else{
                // A null response with this tag also lands here. getString then throws, and the
                // catch shows the generic failure message.
                if (tag.equals("forget_pass")) {
                    progress_start(false);
                    // Without a message this throws, and the catch shows its own.
                    String error_message = response.getString("message");
                    Toast.makeText(getActivity(), error_message, Toast.LENGTH_LONG).show();
                }
            }
        } catch (Exception e) {
            // Any thrown exception resets the button and shows sp_msg_fail_find in place of a
            // server message.
            progress_start(false);
            Toast.makeText(getActivity(), R.string.sp_msg_fail_find, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onErrorResponse(VolleyError error, String tag) {
        // The base class handles the error first.
        super.onErrorResponse(error, tag);
        // A network or server error brings the button back so the user can send again.
        progress_start(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.find_secret_next_btn:
                // Email is checked first, then phone, then name, so only the first blank field is
                // prompted for. trim() makes whitespace-only input count as blank.
                name_str = find_by_name.getText().toString();
                if (email.getText().toString().trim().length()==0) {
                    Toast.makeText(getActivity(), R.string.sp_msg_input_email, Toast.LENGTH_LONG).show();
                }else{
                    if (find_by_tel.getText().toString().trim().length()==0) {
                        Toast.makeText(getActivity(), R.string.sp_msg_input_phone, Toast.LENGTH_LONG).show();
                    }else{
                        if (name_str.trim().length()==0) {
                            Toast.makeText(getActivity(), R.string.sp_msg_input_name, Toast.LENGTH_LONG).show();
                        }else{
                            Map<String, String> params = new HashMap<String, String>();
                            // Email and phone go out trimmed, while the name goes out exactly as
                            // typed.
                            params.put("id", "" + email.getText().toString().trim());
                            params.put("phone", "" + find_by_tel.getText().toString().trim());
                            params.put("name", "" + name_str);
                            // Disabled before the request is queued. progress_start(false) and the
                            // first line of onResponse re-enable it.
                            find_next_btn.setEnabled(false);
                            String url = API.FORGET_PASS;
                            Request req = new Request(Request.Method.POST, url, params, this, this);
                            // onResponse acts only on replies carrying this tag.
                            req.setTag("forget_pass");
                            MyVolley.getRequestQueue().add(req);

                            progress_start(true);
                        }
                    }
                }
                break;
            case R.id.find_password_result_btn:
                Intent i = new Intent(getActivity(), LoginActivity.class);
                // CLEAR_TOP with SINGLE_TOP brings back an existing LoginActivity and drops the
                // activities above it, instead of starting another copy.
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(i);
                break;
        }
    }
}
