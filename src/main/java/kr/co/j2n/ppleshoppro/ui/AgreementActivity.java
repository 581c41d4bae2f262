/*
 * Shows a text page fetched from the server in a WebView under a custom action bar title. The
 * intent's "title" extra labels the bar, and its "mode" extra is appended to API.BASE_URL to pick
 * the endpoint. init posts that request, and onResponse loads the returned "content" HTML. A new
 * intent to a running instance swaps both extras and fetches again, and tapping the title goes
 * back.
 */
package kr.co.j2n.ppleshoppro.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import kr.co.j2n.ppleshoppro.R;
import kr.co.j2n.ppleshoppro.handler.Request;
import kr.co.j2n.ppleshoppro.network.API;
import kr.co.j2n.ppleshoppro.network.MyVolley;

import org.json.JSONObject;

public class AgreementActivity extends BaseActivity implements View.OnClickListener {
    private String title_txt;
    private TextView title;
    private WebView wv;
    private String mode;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sp_activity_setting_agreement);
        wv = (WebView)findViewById(R.id.agreement_webview);


        // BaseActivity.onCreate has already turned on the default title and up button; these calls
        // turn them off again so that only the inflated custom view shows.
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
        final View v = getLayoutInflater().inflate(R.layout.sp_actionbar_title, new LinearLayout(this), false);
        actionBar.setCustomView(v);
        title = (TextView)v.findViewById(R.id.actionbar_title_txt);
        title_txt = getIntent().getStringExtra("title");
        mode = getIntent().getStringExtra("mode");
        v.findViewById(R.id.actionbar_chat_title).setOnClickListener(this);
        init();
    }
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        title_txt = intent.getStringExtra("title");
        mode = intent.getStringExtra("mode");

        init();
    }
    private void init(){
        title.setText(title_txt);
        Map<String, String> params = new HashMap<String, String>();
        // The request has no params and no tag, and this activity is both its success and error
        // listener, so errors only reach BaseActivity's logging.
        Request req = new Request(Request.Method.POST, API.BASE_URL+mode, params, this, this);
        MyVolley.getRequestQueue().add(req);
    }

    @Override
    public void onResponse(JSONObject response, String tag, Map<String, String> params) {
        try {
            if (response != null) {
                if (response.optBoolean("success")) {
                    wv.getSettings().setDefaultTextEncodingName("UTF-8");
                    // A JSONException from a missing "content" key, like any other failure here,
                    // is swallowed below and leaves the WebView as it was.
                    wv.loadData(""+response.getString("content"), "text/html; charset=utf-8", "UTF-8");
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_chat_title:
                overridePendingTransition(R.anim.fade_in_compat, R.anim.fade_out);
                onBackPressed();
                break;
        }
    }
}
