/*
 * Runs product search: typing schedules a delayed autocomplete lookup, the search icon starts a
 * page 1 keyword search, and scrolling near the end of the results requests the next page. Every
 * request goes through MyVolley's queue, and its reply returns through onResponse or
 * onErrorResponse, which tell autocomplete and keyword replies apart by tag. Shared fields carry
 * state between these paths: mPage and search_query give the page and keyword, mLockListView keeps
 * paging to one request at a time, mTotalCount stops paging once every result is shown, and
 * isAutoComplete gates new lookups. Queries are saved through DataSource and listed by a cursor
 * loader.
 */
package kr.co.j2n.ppleshoppro.ui;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.error.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import kr.co.j2n.ppleshoppro.R;
import kr.co.j2n.ppleshoppro.adapter.SearchAdapter;
import kr.co.j2n.ppleshoppro.adapter.SearchFragmentAutoCompleteAdapter;
import kr.co.j2n.ppleshoppro.adapter.SearchFragmentHistoryAdapter;
import kr.co.j2n.ppleshoppro.db.DataSource;
import kr.co.j2n.ppleshoppro.handler.Request;
import kr.co.j2n.ppleshoppro.models.GoodsData;
import kr.co.j2n.ppleshoppro.network.API;
import kr.co.j2n.ppleshoppro.network.MyVolley;
import kr.co.j2n.ppleshoppro.ui.widget.AutoCompleteView;
import kr.co.j2n.ppleshoppro.utils.Log;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchActivity extends BaseActivity implements View.OnClickListener, TextWatcher, LoaderManager.LoaderCallbacks<Cursor> {

	private LinearLayout search_auto_layout;
	/**
	 * Page of the current keyword search, reset to 1 by each new search and raised by scrolling;
	 * search_list_call appends it to the request path.
	 */
	private int mPage;
	private boolean mLockListView = false;
	public AutoCompleteView mInputText;
	private SearchFragmentAutoCompleteAdapter mAutoAdapter;
	private SearchAdapter lAdapter;
	private SearchFragmentHistoryAdapter sAdapter;
	private DataSource datasource;
	/**
	 * Result total from the last page 1 response; while it is 0, scroll paging stays off.
	 */
	private int mTotalCount;
	private boolean isAutoComplete;
	private ImageView search_icon;

	// Autocomplete delay

	private Handler handler = new Handler();
	/**
	 * Pending autocomplete lookup, kept so a newer edit or a keyword search can cancel it before
	 * it runs.
	 */
	private Runnable delayedAction = null;
	/**
	 * Keyword of the last accepted page 1 search; scroll paging sends it and the no-result message
	 * shows it.
	 */
	private String search_query = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sp_activity_search);
		mTotalCount = 0;
		mPage = 1;
		datasource = new DataSource(this);
		mInputText = (AutoCompleteView) findViewById(R.id.search_text);
		mInputText.addTextChangedListener(this);
		mAutoAdapter = new SearchFragmentAutoCompleteAdapter(this, R.layout.sp_activity_search_history_row);
		ListView auto_list = (ListView) findViewById(R.id.search_auto_listview);
		auto_list.setAdapter(mAutoAdapter);

		search_auto_layout = (LinearLayout) findViewById(R.id.search_auto_layout);
		ListView result_list = (ListView) findViewById(R.id.search_result_listview);

		lAdapter = new SearchAdapter(this, R.layout.sp_activity_main_item_list);
		result_list.setAdapter(lAdapter);
		result_list.setOnScrollListener(new AbsListView.OnScrollListener() {
			// First visible position that last triggered a page request, so repeated scroll
			// callbacks at the same position ask only once.
			private int mPriorFirst = -1;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				// Trigger point: with 20 items and 8 visible, count is 12, so paging starts once
				// the first visible row reaches 12. When the visible rows exceed all but the last
				// five (20 items, 16 visible), count drops by 5 to -1 and nothing is sent.
				int count = totalItemCount - visibleItemCount;
				if (visibleItemCount > (totalItemCount - 5)) {
					count = count - 5;
				}
				if (count > 0) {
					if (firstVisibleItem >= count && mTotalCount != 0) {
						// Paging stops once the list holds the total the server reported.
						if (totalItemCount < mTotalCount) {
							// mLockListView is set while a keyword request is out and cleared by
							// its response or error, so only one page is requested at a time.
							if (mLockListView == false) {
								if (firstVisibleItem != mPriorFirst) {
									mPriorFirst = firstVisibleItem;
									mPage++;
									search_list_call(search_query, false, mPage);
								}
							}

						}
					}
				}
			}
		});
		result_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The detail screen takes a list in the goods_list extra, so the tapped item is
				// wrapped in a one-element list.
				ArrayList<GoodsData> data = new ArrayList<GoodsData>();
				data.add(lAdapter.getItem(position));
				Intent i = new Intent(SearchActivity.this, ProductDetailActivity.class);
				i.putExtra("goods_list", data);
				// If a detail screen is already in the back stack, CLEAR_TOP drops the screens
				// above it and SINGLE_TOP lets it take this intent instead of a new one being
				// stacked.
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(i);
			}
		});

		search_icon = (ImageView) findViewById(R.id.search_icon);
		search_icon.setOnClickListener(this);
		RelativeLayout removeHistoryAll = (RelativeLayout) findViewById(R.id.search_whole_delete_layout);
		removeHistoryAll.setOnClickListener(this);
		// Starts with no cursor; onLoadFinished swaps in the history cursor from loader 1.
		sAdapter = new SearchFragmentHistoryAdapter(this, null, 0, datasource);
		getSupportLoaderManager().initLoader(1, null, this);
		ListView history_list = (ListView) findViewById(R.id.search_recent_listview);
		history_list.setAdapter(sAdapter);
		// Autocomplete starts on. A page 1 keyword search turns it off, and the next response
		// (or error) turns it back on.
		isAutoComplete = true;
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Ignores the id, since loader 1 is the only loader started here; the DataSource history
		// loader supplies the cursor.
		return datasource.getAllHistories();
	}

	@Override
	public void afterTextChanged(final Editable s) {
		if (isAutoComplete) {
			// Each edit cancels the previous pending lookup, so only the last edit within 500 ms
			// sends a request.
			if (delayedAction != null) {
				handler.removeCallbacks(delayedAction);
			}
			delayedAction = new Runnable() {
				@Override
				public void run() {
					// Reads the field when the delay ends rather than s, so the lookup uses the
					// latest text; blank or spaces-only text sends nothing.
					String txt = mInputText.getText().toString().trim();
					if (txt.length() > 0) {
						HashMap<String, String> params = new HashMap<String, String>();
						// The trimmed text is appended straight to the autocomplete path; the
						// reply arrives in onResponse under tag search_auto.
						Request req = new Request(Request.Method.POST, API.SEARCH_AUTO + txt, params, SearchActivity.this,
								SearchActivity.this);
						req.setTag("search_auto");
						MyVolley.getRequestQueue().add(req);
					}
				}
			};
			handler.postDelayed(delayedAction, 500);
		}
	}

	public void search_list_call(String query, boolean history, int page) {
		// Only page 1 starts a new search: an empty query is refused, the query may be saved to
		// history, and page, keyword and suggestion state are reset. Later pages reuse
		// search_query.
		if (page == 1) {
			if (query.length() == 0) {
				Toast.makeText(this, R.string.sp_msg_input_search_txt, Toast.LENGTH_LONG).show();
				search_icon.setEnabled(true);
				return;
			}
			// Only the search icon passes true; scroll paging passes false, so later pages are not
			// saved again.
			if (history) {
				datasource.addHistory(query);
			}
			search_query = query;
			mPage = 1;
			isAutoComplete = false;
			// A lookup still waiting for its delay would cover the results with suggestions.
			if (delayedAction != null) {
				handler.removeCallbacks(delayedAction);
			}
			search_auto_layout.setVisibility(View.GONE);
		}
		// Locks scroll paging until a keyword response (or error) arrives.
		mLockListView = true;
		HashMap<String, String> params = new HashMap<String, String>();
		// The path is keyword, slash, page, so query shoes at page 2 requests SEARCH_KEYWORD +
		// "shoes/2".
		Request req = new Request(Request.Method.POST, API.SEARCH_KEYWORD + query + "/" + page, params, this, this);
		req.setTag("search_keyword");
		MyVolley.getRequestQueue().add(req);
	}

	@Override
	public void onErrorResponse(VolleyError error, String tag) {
		super.onErrorResponse(error, tag);
		// As in onResponse: autocomplete and the search icon come back on, and a failed keyword
		// request unlocks paging and gives its page back, so scrolling asks for it again.
		isAutoComplete = true;
		search_icon.setEnabled(true);
		if ("search_keyword".equals(tag)) {
			mLockListView = false;
			// A failed page 3 request sets mPage back to 2, so the next scroll asks for page 3
			// again; page 1 stays 1.
			if (mPage > 1) {
				mPage--;
			}
		}
	}

	@Override
	public void onResponse(JSONObject response, String tag, Map<String, String> params) {
		// Any reply, autocomplete or keyword, turns autocomplete back on and re-enables the icon.
		isAutoComplete = true;
		search_icon.setEnabled(true);
		JSONArray data;
		try {
			LinearLayout history_wrap = (LinearLayout) findViewById(R.id.search_history_layout);
			RelativeLayout result_wrap = (RelativeLayout) findViewById(R.id.search_result_layout);
			// Replies without success true change nothing on screen.
			if (response != null && response.optBoolean("success")) {
				JSONObject item;
				if (tag.equals("search_auto")) {
					// Suggestions replace both the history and the result panels.
					history_wrap.setVisibility(View.GONE);
					result_wrap.setVisibility(View.GONE);
					data = response.optJSONArray("data");
					mAutoAdapter.clear();
					if (data.length() > 0) {
						search_auto_layout.setVisibility(View.VISIBLE);
					} else {
						search_auto_layout.setVisibility(View.GONE);
					}
					for (int i = 0; i < data.length(); i++) {
						mAutoAdapter.add(data.optString(i));
					}
				} else if (tag.equals("search_keyword")) {
					data = response.optJSONArray("data");
					mLockListView = false;
					LinearLayout wrap = (LinearLayout) findViewById(R.id.search_nocontents_layout);
					history_wrap.setVisibility(View.GONE);
					result_wrap.setVisibility(View.VISIBLE);
					// No results shows the not-found message with the searched keyword and leaves
					// the adapter untouched.
					if (data != null && data.length() == 0) {
						wrap.setVisibility(View.VISIBLE);
						TextView txt = (TextView) findViewById(R.id.search_nocontents_text);
						txt.setText(Html.fromHtml(getResources().getString(R.string.sp_msg_none_search_result, search_query)));
					} else {
						// Page 1 resets the total and clears earlier results; later pages only
						// append.
						if (mPage == 1) {
							wrap.setVisibility(View.GONE);
							TextView txt = (TextView) findViewById(R.id.search_result_total_text);
							mTotalCount = response.optInt("total");
							txt.setText(getResources().getString(R.string.sp_msg_search_result_count, mTotalCount));
							lAdapter.clear();
						}
						for (int i = 0; i < data.length(); i++) {
							item = data.optJSONObject(i);
							GoodsData goodsData = new GoodsData();
							goodsData.setGOODS_IDX(item.optString("GOODS_IDX"));
							goodsData.setGOODS_PTN_IDX(item.optString("GOODS_PTN_IDX"));
							goodsData.setGOODS_NAME(item.optString("GOODS_NAME"));
							goodsData.setGOODS_PRICE_SELL(item.optString("GOODS_PRICE_SELL"));
							goodsData.setGOODS_PRICE_RETAIL(item.optString("GOODS_PRICE_RETAIL"));
							goodsData.setGOODS_PTN_MNG_CODE(item.optString("GOODS_PTN_MNG_CODE"));
							goodsData.setGOODS_KEYWORD(item.optString("GOODS_KEYWORD"));
							goodsData.setGOODS_DELI_DEFAULT_RULE_YN(item.optString("GOODS_DELI_DEFAULT_RULE_YN"));
							goodsData.setGOODS_DELI_FEE(item.optString("GOODS_DELI_FEE"));
							goodsData.setGOODS_DELI_FEE_EACH_YN(item.optString("GOODS_DELI_FEE_EACH_YN"));
							goodsData.setGOODS_DISPLAY_YN(item.optString("GOODS_DISPLAY_YN"));
							goodsData.setGOODS_DT_DISPLAY(item.optString("GOODS_DT_DISPLAY"));
							goodsData.setGOODS_DISPLAY_ALWAYS_YN(item.optString("GOODS_DISPLAY_ALWAYS_YN"));
							goodsData.setGOODS_DT_EXPIRE_DISPLAY(item.optString("GOODS_DT_EXPIRE_DISPLAY"));
							goodsData.setGOODS_RGDT(item.optString("GOODS_RGDT"));
							goodsData.setGOODS_PROMOTION_NO(item.optString("GOODS_PROMOTION_NO"));
							goodsData.setGOODS_STOCK_TYPE(item.optString("GOODS_STOCK_TYPE"));
							goodsData.setGOODS_TEMP_YN(item.optString("GOODS_TEMP_YN"));
							ArrayList<String> images = new ArrayList<String>();
							// GOODS_IMAGES is optional; an item without it gets an empty image
							// list.
							if (item.optJSONArray("GOODS_IMAGES") != null) {
								for (int j = 0; j < item.optJSONArray("GOODS_IMAGES").length(); j++) {
									images.add(item.optJSONArray("GOODS_IMAGES").optString(j));
								}
							}
							goodsData.setGOODS_IMAGES(images);
							lAdapter.add(goodsData);
						}
					}
				}
			}
		} catch (Exception e) {
			// A parse error is logged and ends processing; items added before it stay in the list.
			Log.e("test", "error : " + e.toString());
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.search_icon:
				// Disabled so repeat taps send nothing. onResponse and onErrorResponse (or a
				// refused empty query) turn it back on.
				search_icon.setEnabled(false);
				// Searches the trimmed input as page 1 and saves it to history.
				search_list_call(mInputText.getText().toString().trim(), true, 1);
				break;
			case R.id.search_whole_delete_layout:
				// Removes the saved search history through DataSource.
				datasource.removeAllHistory();
				break;
		}
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		// Hands the loader's cursor to the history adapter; swapCursor leaves closing the old one
		// to the loader.
		sAdapter.swapCursor(cursor);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Drops the cursor before the loader closes it, so the history list no longer reads from
		// it.
		sAdapter.swapCursor(null);
	}
}
