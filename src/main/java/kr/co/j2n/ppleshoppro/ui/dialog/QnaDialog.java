/*
 * Lists a product's questions and answers in a scroll view and fetches further pages from the
 * server as the user reaches the end. qna_list_call sends one page request at a time, guarded by
 * mLockListView. onResponse builds a row for each question, nests its replies, and appends it.
 * Every response and error path frees the lock so the next page can load. A page 1 load clears
 * everything first; it runs on create and again when login or writing a question returns
 * RESULT_OK.
 */
package kr.co.j2n.ppleshoppro.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.error.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import kr.co.j2n.ppleshoppro.R;
import kr.co.j2n.ppleshoppro.ShopProApplication;
import kr.co.j2n.ppleshoppro.handler.Request;
import kr.co.j2n.ppleshoppro.models.QnaData;
import kr.co.j2n.ppleshoppro.network.API;
import kr.co.j2n.ppleshoppro.network.MyVolley;
import kr.co.j2n.ppleshoppro.network.ResultListener;
import kr.co.j2n.ppleshoppro.ui.LoginActivity;
import kr.co.j2n.ppleshoppro.ui.widget.TouchSchoolScrollView;
import kr.co.j2n.ppleshoppro.utils.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The product's questions and their answers, paged as the list scrolls; opens QnaWriteDialog to
 * ask one and reloads when a question was written.
 */
