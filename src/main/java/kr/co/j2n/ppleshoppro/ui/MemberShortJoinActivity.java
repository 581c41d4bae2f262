/*
 * Quick sign-up screen that requires two agreement checkboxes, then posts the member's id, name,
 * phone and password to API.JOIN. The member data arrives as a JSON string in the "mem_info" extra
 * and the password in the "pass" extra, read in onCreate or onNewIntent and parsed only when the
 * button is tapped. A response code of "103" hands the first element of the response "data" array
 * back to the caller as "mem_info" with RESULT_OK and closes the screen. Other codes show a toast
 * and keep it open.
 */
package kr.co.j2n.ppleshoppro.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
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
import kr.co.j2n.ppleshoppro.utils.Log;

import org.json.JSONObject;

/**
 * 샵프로 간편회원가입
 */
public class MemberShortJoinActivity extends BaseActivity implements View.OnClickListener {

    //회원가입버튼
    private TextView short_join_btn;

    //회원가입 진행 표시
    private RelativeLayout progress;

    //CheckBox
    private CheckBox checkbox1;
    private CheckBox checkbox2;

    //퀵 회원가입에 필요한 회원정보
    private String memInfo;
    /**
     * Kept apart from memInfo and sent as "pw"; taken from the intent rather than from the parsed
     * JSON.
     */
    private String pass;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sp_activity_member_short_join);

        progress = (RelativeLayout)findViewById(R.id.short_join_btn_progress);
        checkbox1 = (CheckBox) findViewById(R.id.short_join_terms_agreement_checkbox);
        checkbox2 = (CheckBox) findViewById(R.id.short_join_info_agreement_checkbox);

        //Short Join button click
        short_join_btn = (TextView)findViewById(R.id.short_join_btn);
        short_join_btn.setOnClickListener(this);

        Intent intent = getIntent();
        // Read as raw strings here; a malformed memInfo only fails later, in onClick, where the
        // catch shows the lost-data toast.
        memInfo = intent.getStringExtra("mem_info");
        pass = intent.getStringExtra("pass");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A newer intent replaces both values, so the next tap sends the latest data.
        memInfo = intent.getStringExtra("mem_info");
	    pass = intent.getStringExtra("pass");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.short_join_btn:
                try {
                    // Terms agreement is checked before the personal-info agreement, and each
                    // missing one stops the request with its own toast.
                    if (!checkbox1.isChecked()) {
                        Toast.makeText(this, R.string.sp_msg_agree_terms_and_conditions, Toast.LENGTH_LONG).show();
                        break;
                    }
                    if (!checkbox2.isChecked()) {
                        Toast.makeText(this, R.string.sp_msg_agree_collection_and_use_personalinfo, Toast.LENGTH_LONG).show();
                        break;
                    }
                    // optString yields an empty string for an absent key, so missing fields are
                    // sent as empty values instead of failing.
                    JSONObject item = new JSONObject(memInfo);
                    HashMap<String, String> params = new HashMap<>();
                    params.put("id", item.optString("id"));
                    params.put("pw", pass);
                    params.put("name", item.optString("name"));
                    params.put("phone", item.optString("phone"));
                    Request req = new Request(Request.Method.POST, API.JOIN, params, this, this);
                    req.setTag("member_join");
                    MyVolley.getRequestQueue().add(req);
                    // Hides and disables the join button until a response or error arrives, which
                    // prevents duplicate submissions.
                    progress_start(true);
                } catch (Exception e) {
                    Toast.makeText(this, R.string.sp_msg_lose_userdata, Toast.LENGTH_LONG).show();
                }
                // The break inside the try blocks also ends the switch, so a failed check sends
                // nothing.
                break;
        }
    }

    private void progress_start(boolean isStart) {
        if (isStart) {
            progress.setVisibility(View.VISIBLE);
            short_join_btn.setVisibility(View.GONE);
            short_join_btn.setEnabled(false);
        } else {
            progress.setVisibility(View.GONE);
            short_join_btn.setVisibility(View.VISIBLE);
            short_join_btn.setEnabled(true);
        }
    }

	@Override
	public void onResponse(JSONObject response, String tag, Map<String, String> params) {
        try {
            Log.e(tag + " : " + response.toString());
            // The button is restored before the tag is checked, so every response, whatever its
            // result, makes it tappable again.
            progress_start(false);
            if (response != null && tag.equals("member_join")) {
                final String RES_CODE = response.optString("error");
                if(RES_CODE.equals("103")) {
                    Intent data = new Intent();
                    // A missing "data" array makes optJSONArray return null; the call on it then
                    // throws and lands in the catch, which shows the failure toast.
                    data.putExtra("mem_info", response.optJSONArray("data").optString(0));
                    setResult(RESULT_OK, data);
                    finish();
                } else if (RES_CODE.equals("102")) {
                    Toast.makeText(this, R.string.sp_msg_fail_join, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(this, R.string.sp_msg_exist_id, Toast.LENGTH_LONG).show();
                }
            }
        } catch (Exception e) {
            progress_start(false);
            Toast.makeText(this, R.string.sp_msg_fail_join, Toast.LENGTH_LONG).show();
        }
	}

    @Override
    public void onErrorResponse(VolleyError error, String tag) {
        super.onErrorResponse(error, tag);
        // Network errors also restore the join button.
        progress_start(false);
    }
}
