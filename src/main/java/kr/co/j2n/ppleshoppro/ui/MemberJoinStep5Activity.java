/*
 * Collects the name, gender and birth date as the last sign-up step, then registers the account
 * with two POST requests that run one after the other. The registration data comes in as the
 * parcelable "user_data" extra, in onCreate or in onNewIntent. The text watcher and the date
 * listener set validity flags, and the done button checks them before it builds the first request,
 * tagged "intergrate_member_join", to API.INTERGRATE_JOIN. When onResponse sees that request
 * succeed, it reuses the request's params for a second request, tagged "member_join", to API.JOIN.
 * A "103" code on the second response queues a handler message that opens MainViewActivity 1.5
 * seconds later.
 */
package kr.co.j2n.ppleshoppro.ui;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.android.volley.error.VolleyError;

import java.util.HashMap;
import java.util.Map;

import kr.co.j2n.ppleshoppro.R;
import kr.co.j2n.ppleshoppro.handler.Request;
import kr.co.j2n.ppleshoppro.models.UserRegistrationData;
import kr.co.j2n.ppleshoppro.network.API;
import kr.co.j2n.ppleshoppro.network.MyVolley;
import kr.co.j2n.ppleshoppro.utils.Log;

import org.json.JSONObject;

/**
 * 회원가입 Step5 Activity<br/>
 * 이름 성별 생년월일 입력
 */
public class MemberJoinStep5Activity extends BaseActivity implements View.OnClickListener {

    //이름입력 Edittext
    private EditText name;
    //성별 토글버튼
    private ToggleButton male, female;
    //생년월일 버튼
    private TextView birthday;

    //가입완료 버튼
    private TextView done;

    //가입 진행 표시
    private RelativeLayout progress;

    //이름 입력 유효성검사
    private boolean nameValid;
    //생년월일 입력 유효성검사
    private boolean dateValid;
    //가입정보 객체
    private UserRegistrationData user_data;

    //성별
    private int sex_type;
    //생년월일
    private String birthday_str;

