/*
 * Shows one chat room as a list fed by loader 1 from ChatMessageDataSource, with a send box and a
 * popup sized to the soft keyboard. onCreate reads the room from the intent, and init adds the
 * login id to room_type, builds the adapter and starts the loader. onLoadFinished passes each
 * result through modifyCursor, which reverses the rows and inserts date rows. Reaching the top of
 * the list raises the adapter limit by 50 and restarts the loader; data_init and data_loading
 * guard this. room_type stays registered with NotificationCenter from creation until onNewIntent
 * or onDestroy, and onResume clears its notifications when the screen is on and unlocked.
 */
package kr.co.j2n.ppleshoppro.ui;

import android.app.KeyguardManager;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import kr.co.j2n.ppleshoppro.R;
import kr.co.j2n.ppleshoppro.ShopProApplication;
import kr.co.j2n.ppleshoppro.adapter.ChatListAdapter;
import kr.co.j2n.ppleshoppro.db.ChatMessageDataSource;
import kr.co.j2n.ppleshoppro.models.ChatMessage;
import kr.co.j2n.ppleshoppro.receiver.ScreenReceiver;
import kr.co.j2n.ppleshoppro.service.GCMIntentService;
import kr.co.j2n.ppleshoppro.service.NotificationCenter;

public class ChatListActivity extends BaseActivity implements View.OnClickListener, LoaderManager.LoaderCallbacks<Cursor> {

	private String room_type;
	private String room_name;
	private ListView chat_list;
	private ChatListAdapter adapter;
	private ChatMessageDataSource datasource;
	/**
	 * data_init turns true after the first onLoadFinished. data_loading is true from a
	 * scroll-triggered restart until the next load finishes. Together they keep the scroll
	 * listener from paging before any data exists and from starting a second page while one is
	 * loading.
	 */
	private boolean data_init;
	private boolean data_loading;
	private EditText chat_msg;
	private Button send_btn;
	/**
	 * Rebuilt by each init call and carries the current, suffixed room_type as its extra.
	 */
	private Intent mIntent;

	private PopupWindow mPopupWindow;
	private LinearLayout chat_list_addLayout;
	private RelativeLayout chat_list_parent;
	private View chat_list_plus_popup;
	/**
	 * mKeyboardHeight starts at the keyboard_height dimension. The layout listener then replaces
	 * it with the measured keyboard height whenever that height is above 100 px.
	 */
	private boolean mIsKeyBoardVisible;
	private int mKeyboardHeight;

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// the room left behind is unbound under its own id before room_type is reloaded
		NotificationCenter.getInstance(this).removeBoundId(room_type);
		room_name = intent.getStringExtra("room_name");
		room_type = intent.getStringExtra("room_type");

