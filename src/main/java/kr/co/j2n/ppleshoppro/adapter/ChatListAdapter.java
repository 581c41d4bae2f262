/*
 * Renders chat rows from a cursor of stored messages. getView moves the adapter's cursor to the
 * requested row, turns it into a ChatMessage through the data source, then shows exactly one of
 * three row layouts (own message, other user, system) and fills its text. Own messages show either
 * a formatted send time or, when their status marks a send failure, a fail button in its place.
 * Times arrive as epoch seconds and are rendered as an AM/PM clock time by timeConvert.
 */
package kr.co.j2n.ppleshoppro.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import kr.co.j2n.ppleshoppro.R;
import kr.co.j2n.ppleshoppro.db.ChatMessageDataSource;
import kr.co.j2n.ppleshoppro.models.ChatMessage;
import kr.co.j2n.ppleshoppro.models.ViewHolder;
import kr.co.j2n.ppleshoppro.utils.Utils;

public class ChatListAdapter extends CursorAdapter {
	
	/**
	 * Starts at 50 and is changed through setLimit and read back through getLimit.
	 */
	private int limit;
	private Context context;
	private ChatMessageDataSource datasource;

	/**
	 * The flags argument is not forwarded; 0 is passed, so CursorAdapter registers no content
	 * observer and the list only refreshes when a new cursor is supplied, e.g. through
	 * changeCursor.
	 */
	public ChatListAdapter(Context context, Cursor c, int flags, ChatMessageDataSource datasource) {
		super(context, c, 0);
		this.limit = 50;
		this.context = context;
		this.datasource = datasource;
	}

	@Override
	public void changeCursor(Cursor cursor) {
		super.changeCursor(cursor);
	}
	
	@Override
	public void bindView(View view, Context context, Cursor cursor) {
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return null;
	}
	
	public void setLimit(int limit){
		this.limit = limit;
	}
	
	public int getLimit(){
		return this.limit;
	}
	
	/**
	 * Repositions the adapter's single shared cursor and returns it, so the caller must read the
	 * row before any other code moves the cursor again.
	 */
	private Cursor chatMessage(int position){
		Cursor cursor = getCursor();
		cursor.moveToPosition(position);
		return cursor;
	}

	@Override
	public View getView(final int position, View v, ViewGroup parent) {
		// A recycled row is reused as is, which is why every row part whose state differs by
		// message type is reset or set again below.
		if (v == null) {
			v = LayoutInflater.from(context).inflate(R.layout.sp_activity_chat_list_row, parent, false);
		}
		// makeMessage reads the columns of the row the cursor was just moved to.
		ChatMessage message = datasource.makeMessage(chatMessage(position));
		
		LinearLayout chat_row_type_system_wrap 	= (LinearLayout) ViewHolder.get(v, R.id.chat_row_type_system_wrap);
		LinearLayout chat_row_type_self_wrap 	= (LinearLayout) ViewHolder.get(v, R.id.chat_row_type_self_wrap);
		LinearLayout chat_row_type_other_wrap 	= (LinearLayout) ViewHolder.get(v, R.id.chat_row_type_other_wrap);
		
		// All three layouts are hidden first because a recycled row may still show the layout of a
		// different message type.
		chat_row_type_system_wrap.setVisibility(LinearLayout.GONE);
		chat_row_type_self_wrap.setVisibility(LinearLayout.GONE);
		chat_row_type_other_wrap.setVisibility(LinearLayout.GONE);
		
		//0 자기자신 , 1 타유저, 2 시스템
		if(message.getMessage_type().equals("0")){
			//message .. self
			chat_row_type_self_wrap.setVisibility(LinearLayout.VISIBLE);
			
			TextView msg = (TextView) ViewHolder.get(v, R.id.chat_row_type_self_msg);
			TextView date = (TextView) ViewHolder.get(v, R.id.chat_row_type_self_timestamp);
			ImageButton fail = (ImageButton) ViewHolder.get(v, R.id.chat_row_type_self_send_fail);
		    
			msg.setText(message.getMessage());
			boolean isFailedMsg = false;
			// status "-1" marks a message that failed to send
			if(message.getMessage_status().equals("-1")){
				isFailedMsg = true;
			}
			// With an empty timestamp neither the timestamp nor the fail button has its visibility
			// set here, so both keep whatever state the recycled row had.
			if(!Utils.isNull(message.getTimestamp()).equals("")){
				if(!isFailedMsg){
					date.setVisibility(TextView.VISIBLE);
					date.setText(timeConvert(message.getTimestamp()));
					fail.setVisibility(ImageButton.GONE);
				}else{
					date.setVisibility(TextView.GONE);
					fail.setVisibility(ImageButton.VISIBLE);
					fail.setOnClickListener(new View.OnClickListener(){

						@Override
						public void onClick(View v) {
						}
						
					});
					
				}
			}
			msg.setText(message.getMessage());
		}else if(message.getMessage_type().equals("1")){
			//message .. other
			chat_row_type_other_wrap.setVisibility(LinearLayout.VISIBLE);
			
			TextView msg = (TextView) ViewHolder.get(v, R.id.chat_row_type_other_msg);
			TextView date = (TextView) ViewHolder.get(v, R.id.chat_row_type_other_timestamp);
			
			msg.setText(message.getMessage());
			// Unlike the own-message branch, the timestamp is only ever made visible here and is
			// never hidden when the timestamp is empty.
			if(message.getTimestamp() != null && !message.getTimestamp().equals("")){
				date.setVisibility(TextView.VISIBLE);
				date.setText(timeConvert(message.getTimestamp()));
			}
			
			msg.setText(message.getMessage());
			
			
		}else{
			//message... System
			chat_row_type_system_wrap.setVisibility(LinearLayout.VISIBLE);
			
			TextView msg = (TextView) ViewHolder.get(v, R.id.chat_row_type_system_msg);
			
			msg.setText(message.getMessage());
			
		}
		
		return v;
	}
	
	// timestamp is in seconds
	private String timeConvert(String time){
		String result = "";
		// Non-numeric input yields the localized "unknown" word instead of a time.
		if(!Utils.isNumberic(time)){
			result = context.getString(R.string.sp_word_unknown);
		}else{
			Calendar cal = Calendar.getInstance();
			// Seconds times 1000 give milliseconds, e.g. "90" becomes 90000; the product is long,
			// so large second counts do not overflow.
			long timestamp =  Long.parseLong(time) * 1000;
			cal.setTimeInMillis(timestamp);
			// Pattern "a hh:mm" puts the locale's AM/PM marker before a zero-padded 12-hour hour
			// and the minutes, e.g. PM 03:07.
			SimpleDateFormat df = new SimpleDateFormat("a hh:mm",Locale.getDefault());
	        result = df.format(cal.getTime());
		}
	    return result;
	}


}
