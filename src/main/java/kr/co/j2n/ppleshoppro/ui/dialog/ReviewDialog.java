/*
 * Shows a product's reviews as rows appended into a scroll view, loading them page by page from
 * the server and letting the signed-in author delete their own. review_list_call(1) resets the
 * list and fetches the first page. When the scroll reaches its end and fewer rows are loaded than
 * the server's total, the next page is requested. mLockListView keeps one list request at a time:
 * it is set when a request is queued and cleared after that page's rows are built or when the
 * response fails. Writing a review or logging in opens another activity for a result, and
 * RESULT_OK from either reloads from page 1.
 */
package kr.co.j2n.ppleshoppro.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import kr.co.j2n.ppleshoppro.R;
import kr.co.j2n.ppleshoppro.ShopProApplication;
import kr.co.j2n.ppleshoppro.handler.Request;
import kr.co.j2n.ppleshoppro.models.ReviewData;
import kr.co.j2n.ppleshoppro.network.API;
import kr.co.j2n.ppleshoppro.network.MyVolley;
import kr.co.j2n.ppleshoppro.network.ResultListener;
import kr.co.j2n.ppleshoppro.ui.LoginActivity;
import kr.co.j2n.ppleshoppro.ui.widget.TouchSchoolScrollView;
import kr.co.j2n.ppleshoppro.utils.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReviewDialog extends Activity implements ResultListener.Listener<JSONObject>,
		View.OnClickListener {

	/**
	 * True while a list request is outstanding; review_list_call does nothing while it is set.
	 */
	private boolean mLockListView = false;
	private LinearLayout comment_wrap;
	/**
	 * Review count reported by the server; 0 means it is not yet known for the current load.
	 */
	private int totalItemCount = 0;
	/**
	 * Next page to request; raised by one after each page's rows are added.
	 */
	private int currentPageNumber = 1;
	/**
	 * Loaded reviews in display order. Index i matches child i of comment_wrap because rows are
	 * only appended and deleted rows are hidden, never removed.
	 */
	private ArrayList<ReviewData> document;
	/**
	 * Index of the review awaiting deletion, read when the delete response arrives.
	 */
	private int current_position = -1;
	private String goods_idx;

	@Override
	@SuppressLint("ClickableViewAccessibility")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sp_activity_product_detail_review);
		getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		getWindow().setWindowAnimations(R.style.DialogNoAnimation);

		final TouchSchoolScrollView scroll = (TouchSchoolScrollView) findViewById(R.id.detail_review_scroll);
		scroll.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// Calls setTouch when the finger lifts; returning false leaves the event to the
				// scroll view so scrolling still works.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					scroll.setTouch();
				}

				v.performClick();
				return false;
			}
		});
		scroll.OnScrollEndedListener(new TouchSchoolScrollView.OnScrollEndedListener() {
			@Override
			public void onScrollEnded() {
				if (!mLockListView) {
					// The size check stops paging once every row is in, e.g. with 25 of 25 loaded
					// nothing is requested.
					if (document.size() < totalItemCount)
						review_list_call(currentPageNumber);
				}
			}
		});

		findViewById(R.id.review_close).setOnClickListener(this);

		comment_wrap = (LinearLayout) findViewById(R.id.review_comment_wrap);

		findViewById(R.id.review_write_call_btn).setOnClickListener(this);

		goods_idx = getIntent().getStringExtra("goods_idx");

		findViewById(R.id.login_mini_member_login_btn).setOnClickListener(this);

		review_list_call(1);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		goods_idx = intent.getStringExtra("goods_idx");
	}

	private void review_list_call(int page) {
		if (!mLockListView) {
			mLockListView = true;

			// Page 1 is a full reload: old rows, the list and both counters are cleared so rows of
			// the new load start again at index 0.
			if (page == 1) {
				comment_wrap.removeAllViews();
				document = new ArrayList<ReviewData>();

				totalItemCount = 0;
				currentPageNumber = 1;
			}
			Map<String, String> param = new HashMap<String, String>();
			param.put("pid", goods_idx);

			// The page number is appended to the list endpoint path.
			Request req = new Request(com.android.volley.Request.Method.POST,
					API.REVIEW_LIST + page,
					param, this, null);
			req.setTag("review_list");
			MyVolley.getRequestQueue().add(req);
		}
	}

	private void comment_delete_btn(final ReviewData reviewData) {
		// The index is captured before the confirmation is shown so the delete response knows
		// which row to hide.
		current_position = document.indexOf(reviewData);
		AlertDialog.Builder dlg = new AlertDialog.Builder(new ContextThemeWrapper(
				this, R.style.CUSTOM_ALERT_DIALOG));
		dlg.setMessage(R.string.sp_msg_del_review)
				.setCancelable(false)
				.setPositiveButton(R.string.sp_word_del,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(
									DialogInterface dialog,
									int which) {

								// No body parameters are sent; the review id travels in the path.
								HashMap<String,String> params = new HashMap<>();

								Request req = new Request(com.android.volley.Request.Method.POST,
										API.REVIEW_DEL + reviewData.getRVW_IDX(),
										params, ReviewDialog.this, null);
								req.setTag("review_del");
								MyVolley.getRequestQueue().add(req);
							}
						}).setNegativeButton(R.string.sp_word_cancel, null);
		dlg.show();
	}

	@Override
	public void onResponse(JSONObject response, String tag, Map<String,String> params) {
		try {
			if (response != null && response.optBoolean("success")) {
				if (tag.equals("review_list")) {
					// The total is taken on the first page of a load, and later only if the server
					// reports fewer. For example, if the first page says 25, a later 24 replaces
					// it but a later 26 leaves 25.
					if ((totalItemCount == 0)
							|| (totalItemCount > response.getInt("total"))) {
						totalItemCount = response.getInt("total");

						TextView detail_review_total_item_cnt = (TextView) findViewById(R.id.detail_review_total_item_cnt);
						detail_review_total_item_cnt.setText(getString(R.string.sp_word_total) + " "
								+ totalItemCount + getString(R.string.sp_word_case));
					}

					JSONArray data = response.optJSONArray("data");

					// The Handler posts to the looper of the thread running onResponse, so rows
					// are built in a later turn. The lock stays set until that runnable ends, so a
					// scroll-end during the build cannot request the same page again.
					Handler handler = new Handler();
					handler.post(new Runnable() {

						@Override
						public void run() {
							for (int i = 0; i < data.length(); i++) {
								JSONObject item = data.optJSONObject(i);

								ReviewData reviewData = new ReviewData();
								reviewData.setRVW_IDX(item.optString("RVW_IDX"));
								reviewData.setRVW_MEM_IDX(item.optString("RVW_MEM_IDX"));
								reviewData.setRVW_MEM_NAME(item.optString("RVW_MEM_NAME"));
								reviewData.setRVW_SCORE(item.optString("RVW_SCORE"));
								reviewData.setRVW_CONT(item.optString("RVW_CONT"));
								reviewData.setRVW_RGDT_UNIX_TIMESTAMP(item.optString("RVW_RGDT_UNIX_TIMESTAMP"));

								document.add(reviewData);

								View v = LayoutInflater.from(ReviewDialog.this).inflate(
										R.layout.sp_activity_product_detail_review_row,
										new LinearLayout(ReviewDialog.this));
								TextView date = (TextView) v.findViewById(R.id.review_date);
								RatingBar rating = (RatingBar) v.findViewById(R.id.review_rating);
								TextView id = (TextView) v.findViewById(R.id.review_id);
								TextView content = (TextView) v
										.findViewById(R.id.review_content);
								ImageButton comment_del = (ImageButton) v
										.findViewById(R.id.review_content_del);

								// index across all loaded pages
								final int position = document.size() - 1;

								comment_del
										.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {

												// Looks the review up by its fixed position at click
												// time, e.g. the fourth row loaded holds position 3.
												comment_delete_btn(document.get(position));
											}
										});

								date.setText(Utils.timeConvert(reviewData.getRVW_RGDT_UNIX_TIMESTAMP()));

								// A non-numeric score shows 0 stars; "4.5" shows 4.5.
								float rating_t = Utils.isNumberic(reviewData
										.getRVW_SCORE()) ? Float
										.parseFloat(reviewData.getRVW_SCORE())
										: 0;
								rating.setRating(rating_t);

								id.setText(reviewData.getRVW_MEM_NAME());

								content.setText(reviewData.getRVW_CONT());

								// The delete button appears only on rows whose author id equals
								// the signed-in user's sequence.
								if (reviewData.getRVW_MEM_IDX().equals(
										ShopProApplication.getUserSeq()))
									comment_del.setVisibility(View.VISIBLE);
								else
									comment_del.setVisibility(View.GONE);

								comment_wrap.addView(v);
							}

							currentPageNumber++;

							mLockListView = false;
						}
					});
				} else if (tag.equals("review_del")) {
					// The row is hidden rather than removed, keeping child indices aligned with
					// document.
					comment_wrap.getChildAt(current_position).setVisibility(View.GONE);
				}
			} else if (tag.equals("review_del")) {
				// The server's failure message for a delete is shown as is.
				Toast.makeText(this, response.optString("message"),
						Toast.LENGTH_LONG).show();
			} else if (tag.equals("review_list")) {
				// A failed list response releases the lock so the next scroll-end can try again.
				mLockListView = false;
			}
		} catch (Exception e) {
			// A parse error, such as a missing "total", also releases the lock.
			if(tag.equals("review_list")){
				mLockListView = false;
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == RESULT_OK) {
			// 1000 returns from login and 2000 from writing. Both reload from page 1 so the list
			// and the delete buttons reflect the new review or the new login.
			if (requestCode == 1000) {
				review_list_call(1);
			} else if (requestCode == 2000) {
				review_list_call(1);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.review_close:
			finish();
			break;
		case R.id.review_write_call_btn:
			Intent i = new Intent(this, ReviewWriteDialog.class);
			i.putExtra("goods_idx", goods_idx);
			// With these flags an instance already on top is reused, and its onNewIntent picks up
			// the new goods_idx.
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivityForResult(i, 2000);
			break;
		case R.id.login_mini_member_login_btn:
			Intent j = new Intent(this, LoginActivity.class);
			j.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivityForResult(j, 1000);
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Checked on every resume, including the return from LoginActivity, so the login prompt
		// hides as soon as a session exists.
		LinearLayout detail_review_login_wrap = (LinearLayout) findViewById(R.id.detail_review_login_wrap);
		if (ShopProApplication.isLogged()) {
			detail_review_login_wrap.setVisibility(View.GONE);
		} else {
			detail_review_login_wrap.setVisibility(View.VISIBLE);
		}
	}
}
