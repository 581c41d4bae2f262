/*
 * Shows point history rows in a plain list. onCreate builds the action bar title and an empty
 * PointAdapter, then queues a tagged POST. onResponse turns the reply's data array into PointData
 * rows. It acts only on the reply carrying that tag, so other replies routed to this activity
 * leave the list untouched.
 */
package kr.co.j2n.ppleshoppro.ui;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import kr.co.j2n.ppleshoppro.R;
import kr.co.j2n.ppleshoppro.adapter.PointAdapter;
import kr.co.j2n.ppleshoppro.handler.Request;
import kr.co.j2n.ppleshoppro.models.PointData;
import kr.co.j2n.ppleshoppro.network.API;
import kr.co.j2n.ppleshoppro.network.MyVolley;

import org.json.JSONArray;
import org.json.JSONObject;

public class MypagePointActivity extends BaseActivity implements View.OnClickListener {


    private PointAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sp_activity_mypage_point);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);


        View v = getLayoutInflater().inflate(R.layout.sp_actionbar_title, new LinearLayout(this), false);
        TextView textview = (TextView) v.findViewById(R.id.actionbar_title_txt);
        textview.setText(R.string.sp_word_reserve);
        actionBar.setCustomView(v);
        v.findViewById(R.id.actionbar_chat_title).setOnClickListener(this);


        ListView list = (ListView) findViewById(R.id.mypage_list);
        // The adapter inflates the given row layout for each entry, and it is created before the
        // request so the reply always has somewhere to go.
        adapter = new PointAdapter(this, R.layout.sp_activity_mypage_point_row);
        list.setAdapter(adapter);

        HashMap<String, String> params = new HashMap<String, String>();
        // No body fields are sent; the number 1 is concatenated onto the endpoint text as it
        // stands.
        Request req = new Request(Request.Method.POST, API.MY_POINT + 1, params, this, this);
        // The tag travels with the request and comes back as the tag argument of onResponse.
        req.setTag("point");
        MyVolley.getRequestQueue().add(req);

    }

    @Override
    public void onResponse(JSONObject response, String tag, Map<String, String> params) {
        try {
            // All three conditions must hold. A null tag throws here and is swallowed by the empty
            // catch, so nothing changes.
            if (response != null && response.optBoolean("success") && tag.equals("point")) {
                JSONArray data = response.optJSONArray("data");
                adapter.clear();
                // A reply with an empty array clears the list and adds nothing; a missing array
                // throws after the clear and leaves it empty.
                for (int i = 0; i < data.length(); i++) {
                    JSONObject item = data.optJSONObject(i);
                    // Each row keeps the amount, comment and date strings as sent; missing keys
                    // become empty strings through optString.
                    adapter.add(new PointData(item.optString("PNT_AMOUNT"), item.optString("PNT_COMMENT"),
                            item.optString("PNT_RGDT")));
                }

            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_chat_title: {
                overridePendingTransition(R.anim.fade_in_compat, R.anim.fade_out);
                onBackPressed();
            }
            break;
            default:
                break;
        }
    }

}
