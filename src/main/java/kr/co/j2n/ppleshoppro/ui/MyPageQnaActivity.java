/*
 * Shows the signed-in user's own product questions as a list that loads one page at a time as the
 * user scrolls to the end. qna_list_call queues a tagged request on the shared Volley queue.
 * onResponse records the total, then on a posted Runnable turns each JSON item into a QnaData in
 * document and a row view in comment_wrap, so an index in one matches the other. mLockListView is
 * set before each request and cleared once a page is built or fails, so pages never load in
 * parallel. Deleting needs a confirm dialog and then hides the row at current_position; a
 * successful login reloads from page 1.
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
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.ui.NetworkImageView;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import kr.co.j2n.ppleshoppro.R;
import kr.co.j2n.ppleshoppro.ShopProApplication;
import kr.co.j2n.ppleshoppro.handler.Request;
import kr.co.j2n.ppleshoppro.models.QnaData;
import kr.co.j2n.ppleshoppro.network.API;
import kr.co.j2n.ppleshoppro.network.MyVolley;
import kr.co.j2n.ppleshoppro.ui.widget.TouchSchoolScrollView;
import kr.co.j2n.ppleshoppro.utils.Log;
import kr.co.j2n.ppleshoppro.utils.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyPageQnaActivity extends BaseActivity implements android.view.View.OnClickListener {

	/**
	 * Questions in the order their rows were appended; a page-1 reload empties it together with
	 * comment_wrap, which keeps list index and child index equal.
	 */
	private ArrayList<QnaData> document;
	private LinearLayout comment_wrap;
	private TextView title;
	private String title_txt;

	/**
	 * True from the moment a page is requested until its rows are built or the request fails; both
	 * qna_list_call and the scroll-end listener check it.
	 */
	private boolean mLockListView = false;
	/**
	 * Count reported by the server; 0 means not yet known, which also keeps the scroll-end check
	 * false before the first page answers.
	 */
	private int totalItemCount = 0;
	/**
	 * Next page to fetch, advanced by one after each page is built, so after pages 1 and 2 it
	 * holds 3.
	 */
	private int currentPageNumber = 1;
	/**
	 * Index of the row awaiting deletion, set when the confirm dialog opens and read when the
	 * delete response arrives.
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
	    // Custom action bar view; its title comes from the intent's "title" extra.
	    View v = getLayoutInflater().inflate(R.layout.sp_actionbar_title, new LinearLayout(this), false);
	    actionBar.setCustomView(v);

	    title = (TextView) v.findViewById(R.id.actionbar_title_txt);
	    title_txt = getIntent().getStringExtra("title");
	    title.setText(title_txt);

	    v.findViewById(R.id.actionbar_chat_title).setOnClickListener(this);

	    setContentView(R.layout.sp_activity_mypage_qna);

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	    getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		getWindow().setWindowAnimations(R.style.DialogNoAnimation);

		final TouchSchoolScrollView scroll = (TouchSchoolScrollView) findViewById(R.id.mypage_qna_scroll);
		// On finger lift the scroll view is told via setTouch; returning false leaves scrolling
		// itself to the view.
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

		// Fetches more only when idle and fewer rows are loaded than the total, e.g. 10 of 23
		// loaded asks for currentPageNumber; with total still 0 nothing is fetched.
		scroll.OnScrollEndedListener(new TouchSchoolScrollView.OnScrollEndedListener() {
			@Override
			public void onScrollEnded() {
				if (!mLockListView && document.size() < totalItemCount) {
					qna_list_call(currentPageNumber);
				}
			}
		});

		comment_wrap = (LinearLayout) findViewById(R.id.mypage_qna_comment_wrap);

		findViewById(R.id.login_mini_member_login_btn).setOnClickListener(this);

	    qna_list_call(1);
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
	 * Does nothing while a load is running. Page 1 first clears rows, document, total and page
	 * counter so a reload starts empty; the page number is appended to the API.MY_QNA path and the
	 * lock stays set until onResponse clears it.
	 */
	private void qna_list_call(int page) {
		if (!mLockListView) {
			mLockListView = true;

			if (page == 1) {
				comment_wrap.removeAllViews();
				document = new  ArrayList<QnaData>();

				totalItemCount = 0;
				currentPageNumber = 1;
			}

			Map<String, String> param = new HashMap<String, String>();
			Request req = new Request(Method.POST,
					API.MY_QNA + page, param,
					this, null);
			req.setTag("qna_list");
			MyVolley.getRequestQueue().add(req);
		}
	}

	private void comment_delete_btn(final QnaData qnaData) {
		// indexOf finds the entry by equals, giving the same index as the row in comment_wrap.
		current_position = document.indexOf(qnaData);

		AlertDialog.Builder dlg = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.CUSTOM_ALERT_DIALOG));
		// Not cancelable, so the dialog closes only through its buttons; only the positive button
		// sends the delete, keyed by the question's QNAQ_IDX.
		dlg.setMessage(R.string.sp_msg_del_question)
		.setCancelable(false)
		.setPositiveButton(R.string.sp_word_del,
								new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					HashMap<String, String> params = new HashMap<String, String>();
					Request req = new Request(Method.POST,
							API.QNA_DEL + qnaData.getQNAQ_IDX(),
							params, MyPageQnaActivity.this, null);
					req.setTag("qna_del");
					MyVolley.getRequestQueue().add(req);
				}
			})
		.setNegativeButton(R.string.sp_word_cancel, null);
		dlg.show();
	}

	@Override
	public void onResponse(JSONObject response, String tag,
			Map<String, String> params) {
		// Dispatches on the tag given when the request was queued. A failed list response only
		// releases the lock, so a later scroll can retry; a failed delete shows the server's
		// message.
		try {
			if (response == null || ! response.optBoolean("success")) {
				if (tag.equals("qna_del")) {
					Toast.makeText(MyPageQnaActivity.this, response.optString("message"), Toast.LENGTH_LONG).show();
				}
				else if (tag.equals("qna_list")) {
					mLockListView = false;
				}
			}
			else if (tag.equals("qna_list")) {
				// The total is taken from the first answer and whenever the server reports fewer
				// than before: 12 then 10 stores 10, but 12 then 15 keeps 12.
				if (totalItemCount == 0 || totalItemCount > response.getInt("total")) {
					totalItemCount = response.getInt("total");

					TextView detail_qna_total_item_cnt = (TextView) findViewById(R.id.mypage_qna_total_item_cnt);
					detail_qna_total_item_cnt.setText(getString(R.string.sp_word_total) + " "
							+ totalItemCount + getString(R.string.sp_word_case));
				}

				final JSONArray data = response.optJSONArray("data");

				// A Handler made with no looper argument posts to the current thread's looper, so
				// the rows are built after this callback returns.
				Handler handler = new Handler();
				handler.post(new Runnable() {
					@Override
					public void run() {
						for (int i = 0; i < data.length(); i++) {
							final JSONObject item = data.optJSONObject(i);
							QnaData qnaData = new QnaData();

		                    qnaData.setQNAQ_IDX(item.optString("QNAQ_IDX"));
		                    qnaData.setQNAQ_MEM_IDX(item.optString("QNAQ_MEM_IDX"));
		                    qnaData.setQNAQ_MEM_NAME(item.optString("QNAQ_MEM_NAME"));
		                    qnaData.setQNAQ_CONT(item.optString("QNAQ_CONT"));
		                    qnaData.setQNAQ_RGDT_UNIX_TIMESTAMP(
		                    		item.optString("QNAQ_RGDT_UNIX_TIMESTAMP"));

		                    document.add(qnaData);

		                    LayoutInflater inflater = LayoutInflater.from(MyPageQnaActivity.this);
		            		// With a new LinearLayout as root, inflate attaches the row to it and
		            		// returns that wrapper, so v is the wrapper later added to
		            		// comment_wrap.
		            		View v = inflater.inflate(R.layout.sp_activity_product_detail_qna_row,
		            				new LinearLayout(MyPageQnaActivity.this));

		            		TextView date = (TextView) v.findViewById(R.id.qna_date);
		            		TextView id = (TextView) v.findViewById(R.id.qna_id);
		            		TextView content = (TextView) v.findViewById(R.id.qna_content);
		            		content.setTextColor(Color.parseColor("#000000"));
		            		LinearLayout reply_wrap = (LinearLayout) v.findViewById(R.id.qna_reply_wrap);

							ImageButton comment_del = (ImageButton) v.findViewById(R.id.qna_content_del);
							// Swaps in this page's delete icon and shows the product block, since
							// this list spans many products.
							comment_del.setImageResource(R.drawable.sp_my_comment_del);

							LinearLayout product_wrap = (LinearLayout) v.findViewById(R.id.product_qna_product_wrap);
							product_wrap.setVisibility(View.VISIBLE);

							final NetworkImageView image = (NetworkImageView) v.findViewById(R.id.product_qna_image);

							// The image is requested only when product_images is non-empty.
							// Posting to the view defers the call until after layout, so getWidth
							// and getHeight are measured sizes when filled into API.IMAGE_URL with
							// the URL-encoded path; failures are only logged.
							if (! Utils.isNull(item.optString("product_images")).equals("")) {
								image.post(new Runnable() {
									@Override
									public void run() {
										try {
											image.setImageUrl(
													String.format(API.IMAGE_URL,
													URLEncoder.encode(item.optString("product_images"), "UTF-8"),
													"" + image.getWidth(),
													"" + image.getHeight()),
													MyVolley.getImageLoader());
										} catch(Exception e) {
											Log.e(e.toString());
										}
									}
								});
							}

							TextView name = (TextView) v.findViewById(R.id.product_qna_pname);
							name.setText("" + item.optString("product_name"));

							// index of this row within the whole list, not only the current page
							final int position = document.size() - 1;
							comment_del.setOnClickListener(new View.OnClickListener() {
		                        @Override
		                        public void onClick(View v) {
		                        	// Looks the entry up by the captured position instead of
		                        	// holding qnaData, so a page-1 reload that replaces document
		                        	// uses the new list.
		                        	comment_delete_btn(document.get(position));
		                        }
		                    });

							date.setText("" + Utils.timeConvert(qnaData.getQNAQ_RGDT_UNIX_TIMESTAMP()));
							id.setText("" + qnaData.getQNAQ_MEM_NAME());
							content.setText("" + qnaData.getQNAQ_CONT());

							// The delete button shows only when the question's member index equals
							// the signed-in user's sequence.
							if (qnaData.getQNAQ_MEM_IDX().equals(ShopProApplication.getUserSeq())) {
								comment_del.setVisibility(View.VISIBLE);
							} else {
								comment_del.setVisibility(View.GONE);
							}

							ArrayList<QnaData> qnaADataList;
							qnaADataList = new ArrayList<QnaData>();

							// Each reply maps the QNAA_ fields onto the same QnaData setters and
							// adds its own row inside this question's reply_wrap.
							JSONArray askArray = item.optJSONArray("QNAQ_REPLY");

							if (askArray != null) {
								for(int j = 0; j < askArray.length(); j++) {
									JSONObject askItem = askArray.optJSONObject(j);
									QnaData qnaAData = new QnaData();

				                    qnaAData.setQNAQ_IDX(askItem.optString("QNAA_IDX"));
				                    qnaAData.setQNAQ_MEM_IDX(askItem.optString("QNAA_ACC_IDX"));
				                    qnaAData.setQNAQ_MEM_NAME(askItem.optString("QNAA_ACC_NAME"));
				                    qnaAData.setQNAQ_CONT(askItem.optString("QNAA_CONT"));
				                    qnaAData.setQNAQ_RGDT_UNIX_TIMESTAMP(
				                    		askItem.optString("QNAA_RGDT_UNIX_TIMESTAMP"));

				                    qnaADataList.add(qnaAData);

			                    	LayoutInflater rinflater = LayoutInflater.from(MyPageQnaActivity.this);
				            		View rv = rinflater.inflate(R.layout.sp_activity_product_detail_qna_reply_row,
				            				new LinearLayout(MyPageQnaActivity.this));

				            		TextView rdate = (TextView) rv.findViewById(R.id.qna_reply_date);
				            		TextView rid = (TextView) rv.findViewById(R.id.qna_reply_id);
				            		TextView rcontent = (TextView) rv.findViewById(R.id.qna_reply_content);

			                    	rdate.setText(Utils.timeConvert(qnaAData.getQNAQ_RGDT_UNIX_TIMESTAMP()));
			                    	rid.setText(qnaAData.getQNAQ_MEM_NAME());
			                    	rcontent.setText(qnaAData.getQNAQ_CONT());

			                    	reply_wrap.addView(rv);
								}
							}

							// A question with any reply cannot be deleted here, even by its owner.
							if (qnaADataList.size() > 0) {
		                    	comment_del.setVisibility(View.GONE);
		                    }

							document.get(position).setQNAQ_REPLY(qnaADataList);

							comment_wrap.addView(v);
						}

						// Advanced only after every item of the page is added, just before the
						// lock is released.
						currentPageNumber += 1;
						mLockListView = false;
					}
				});
			}
			else if (tag.equals("qna_del")) {
				// The row is hidden, not removed, so child indexes still match document for later
				// deletes.
				comment_wrap.getChildAt(current_position).setVisibility(View.GONE);
			}
		} catch (Exception e) {
			// Any exception, such as getInt on a missing "total", releases the lock for list
			// requests; other tags are ignored.
			if (tag.equals("qna_list")) {
				mLockListView = false;
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 1000 is the request code onClick uses for LoginActivity; a successful login reloads from
		// page 1.
		if(resultCode==RESULT_OK && requestCode == 1000) {
			qna_list_call(1);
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
				Intent i = new Intent(MyPageQnaActivity.this, LoginActivity.class);
				// CLEAR_TOP with SINGLE_TOP reuses a LoginActivity already on the stack instead of
				// stacking a new one.
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivityForResult(i, 1000);
				break;
		}
	}
}
