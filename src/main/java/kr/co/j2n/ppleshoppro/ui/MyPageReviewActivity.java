/*
 * Shows the signed-in user's own product reviews as a list that loads one page at a time when the
 * scroll view reaches its end. It reuses the question page's layout and view ids, with a review
 * row that adds a star rating. review_list_call queues a tagged request. onResponse records the
 * total and, on a posted Runnable, turns each item into a ReviewData in document and a row in
 * comment_wrap, keeping their indexes equal. mLockListView stops overlapping page loads and is
 * released in a finally block. Deletion goes through a confirm dialog and hides the row at
 * current_position.
 */
package kr.co.j2n.ppleshoppro.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.text.Html;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import kr.co.j2n.ppleshoppro.R;
import kr.co.j2n.ppleshoppro.ShopProApplication;
import kr.co.j2n.ppleshoppro.handler.Request;
import kr.co.j2n.ppleshoppro.models.ReviewData;
import kr.co.j2n.ppleshoppro.network.API;
import kr.co.j2n.ppleshoppro.network.MyVolley;
import kr.co.j2n.ppleshoppro.ui.widget.TouchSchoolScrollView;
import kr.co.j2n.ppleshoppro.utils.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyPageReviewActivity extends BaseActivity implements android.view.View.OnClickListener {

	/**
	 * Reviews in row order; its index for an entry equals that row's child index in comment_wrap.
	 */
	private ArrayList<ReviewData> document;
	private LinearLayout comment_wrap;
	private TextView title;
	private String title_txt;

	/**
	 * Set while a page is being requested or built; cleared on failure or in the row-building
	 * finally block.
	 */
	private boolean mLockListView = false;
	/**
	 * Server-reported review count; 0 means unknown and stops scroll-end paging until the first
	 * page answers.
	 */
	private int totalItemCount = 0;
	private int currentPageNumber = 1;
	/**
	 * Row index chosen for deletion, kept between the dialog and the delete response.
	 */
	private int current_position = -1;

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    ActionBar actionBar = getSupportActionBar();
	    actionBar.setDisplayShowCustomEnabled(true);
	    actionBar.setDisplayShowTitleEnabled(false);
	    actionBar.setDisplayHomeAsUpEnabled(false);
	    actionBar.setDisplayShowHomeEnabled(false);

	    View v = getLayoutInflater().inflate(R.layout.sp_actionbar_title, new LinearLayout(this), false);
	    actionBar.setCustomView(v);

	    title_txt = getIntent().getStringExtra("title");
	    title = (TextView) v.findViewById(R.id.actionbar_title_txt);
	    title.setText(title_txt);

	    v.findViewById(R.id.actionbar_chat_title).setOnClickListener(this);

	    setContentView(R.layout.sp_activity_mypage_qna);

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	    getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		getWindow().setWindowAnimations(R.style.DialogNoAnimation);

		final TouchSchoolScrollView scroll = (TouchSchoolScrollView) findViewById(R.id.mypage_qna_scroll);
		scroll.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					scroll.setTouch();
				}
				v.performClick();

				return false;
			}
		});

		// Loads the next page only when idle and document holds fewer entries than totalItemCount.
		scroll.OnScrollEndedListener(new TouchSchoolScrollView.OnScrollEndedListener() {
			@Override
			public void onScrollEnded() {
				if (!mLockListView && document.size() < totalItemCount) {
					review_list_call(currentPageNumber);
				}
			}
		});

		comment_wrap = (LinearLayout) findViewById(R.id.mypage_qna_comment_wrap);

		findViewById(R.id.login_mini_member_login_btn).setOnClickListener(this);

	    // Page 1 also resets all list state before the first request.
	    review_list_call(1);
	}

	@Override
    protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		title_txt = intent.getStringExtra("title");
		title.setText(title_txt);
	}

	@Override
	protected void onResume() {
		super.onResume();

		LinearLayout detail_qna_login_wrap = (LinearLayout) findViewById(R.id.mypage_qna_login_wrap);
		LinearLayout detail_qna_write_wrap = (LinearLayout) findViewById(R.id.mypage_qna_wrap);

		if (ShopProApplication.isLogged()) {
			detail_qna_login_wrap.setVisibility(View.GONE);
			detail_qna_write_wrap.setVisibility(View.VISIBLE);
		} else {
			detail_qna_login_wrap.setVisibility(View.VISIBLE);
			detail_qna_write_wrap.setVisibility(View.GONE);
		}
	}

	/**
	 * Skips the call while a page is loading. Page 1 clears rows, document, total and page counter
	 * first; the page number is appended to API.MY_REVIEW, and onResponse releases the lock.
	 */
	private void review_list_call(int page) {
		if (!mLockListView) {
			mLockListView = true;

			if (page == 1) {
				comment_wrap.removeAllViews();
				document = new  ArrayList<ReviewData>();

				totalItemCount = 0;
				currentPageNumber = 1;
			}

			Map<String, String> param = new HashMap<String, String>();
			Request req = new Request(Method.POST,
					API.MY_REVIEW + page, param,
					this, null);
			req.setTag("review_list");
			MyVolley.getRequestQueue().add(req);
		}
	}

	private void comment_delete_btn(final ReviewData reviewData) {
		// Records the review's index by equals lookup before the dialog, so the delete response
		// knows which row to hide.
		current_position = document.indexOf(reviewData);

		AlertDialog.Builder dlg = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.CUSTOM_ALERT_DIALOG));
		// Only the positive button sends the delete, keyed by RVW_IDX; the dialog cannot be
		// dismissed by back or outside touch.
		dlg.setMessage(R.string.sp_msg_del_review)
		.setCancelable(false)
		.setPositiveButton(R.string.sp_word_del,
								new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					HashMap<String, String> params = new HashMap<String, String>();
					Request req = new Request(Method.POST,
							API.REVIEW_DEL + reviewData.getRVW_IDX(),
							params, MyPageReviewActivity.this, null);
					req.setTag("review_del");
					MyVolley.getRequestQueue().add(req);
				}
			})
		.setNegativeButton(R.string.sp_word_cancel, null);
		dlg.show();
	}

	@Override
	public void onResponse(JSONObject response, String tag,
			Map<String, String> params) {
		// Routes by tag. A failed list response just frees the lock for a retry, and a failed
		// delete shows the server message.
		try {
			if (response == null || ! response.optBoolean("success")) {
				if(tag.equals("review_del")) {
					Toast.makeText(MyPageReviewActivity.this, response.optString("message"), Toast.LENGTH_LONG).show();
				}
				else if (tag.equals("review_list")) {
					mLockListView = false;
				}
			}
			else if (tag.equals("review_list")) {
				// Stored on the first answer or when the server reports a smaller total, e.g. 20
				// then 18 becomes 18.
				if (totalItemCount == 0 || totalItemCount > response.getInt("total")) {
					totalItemCount = response.getInt("total");

					TextView detail_qna_total_item_cnt = (TextView) findViewById(R.id.mypage_qna_total_item_cnt);
					// The count is rendered as HTML: grey words around the number in red.
					detail_qna_total_item_cnt.setText(Html.fromHtml("<font color=#939393>총</font> "
										+ "<font color=#e64848>" + totalItemCount + "</font>"
										+ "<font color=#939393>건</font>"));
				}

				final JSONArray data = response.optJSONArray("data");

				// Posted to the current thread's looper, so rows are built after onResponse
				// returns.
				Handler handler = new Handler();
				handler.post(new Runnable() {
					@Override
					public void run() {
						// The finally block releases the lock even if building a row throws, so
						// scrolling can request again; the page counter advances only when every
						// item was added.
						try {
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

		                    	LayoutInflater inflater = LayoutInflater.from(MyPageReviewActivity.this);
								// Because a new LinearLayout is passed as root, inflate returns
								// that wrapper with the row inside, and the wrapper is what gets
								// added.
								View v = inflater.inflate(R.layout.sp_activity_product_detail_review_row,
										new LinearLayout(MyPageReviewActivity.this));

								TextView date = (TextView) v.findViewById(R.id.review_date);
								RatingBar rating = (RatingBar) v.findViewById(R.id.review_rating);
								TextView id = (TextView) v.findViewById(R.id.review_id);
								TextView content = (TextView) v.findViewById(R.id.review_content);
								content.setTextColor(Color.parseColor("#000000"));
								ImageButton comment_del = (ImageButton) v.findViewById(R.id.review_content_del);

								comment_del.setImageResource(R.drawable.sp_my_comment_del);

								LinearLayout product_wrap = (LinearLayout) v.findViewById(R.id.product_review_product_wrap);
								product_wrap.setVisibility(View.VISIBLE);

								TextView name = (TextView) v.findViewById(R.id.product_review_pname);
								name.setText("" + item.optString("product_name"));

								// index of this row within the whole list, not only the current page
								final int position = document.size() - 1;
								// Reads document at the captured index when tapped, so it sees
								// whatever list is current at that time.
								comment_del.setOnClickListener(new View.OnClickListener() {
			                        @Override
			                        public void onClick(View v) {
			                        	comment_delete_btn(document.get(position));
			                        }
			                    });

								date.setText(Utils.timeConvert(reviewData.getRVW_RGDT_UNIX_TIMESTAMP()));
								// A score that isn't numeric gives zero stars; "4.5" gives 4.5.
								float rating_t = Utils.isNumberic(reviewData.getRVW_SCORE()) ?
		                                Float.parseFloat(reviewData.getRVW_SCORE()) : 0;
								rating.setRating(rating_t);
								id.setText(reviewData.getRVW_MEM_NAME());
								content.setText(reviewData.getRVW_CONT());

								// Only the review's author, matched by member index and user
								// sequence, sees the delete button.
								if (reviewData.getRVW_MEM_IDX().equals(ShopProApplication.getUserSeq())) {
									comment_del.setVisibility(View.VISIBLE);
								} else {
									comment_del.setVisibility(View.GONE);
								}

								comment_wrap.addView(v);
							}

							currentPageNumber += 1;
						} catch (Exception e) {
							;
						} finally {
							mLockListView = false;
						}
					}
				});
			}
			else if (tag.equals("review_del")) {
				// Hiding instead of removing keeps later child indexes aligned with document.
				comment_wrap.getChildAt(current_position).setVisibility(View.GONE);
			}
		} catch (Exception e) {
			// Any other failure releases the lock only for list requests.
			if (tag.equals("review_list")) {
				mLockListView = false;
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A successful return from LoginActivity, started with code 1000 in onClick, reloads page
		// 1.
		if(resultCode==RESULT_OK && requestCode == 1000) {
			review_list_call(1);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.actionbar_chat_title:
				overridePendingTransition(R.anim.fade_in_compat, R.anim.fade_out);
				onBackPressed();
				break;

			case R.id.login_mini_member_login_btn:
				Intent i = new Intent(MyPageReviewActivity.this, LoginActivity.class);
				// Reuses a LoginActivity already on the stack rather than opening another.
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivityForResult(i, 1000);
				break;
		}
	}
}