		init();
		NotificationCenter.getInstance(this).addBoundId(room_type);
	}

	private void init() {

		// The user id is appended only when room_type does not already end with it, e.g. "abc"
		// with id 7 becomes "abc_7". onNewIntent reloads room_type from the intent before calling
		// this.
		if (!room_type.endsWith("_" + ShopProApplication.getLoginId())) {
			room_type += "_" + ShopProApplication.getLoginId();
		}

		mIntent = new Intent(this, GCMIntentService.class);
		mIntent.putExtra("room_type", room_type);

		// The adapter starts without a cursor; rows arrive later through onLoadFinished. Loader id
		// 1 is also the id restarted by the scroll listener and by onResume.
		adapter = new ChatListAdapter(this, null, 0, datasource);
		getSupportLoaderManager().initLoader(1, null, this);

		chat_list.setAdapter(adapter);

	}

	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.sp_activity_chat_list);

		// Must exist before init runs, because the adapter and onCreateLoader both use it.
		datasource = new ChatMessageDataSource(this);
		data_init = false;
		data_loading = false;

		room_name = getIntent().getStringExtra("room_name");
		room_type = getIntent().getStringExtra("room_type");

		ActionBar actionBar = getSupportActionBar();

		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setDisplayShowHomeEnabled(false);

		View v = getLayoutInflater().inflate(R.layout.sp_actionbar_title, new LinearLayout(this), false);

		actionBar.setCustomView(v);

		TextView title_txt = (TextView) v.findViewById(R.id.actionbar_title_txt);
		title_txt.setText(R.string.sp_word_1to1_chat);

		v.findViewById(R.id.actionbar_chat_title).setOnClickListener(this);

		chat_list = (ListView) findViewById(R.id.chat_list);

		// Runs after chat_list is found, because init attaches the adapter to it.
		init();
		// bound under the suffixed room_type that init makes, as clearNotification reads it
		NotificationCenter.getInstance(this).addBoundId(room_type);

		chat_list.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView absListView, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

				// load older messages when the top of the list is reached
				if (firstVisibleItem == 0 && totalItemCount > 0 && adapter != null && datasource.getMessageTotal(room_type) > totalItemCount
						&& !data_loading && data_init) {
					// For example, with a limit of 50 and 120 stored messages, reaching the top
					// raises the limit to 100 and reloads. data_loading blocks further triggers
					// until onLoadFinished clears it.
					data_loading = true;
					adapter.setLimit(adapter.getLimit() + 50);

					getSupportLoaderManager().restartLoader(1, null, ChatListActivity.this);
				}

			}
		});

		send_btn = (Button) findViewById(R.id.chat_list_send_btn);
		send_btn.setOnClickListener(this);
		// Stays disabled until the watcher sees non-blank text.
		send_btn.setEnabled(false);

		chat_msg = (EditText) findViewById(R.id.chat_list_msg);
		chat_msg.addTextChangedListener(watcher);
		chat_msg.setOnClickListener(this);

		TextView login_txt = (TextView) findViewById(R.id.login_mini_member_login_txt);
		login_txt.setTextColor(Color.parseColor("#000000"));
		findViewById(R.id.login_mini_member_login_btn).setOnClickListener(this);

		chat_list_parent = (RelativeLayout) findViewById(R.id.chat_list_parent);
		chat_list_addLayout = (LinearLayout) findViewById(R.id.chat_list_addLayout);
		chat_list_plus_popup = getLayoutInflater().inflate(R.layout.sp_chat_list_plus_popup, new LinearLayout(this));

		// Must run before enablePopUpView, which fixes the popup height from mKeyboardHeight when
		// it builds the window. If the dimension is 100 px or less, it is ignored and
		// mKeyboardHeight keeps its earlier value.
		float popUpheight = getResources().getDimension(R.dimen.keyboard_height);
		changeKeyboardHeight((int) popUpheight);
		enablePopUpView();

		checkKeyboardHeight(chat_list_parent);

	}

	/**
	 * Heights of 100 px or less count as no keyboard and leave both mKeyboardHeight and
	 * chat_list_addLayout unchanged. An existing popup window keeps its old size.
	 */
	private void changeKeyboardHeight(int height) {

		if (height > 100) {
			mKeyboardHeight = height;
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, mKeyboardHeight);
			chat_list_addLayout.setLayoutParams(params);
		}
	}

	private void enablePopUpView() {

		// With focusable set to false, the popup does not take input focus, so the message field
		// keeps it.
		mPopupWindow = new PopupWindow(chat_list_plus_popup, ActionBar.LayoutParams.MATCH_PARENT, mKeyboardHeight, false);

		TextView chat_list_product_name = (TextView) chat_list_plus_popup.findViewById(R.id.chat_list_product_name);
		chat_list_product_name.setText(room_name);

		mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// Whenever the popup closes, for whatever reason, the space reserved for it is
				// hidden too.
				chat_list_addLayout.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * The gap measured on the previous layout pass, compared with the new one to notice the
	 * keyboard closing.
	 */
	int previousHeightDiffrence = 0;

	private void checkKeyboardHeight(final View parentLayout) {

		parentLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {

				Rect r = new Rect();
				parentLayout.getWindowVisibleDisplayFrame(r);

				int screenHeight = parentLayout.getRootView().getHeight();
				// The gap is the part of the root view below the visible frame. For example, a
				// root of 1920 px with a visible bottom of 1200 px gives 720, which counts as a
				// keyboard and becomes mKeyboardHeight.
				int heightDifference = screenHeight - (r.bottom);

				// A drop of more than 50 px since the last pass, such as 720 to 0, means the
				// keyboard closed, so the popup is dismissed with it.
				if (previousHeightDiffrence - heightDifference > 50) {
					mPopupWindow.dismiss();
				}

				previousHeightDiffrence = heightDifference;
				if (heightDifference > 100) {
					mIsKeyBoardVisible = true;
					changeKeyboardHeight(heightDifference);

				} else {
					mIsKeyBoardVisible = false;
				}

			}
		});

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean is_handled;

		// While the popup is showing, any key only dismisses it and is not passed to super, so
		// Back does not leave the activity.
		if (mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
			is_handled = false;
		} else {
			is_handled = super.onKeyDown(keyCode, event);
		}
		return is_handled;
	}

	private TextWatcher watcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

			// The text is trimmed, so whitespace-only input keeps the send button disabled.
			if (chat_msg.isFocusable()) {
				String txt = chat_msg.getText().toString().trim();

				if (txt.length() > 0) {
					send_btn.setEnabled(true);
				} else {
					send_btn.setEnabled(false);
				}
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	@Override
	public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
		// The query uses the suffixed room_type and the adapter's current row limit, which grows
		// by 50 with each older page.
		return datasource.getMessages(room_type, adapter.getLimit());
	}

	@Override
	public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {

		adapter.swapCursor(modifyCursor(cursor));

		// The result is count minus limit plus 50. For example, 103 rows (100 messages and 3 date
		// rows) with a limit of 100 select position 53, roughly where the view stood before the
		// older rows arrived.
		chat_list.setSelection((adapter.getCount() - adapter.getLimit()) + 50);

		data_init = true;
		data_loading = false;
	}

	/**
	 * Copies the loader's rows in reverse order, walking from the last row to the first. It
	 * inserts a system row (type "2", its message the date as yyyy.MM.dd) before the first
	 * copied message and wherever diffDate reports that two neighbouring messages differ. An
	 * empty cursor gives an empty result, because isBeforeFirst is already true.
	 */
	private Cursor modifyCursor(Cursor cursor) {

		MatrixCursor result = new MatrixCursor(ChatMessageDataSource.allColumns);

		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault());

		Calendar calendar = Calendar.getInstance();
		cursor.moveToLast();
		while (!cursor.isBeforeFirst()) {
			// convert timestamp
			String timestampl = cursor.getString(6);
			// Values longer than 12 digits are treated as milliseconds and cut to seconds. For
			// example, "1400000000123" becomes "1400000000", while shorter values are kept as
			// seconds.
			if (timestampl.length() > 12) {
				timestampl = "" + Long.parseLong(timestampl) / 1000;
			}

			String timestampr;
			// The last row in result is the message copied on the previous pass, so the date check
			// compares neighbours.
			if (result.getCount() > 0) {
				result.moveToLast();
				// convert timestamp
				timestampr = result.getString(6);
				if (timestampr.length() > 12) {
					timestampr = "" + Long.parseLong(timestampr) / 1000;
				}
				if (datasource.diffDate(Long.parseLong(timestampl) * 1000, Long.parseLong(timestampr) * 1000)) {
					calendar.setTimeInMillis(Long.parseLong(timestampl) * 1000);
					// The date row takes the current message's time and is added before that
					// message is copied.
					result.addRow(new String[] { "-1", "-1", "2", "-1", room_type, dateFormat.format(calendar.getTime()), "" + calendar.getTimeInMillis() / 1000, "0", "0", "0" });
				}
			}

			// isLast holds only on the first pass, because the walk starts at the last row.
			if (cursor.isLast()) {
				calendar.setTimeInMillis(Long.parseLong(timestampl) * 1000);
				result.addRow(new String[] { "-1", "-1", "2", "-1", room_type, dateFormat.format(calendar.getTime()), "" + calendar.getTimeInMillis() / 1000, "0", "0", "0" });
			}

			// Copies ten values per row, in the same column positions that the date rows use.
			result.addRow(new String[] { cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4),
					cursor.getString(5), cursor.getString(6), cursor.getString(7), cursor.getString(8), cursor.getString(9) });

			cursor.moveToPrevious();
		}
		return result;
	}

	@Override
	public void onLoaderReset(Loader<Cursor> cursorLoader) {
		// Drops the adapter's cursor so it no longer refers to the loader's data.
		adapter.swapCursor(null);
	}

	private void scrollMyListViewToBottom() {
		// Posting defers the jump until the list has finished its pending layout, so the count
		// reflects the current rows.
		chat_list.post(new Runnable() {
			@Override
			public void run() {
				chat_list.setSelection(adapter.getCount() - 1);
			}
		});
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
			case R.id.login_mini_member_login_btn :
				Intent i = new Intent(this, LoginActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(i);
				break;

			case R.id.chat_list_send_btn :

				if (adapter != null) {
					// Blank or whitespace-only text sends nothing. The message goes only to
					// datasource.sendMessage; this method does not add it to the adapter itself.
					String msg = chat_msg.getText().toString().trim();

					if (!msg.equals("")) {
						ChatMessage cm = new ChatMessage();
						cm.setSeq(0);
						cm.setRoom_type(room_type);
						cm.setUser_seq(ShopProApplication.getPpleSeq());
						cm.setMessage("" + msg);
						cm.setMessage_type("0");
						cm.setTimestamp("" + getServerTime());
						cm.setMessage_status("0");
						cm.setRoom_name(room_name);
						cm.setRead_flag("0");

						datasource.sendMessage(cm);

						// Clearing the field fires the watcher, which disables the send button
						// again.
						chat_msg.setText("");

						scrollMyListViewToBottom();
					}
				}

				break;
			case R.id.chat_list_msg :

				// Tapping the message field closes the popup, if it is showing.
				if (mPopupWindow.isShowing()) {
					mPopupWindow.dismiss();
				}

				break;
			case R.id.actionbar_chat_title :
				overridePendingTransition(R.anim.fade_in_compat, R.anim.fade_out);
				onBackPressed();
				break;
		}
	}

	@Override
	protected void onResume() {

		LinearLayout chat_login_wrap = (LinearLayout) findViewById(R.id.chat_login_wrap);
		LinearLayout chat_list_wrap = (LinearLayout) findViewById(R.id.chat_list_wrap);

		// Logged-in users see the list, which is reloaded through loader 1. Otherwise the login
		// prompt is shown and nothing is loaded.
		if (ShopProApplication.isLogged()) {
			chat_login_wrap.setVisibility(View.GONE);
			chat_list_wrap.setVisibility(View.VISIBLE);

			getSupportLoaderManager().restartLoader(1, null, this);
		}
		else {
			chat_login_wrap.setVisibility(View.VISIBLE);
			chat_list_wrap.setVisibility(View.GONE);
		}

		boolean screenOn = ScreenReceiver.wasScreenOn;
		boolean isLocked = ((KeyguardManager) getSystemService(KEYGUARD_SERVICE)).inKeyguardRestrictedInputMode();

		// Notifications are cleared and messages marked read only when ScreenReceiver last saw the
		// screen on and the keyguard is not restricting input.
		if (screenOn && !isLocked) {
			NotificationCenter.getInstance(this).clearNotification(room_type);
			datasource.updateReadFalg(room_type);
		}

		super.onResume();

	}

	@Override
	protected void onPause() {

		super.onPause();
	}

	@Override
	protected void onDestroy() {

		// Unbinds before room_type is cleared, since removeBoundId needs its value.
		NotificationCenter.getInstance(this).removeBoundId(room_type);
		room_type = null;

		super.onDestroy();
	}

}