public class QnaDialog extends Activity implements ResultListener.Listener<JSONObject>,
		ResultListener.ErrorListener, View.OnClickListener {

	/**
	 * True while a page request is outstanding or its rows are still being built; qna_list_call
	 * drops calls made while it is set.
	 */
	private boolean mLockListView = false;
	private LinearLayout comment_wrap;
	/**
	 * Total the server reports; paging stops once document holds that many questions.
	 */
	private int totalItemCount = 0;
	/**
	 * Next page to request, advanced after each page's rows are added.
	 */
	private int currentPageNumber = 1;
	private ArrayList<QnaData> document;
	private String goods_idx;

	@Override
	@SuppressLint("ClickableViewAccessibility")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sp_dialog_qna);
		getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		getWindow().setWindowAnimations(R.style.DialogNoAnimation);

		final TouchSchoolScrollView scroll = (TouchSchoolScrollView) findViewById(R.id.qna_dialog_scroll);
		scroll.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					scroll.setTouch();
				}
				v.performClick();
				// Returning false leaves the touch to the scroll view, so scrolling still works.
				return false;
			}
		});
		scroll.OnScrollEndedListener(new TouchSchoolScrollView.OnScrollEndedListener() {
			@Override
			public void onScrollEnded() {
				// Example: with total 25 and 20 loaded, reaching the end requests
				// currentPageNumber; at 25 of 25 nothing more is requested.
				if (!mLockListView && document.size() < totalItemCount) {
					qna_list_call(currentPageNumber);
				}
			}
		});

		comment_wrap = (LinearLayout) findViewById(R.id.qna_dialog_comment_wrap);

		findViewById(R.id.qna_dialog_close).setOnClickListener(this);
		findViewById(R.id.qna_dialog_write_btn).setOnClickListener(this);
		findViewById(R.id.qna_dialog_login_btn).setOnClickListener(this);

		goods_idx = getIntent().getStringExtra("goods_idx");

		qna_list_call(1);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// Only the product id changes here; the rows already shown stay until a page 1 load.
		goods_idx = intent.getStringExtra("goods_idx");
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Checked on every resume, so returning from LoginActivity swaps the login prompt for the
		// write button.
		if (ShopProApplication.isLogged()) {
			findViewById(R.id.qna_dialog_login_wrap).setVisibility(View.GONE);
			findViewById(R.id.qna_dialog_write_btn).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.qna_dialog_login_wrap).setVisibility(View.VISIBLE);
			findViewById(R.id.qna_dialog_write_btn).setVisibility(View.GONE);
		}
	}

	private void qna_list_call(int page) {
		if (!mLockListView) {
			mLockListView = true;

			// A page 1 load starts over: rows, parsed list and counters are all cleared before the
			// request goes out.
			if (page == 1) {
				comment_wrap.removeAllViews();
				document = new ArrayList<QnaData>();

				totalItemCount = 0;
				currentPageNumber = 1;
			}
			Map<String, String> param = new HashMap<String, String>();
			param.put("pid", goods_idx);

			// The page number is appended to API.QNA_LIST, so page 3 requests QNA_LIST followed by
			// "3". The product id goes as the pid POST parameter.
			Request req = new Request(com.android.volley.Request.Method.POST,
					API.QNA_LIST + page, param, this, this);
			req.setTag("qna_list");
			MyVolley.getRequestQueue().add(req);
		}
	}

	@Override
	public void onResponse(JSONObject response, String tag, Map<String, String> params) {
		try {
			if (response != null && response.optBoolean("success") && tag.equals("qna_list")) {
				// total is taken from the first page and taken again only if it shrinks: 12 then
				// 10 gives 10, while 12 then 15 keeps 12. A missing total throws and lands in the
				// catch, which frees the lock.
				if (totalItemCount == 0 || totalItemCount > response.getInt("total")) {
					totalItemCount = response.getInt("total");

					TextView total_cnt = (TextView) findViewById(R.id.qna_dialog_total_item_cnt);
					total_cnt.setText(getString(R.string.sp_word_total) + " "
							+ totalItemCount + getString(R.string.sp_word_case));
				}

				final JSONArray data = response.optJSONArray("data");

				// Row building is posted to a Handler on the thread running onResponse, so it runs
				// on a later pass of that looper. The lock stays set until it finishes.
				Handler handler = new Handler();
				handler.post(new Runnable() {
					@Override
					public void run() {
						for (int i = 0; data != null && i < data.length(); i++) {
							JSONObject item = data.optJSONObject(i);

							QnaData qnaData = new QnaData();
							qnaData.setQNAQ_IDX(item.optString("QNAQ_IDX"));
							qnaData.setQNAQ_MEM_IDX(item.optString("QNAQ_MEM_IDX"));
							qnaData.setQNAQ_MEM_NAME(item.optString("QNAQ_MEM_NAME"));
							qnaData.setQNAQ_CONT(item.optString("QNAQ_CONT"));
							qnaData.setQNAQ_RGDT_UNIX_TIMESTAMP(item.optString("QNAQ_RGDT_UNIX_TIMESTAMP"));

							// With a non-null root and no attach flag, inflate attaches the row to
							// the new LinearLayout and returns that wrapper, which is what gets
							// added to comment_wrap.
							View v = LayoutInflater.from(QnaDialog.this).inflate(
									R.layout.sp_activity_product_detail_qna_row,
									new LinearLayout(QnaDialog.this));
							TextView date = (TextView) v.findViewById(R.id.qna_date);
							TextView id = (TextView) v.findViewById(R.id.qna_id);
							TextView content = (TextView) v.findViewById(R.id.qna_content);
							LinearLayout reply_wrap = (LinearLayout) v.findViewById(R.id.qna_reply_wrap);

							// deleting and the product block belong to my page's Q&A list
							v.findViewById(R.id.qna_content_del).setVisibility(View.GONE);
							v.findViewById(R.id.product_qna_product_wrap).setVisibility(View.GONE);

							date.setText(Utils.timeConvert(qnaData.getQNAQ_RGDT_UNIX_TIMESTAMP()));
							id.setText(qnaData.getQNAQ_MEM_NAME());
							content.setText(qnaData.getQNAQ_CONT());

							ArrayList<QnaData> replies = new ArrayList<QnaData>();
							// Answers come from QNAQ_REPLY under QNAA_ keys and are stored in
							// QnaData's question fields; each also gets its own row inside the
							// question's reply_wrap.
							JSONArray replyArray = item.optJSONArray("QNAQ_REPLY");
							for (int j = 0; replyArray != null && j < replyArray.length(); j++) {
								JSONObject replyItem = replyArray.optJSONObject(j);

								QnaData reply = new QnaData();
								reply.setQNAQ_IDX(replyItem.optString("QNAA_IDX"));
								reply.setQNAQ_MEM_IDX(replyItem.optString("QNAA_ACC_IDX"));
								reply.setQNAQ_MEM_NAME(replyItem.optString("QNAA_ACC_NAME"));
								reply.setQNAQ_CONT(replyItem.optString("QNAA_CONT"));
								reply.setQNAQ_RGDT_UNIX_TIMESTAMP(replyItem.optString("QNAA_RGDT_UNIX_TIMESTAMP"));
								replies.add(reply);

								View rv = LayoutInflater.from(QnaDialog.this).inflate(
										R.layout.sp_activity_product_detail_qna_reply_row,
										new LinearLayout(QnaDialog.this));
								((TextView) rv.findViewById(R.id.qna_reply_date)).setText(
										Utils.timeConvert(reply.getQNAQ_RGDT_UNIX_TIMESTAMP()));
								((TextView) rv.findViewById(R.id.qna_reply_id)).setText(reply.getQNAQ_MEM_NAME());
								((TextView) rv.findViewById(R.id.qna_reply_content)).setText(reply.getQNAQ_CONT());

								reply_wrap.addView(rv);
							}
							qnaData.setQNAQ_REPLY(replies);

							document.add(qnaData);
							comment_wrap.addView(v);
						}

						// Advanced and unlocked only after all rows of this page are added, so a
						// scroll end during building cannot request the same page twice.
						currentPageNumber++;

						mLockListView = false;
					}
				});
			} else if (tag.equals("qna_list")) {
				mLockListView = false;
			}
		} catch (Exception e) {
			if (tag.equals("qna_list")) {
				mLockListView = false;
			}
		}
	}

	@Override
	public void onErrorResponse(VolleyError error, String tag) {
		if (tag.equals("qna_list")) {
			mLockListView = false;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// 1000 is the login request and 2000 the question writer; RESULT_OK from either reloads
		// from page 1. If a page is still loading, the lock makes this reload do nothing.
		if (resultCode == RESULT_OK && (requestCode == 1000 || requestCode == 2000)) {
			qna_list_call(1);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.qna_dialog_close:
			finish();
			break;
		case R.id.qna_dialog_write_btn:
			Intent i = new Intent(this, QnaWriteDialog.class);
			i.putExtra("goods_idx", goods_idx);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivityForResult(i, 2000);
			break;
		case R.id.qna_dialog_login_btn:
			Intent j = new Intent(this, LoginActivity.class);
			j.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivityForResult(j, 1000);
			break;
		}
	}
}
