/*
 * Collects a product question in a full-screen activity window and posts it to the server for the
 * product id passed in the "goods_idx" extra. A tap on the submit button disables it.
 * qna_write_call then checks the text and queues a POST tagged "qna_write", and whichever callback
 * answers (onResponse or onErrorResponse) turns the button back on. On a success response the text
 * is cleared and the activity finishes with RESULT_OK so the caller can react.
 */
package kr.co.j2n.ppleshoppro.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.error.VolleyError;

import java.util.HashMap;
import java.util.Map;

import kr.co.j2n.ppleshoppro.R;
import kr.co.j2n.ppleshoppro.handler.Request;
import kr.co.j2n.ppleshoppro.network.API;
import kr.co.j2n.ppleshoppro.network.MyVolley;
import kr.co.j2n.ppleshoppro.network.ResultListener;
import kr.co.j2n.ppleshoppro.utils.Log;

import org.json.JSONObject;

public class QnaWriteDialog extends Activity implements ResultListener.Listener<JSONObject>,
		ResultListener.ErrorListener, View.OnClickListener {
	private TextView qna_write_btn, qna_write_count, qna_write_private_txt;
	private CheckBox qna_write_private_check;
	private EditText qna_write_txt;

	/**
	 * Product id sent as "pid"; it is set in onCreate and replaced in onNewIntent when a reused
	 * instance receives a new extra.
	 */
	private String goods_idx;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sp_activity_qna_write);
		getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		getWindow().setWindowAnimations(R.style.DialogNoAnimation);

		goods_idx = getIntent().getStringExtra("goods_idx");

		qna_write_txt = (EditText) findViewById(R.id.qna_write_txt);
		qna_write_btn = (TextView) findViewById(R.id.qna_write_btn);
		qna_write_count = (TextView) findViewById(R.id.qna_write_count);
		qna_write_private_txt = (TextView) findViewById(R.id.qna_write_private_txt);
		qna_write_private_check = (CheckBox) findViewById(R.id.qna_write_private_check);

		qna_write_txt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Shows the typed length against 200, e.g. 37 characters gives "37/ 200"; this
				// line only displays the count and does not limit the input.
				qna_write_count.setText(s.length() + "/ " + "200");
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// 비밀글 체크박스
		qna_write_private_check
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Only the label colour follows the box, darker when checked and grey when
						// not; the request in qna_write_call reads just the text and goods_idx.
						if (isChecked) {
							qna_write_private_txt.setTextColor(getResources()
									.getColor(R.color.sp_color_474747));
						} else {
							qna_write_private_txt.setTextColor(getResources()
									.getColor(R.color.sp_color_939393));
						}

					}
				});

		qna_write_btn.setOnClickListener(this);

		findViewById(R.id.qna_edit_btn).setOnClickListener(this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		goods_idx = intent.getStringExtra("goods_idx");
	}

	private void qna_write_call() {
		// trim() makes whitespace-only text count as empty. The toast asks for content, and the
		// button that onClick disabled is turned back on here because no request will answer.
		if (qna_write_txt.getText().toString().trim().length() == 0) {
			Toast.makeText(this, R.string.sp_msg_input_content,
					Toast.LENGTH_LONG).show();
			qna_write_btn.setEnabled(true);
		} else {
			Map<String, String> param = new HashMap<String, String>();
			param.put("content", ""
					+ qna_write_txt.getText().toString().trim());
			// String concatenation turns a missing extra into the text "null" rather than a null
			// map value.
			param.put("pid", "" + goods_idx);

			Request req = new Request(com.android.volley.Request.Method.POST,
					API.QNA_WRITE, param, this, this);
			req.setTag("qna_write");
			MyVolley.getRequestQueue().add(req);

			// The keyboard is hidden as soon as the request is queued, without waiting for its
			// answer.
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(qna_write_txt.getWindowToken(), 0);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.qna_write_btn:
			// Disabling before the call blocks double submission while a request is in flight; the
			// empty-text branch and both network callbacks turn it back on.
			qna_write_btn.setEnabled(false);
			qna_write_call();
			break;
		}
	}

	@Override
	public void onResponse(JSONObject response, String tag,
			Map<String, String> params) {
		// Re-enabled first so the button is usable again whatever the response holds, including
		// success false or a parse exception.
		qna_write_btn.setEnabled(true);

		if (response != null)
			try {
				if (response.optBoolean("success")) {
					// Only the "qna_write" tag closes the screen; a response with success false
					// leaves the text in place for another try.
					if (tag.equals("qna_write")) {
						qna_write_txt.setText("");

						setResult(RESULT_OK);
						finish();
					}
				}
			} catch (Exception e) {
				Log.e(tag, e.toString());
			}
	}

	@Override
	public void onErrorResponse(VolleyError error, String tag) {
		qna_write_btn.setEnabled(true);
	}
}
