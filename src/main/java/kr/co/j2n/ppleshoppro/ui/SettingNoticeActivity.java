/*
 * Notice screen: an expandable list filled from the server's notice list. onCreate builds the
 * action bar title, sets up the adapter and requests page 1; onResponse turns each entry of the
 * reply's data array into a NoticeData and appends it.
 */
package kr.co.j2n.ppleshoppro.ui;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import kr.co.j2n.ppleshoppro.R;
import kr.co.j2n.ppleshoppro.adapter.SettingNoticeAdapter;
import kr.co.j2n.ppleshoppro.handler.Request;
import kr.co.j2n.ppleshoppro.models.NoticeData;
import kr.co.j2n.ppleshoppro.network.API;
import kr.co.j2n.ppleshoppro.network.MyVolley;

import org.json.JSONArray;
import org.json.JSONObject;

public class SettingNoticeActivity extends BaseActivity implements View.OnClickListener  {

	/**
	 * Holds the notices shown in the expandable list; a page 1 request clears it.
	 */
	private SettingNoticeAdapter adapter;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sp_activity_setting_notice);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setDisplayShowHomeEnabled(false);

		LayoutInflater inflater = this.getLayoutInflater();
		View v = inflater.inflate(R.layout.sp_actionbar_title, new LinearLayout(this), false);
		actionBar.setCustomView(v);

		TextView title = (TextView) v.findViewById(R.id.actionbar_title_txt);
		title.setText(R.string.sp_word_notice);
		v.findViewById(R.id.actionbar_chat_title).setOnClickListener(this);

		ExpandableListView list = (ExpandableListView) findViewById(R.id.setting_notice_list);
		adapter = new SettingNoticeAdapter(this);
		list.setAdapter(adapter);
		notice_list_call(1);
	}

	private void notice_list_call(int page) {
		// Page 1 clears the adapter first, so reloading from the start doesn't duplicate notices.
		if (page == 1) {
			adapter.clear();
		}
		HashMap<String, String> params = new HashMap<String, String>();
		// The page number is appended to the notice path, so page 1 requests API.NOTICE + 1; the
		// reply comes back tagged notice.
		Request req = new Request(Request.Method.POST, API.NOTICE + page, params, this, this);
		req.setTag("notice");
		MyVolley.getRequestQueue().add(req);
	}

	@Override
	public void onResponse(JSONObject response, String tag, Map<String, String> params) {
		JSONArray data;
		JSONObject item;
		try {
			// Replies without success true, or with another tag, add nothing.
			if (response != null && response.optBoolean("success")) {
				if(tag.equals("notice")){
					data = response.optJSONArray("data");
					// Any exception during parsing is dropped silently, and notices added before
					// it stay in the list.
					for (int i = 0; i < data.length(); i++) {
						item = data.optJSONObject(i);
						NoticeData noticeData = new NoticeData();
						noticeData.setNOTI_IDX(item.optString("NOTI_IDX"));
						noticeData.setNOTI_SUBJECT(item.optString("NOTI_SUBJECT"));
						noticeData.setNOTI_CONT(item.optString("NOTI_CONT"));
						// The timestamp is kept as the string the server sent.
						noticeData.setNOTI_RGDT_UNIX_TIMESTAMP(item.optString("NOTI_RGDT_UNIX_TIMESTAMP"));
						adapter.add(noticeData);
					}
				}
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.actionbar_chat_title:
				// Sets fade animations, then leaves as the back key would.
				overridePendingTransition(R.anim.fade_in_compat, R.anim.fade_out);
				onBackPressed();
				break;
		}
	}
}