    //Handler
    private StaticHandler mHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sp_activity_member_join_step5);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);

        // A throwaway LinearLayout is passed as the parent so the inflated title gets layout
        // params, while attachToRoot false keeps it out of that parent before setCustomView takes
        // it.
        View v = getLayoutInflater().inflate(R.layout.sp_actionbar_title, new LinearLayout(this), false);
        actionBar.setCustomView(v);
        TextView title = (TextView) v.findViewById(R.id.actionbar_title_txt);
        title.setText(R.string.sp_word_input_info);

        // The chat title acts as the back control; its click reaches onClick through this
        // activity.
        View chatTitle = v.findViewById(R.id.actionbar_chat_title);
        chatTitle.setOnClickListener(this);

        //초기화
        name = (EditText) findViewById(R.id.join_input_name);
        final ImageView icon = (ImageView) findViewById(R.id.join_input_name_check_icon);
        // Updates both the flag and the check icon on every change, so clearing the field to empty
        // resets the icon and blocks the done button again.
        name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    nameValid = true;
                    icon.setImageResource(R.drawable.sp_img_check_pre);
                } else {
                    nameValid = false;
                    icon.setImageResource(R.drawable.sp_img_check_normal);
                }
            }
            @Override
            public void afterTextChanged(Editable s) {}
        });

        male = (ToggleButton) findViewById(R.id.join_input_male);
        female = (ToggleButton) findViewById(R.id.join_input_female);
        male.setOnClickListener(this);
        female.setOnClickListener(this);
        // Male starts checked, which matches the starting sex_type of 0; both flags start false,
        // so the name must be typed and a date picked before done proceeds.
        male.setChecked(true);
        sex_type = 0;
        nameValid = false;
        dateValid = false;

        birthday = (TextView) findViewById(R.id.join_input_birth);
        birthday.setOnClickListener(this);

        done = (TextView) findViewById(R.id.join_input_info_done_btn);
        done.setOnClickListener(this);
        progress = (RelativeLayout) findViewById(R.id.join_input_info_done_btn_progress);

        // May be null when the extra is absent; the done button then shows the lost-data toast and
        // sends nothing.
        user_data = getIntent().getParcelableExtra("user_data");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A later intent replaces the registration data, so the values sent are those of the last
        // intent delivered.
        user_data = intent.getParcelableExtra("user_data");
    }

    //DatePicker
    private DatePickerDialog.OnDateSetListener myDateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            dateValid = true;
            // DatePicker months are zero-based, so 1 is added before padding: year 1985,
            // monthOfYear 2, day 9 gives "19850309".
            birthday_str = "" + year + addZeroNumber(monthOfYear + 1) + addZeroNumber(dayOfMonth);
            birthday.setText(getResources().getString(R.string.sp_msg_date, year, String.valueOf(addZeroNumber(monthOfYear + 1)), String.valueOf(addZeroNumber(dayOfMonth))));
            ImageView icon = (ImageView) findViewById(R.id.join_input_birth_check_icon);
            icon.setImageResource(R.drawable.sp_img_check_pre);
        }
    };

    /**
     * Pads one-digit values with a leading zero: 7 gives "07", 12 gives "12".
     */
    private String addZeroNumber(int num) {
        return num < 10 ? "0"+num : ""  + num;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_chat_title:
                // Sets the fade transition used for the exit triggered by onBackPressed.
                overridePendingTransition(R.anim.fade_in_compat, R.anim.fade_out);
                onBackPressed();
                break;

            case R.id.join_input_birth: {
                //디폴트 날짜는 1990 1 1
                Dialog dlgDate = new DatePickerDialog(MemberJoinStep5Activity.this, myDateSetListener, 1990, 0, 1);
                dlgDate.show();
            }
                break;

            case R.id.join_input_male:
                // Both buttons are set explicitly because clicking a ToggleButton flips its own
                // state first; this keeps exactly one checked and sex_type matching it.
                sex_type = 0;
                male.setChecked(true);
                female.setChecked(false);
                break;

            case R.id.join_input_female:
                sex_type = 1;
                male.setChecked(false);
                female.setChecked(true);
                break;

            case R.id.join_input_info_done_btn:
                /** 예외 확인 **/
                if (!nameValid) {
                    Toast.makeText(this, R.string.sp_msg_input_name, Toast.LENGTH_LONG).show();
                    break;
                }
                if (!dateValid) {
                    Toast.makeText(this, R.string.sp_msg_input_birth, Toast.LENGTH_LONG).show();
                    break;
                }
                if (user_data == null) {
                    Toast.makeText(this, R.string.sp_msg_lose_userdata, Toast.LENGTH_LONG).show();
                    break;
                }
                // The trimmed name is stored, so it is also what the second request and the
                // welcome toast use.
                user_data.setName(name.getText().toString().trim());
                /** 회원가입 **/
                HashMap<String, String> params = new HashMap<>();
                params.put("id", user_data.getEmail());
                params.put("pass", user_data.getPassword());
                params.put("name", user_data.getName());
                params.put("phone", user_data.getPhoneNumber());
                params.put("sex", ""+sex_type);
                params.put("birth", ""+birthday_str);
                //통합계정관리 회원가입
                Request req = new Request(Request.Method.POST, API.INTERGRATE_JOIN, params, this, this);
                req.setTag("intergrate_member_join");
                MyVolley.getRequestQueue().add(req);
                // Hides and disables the done button while the request is pending, so a second tap
                // cannot send a duplicate.
                progress_start(true);
                break;
        }
    }

    /**
     * true shows the progress view in place of the done button; false restores the button and
     * enables it again.
     */
    private void progress_start(boolean isStart) {
        if (isStart) {
            progress.setVisibility(View.VISIBLE);
            done.setVisibility(View.GONE);
            done.setEnabled(false);
        } else {
            progress.setVisibility(View.GONE);
            done.setVisibility(View.VISIBLE);
            done.setEnabled(true);
        }
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // CLEAR_TOP with SINGLE_TOP reuses a MainViewActivity already in the task and removes the
        // activities above it, this one included.
        Intent i = new Intent(this, MainViewActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(i);
        finish();
    }

    @Override
    public void onResponse(JSONObject response, String tag, Map<String, String> params) {
        try {
            // Both tags need "success" true to reach their branch; any other response falls
            // through to the error toast below.
            if (response != null && response.optBoolean("success")) {
                Log.e(tag + " : " + response.toString());
                if (tag.equals("member_join")) {
                    done.setEnabled(false);
                    progress_start(false);
                    // The "error" field is read even on success: "103" welcomes and navigates,
                    // "102" shows the join failure toast, and any other value shows the
                    // existing-ID toast.
                    final String RES_CODE = response.optString("error");
                    if (RES_CODE.equals("103")) {
                        Toast.makeText(this, getResources().getString(R.string.sp_msg_welcome_join, name.getText().toString().trim()), Toast.LENGTH_LONG).show();
                        mHandler = new StaticHandler(this);
                        mHandler.sendEmptyMessageDelayed(0, 1500);
                    } else if (RES_CODE.equals("102")) {
                        Toast.makeText(this, R.string.sp_msg_fail_join, Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(this, R.string.sp_msg_exist_id, Toast.LENGTH_LONG).show();
                    }
                } else if (tag.equals("intergrate_member_join")) {
                    //기존 샵프로 계정 회원가입
                    HashMap<String, String> joinParams = new HashMap<>();
                    // Copies the first request's params, renaming "pass" to "pw"; sex and birth
                    // are not sent to API.JOIN. Progress stays visible between the two requests
                    // because this branch does not reset it.
                    joinParams.put("id", params.get("id"));
                    joinParams.put("pw", params.get("pass"));
                    joinParams.put("name", params.get("name"));
                    joinParams.put("phone", params.get("phone"));
                    Request req = new Request(Request.Method.POST, API.JOIN, joinParams, this, this);
                    req.setTag("member_join");
                    MyVolley.getRequestQueue().add(req);
                }
            } else {
                // An "error" of "10001" shows the existing-ID toast; every other failure shows the
                // general failure toast.
                if (response.optString("error").equals("10001")) {
                    Toast.makeText(this, R.string.sp_msg_exist_id, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(this, R.string.sp_msg_fail_join, Toast.LENGTH_LONG).show();
                }
                progress_start(false);
            }
        } catch (Exception e) {
            // Any exception while handling the response brings the done button back so the user
            // can retry.
            progress_start(false);
        }
    }

    @Override
    public void onErrorResponse(VolleyError error, String tag) {
        super.onErrorResponse(error, tag);
        // A network error on either request restores the done button.
        progress_start(false);
    }

    @Override
    protected void onDestroy() {
	    super.onDestroy();
        // Removing the pending message stops handleMessage from starting MainViewActivity after
        // this screen is gone.
        if (mHandler != null) {
            mHandler.removeMessages(0);
        }
    }
}
