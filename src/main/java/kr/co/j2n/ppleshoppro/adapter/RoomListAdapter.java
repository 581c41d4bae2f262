/*
 * Shows chat rooms from a database cursor, one row per room with its name, latest message and
 * time. For each position getView copies the cursor's current row into a one-row MatrixCursor.
 * ChatMessageDataSource.makeRoom turns that copy into ChatRoomData, and getView fills a recycled
 * or newly inflated row from it. newView and bindView are left empty because getView does the
 * work.
 */
package kr.co.j2n.ppleshoppro.adapter;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.ui.NetworkImageView;

import kr.co.j2n.ppleshoppro.R;
import kr.co.j2n.ppleshoppro.db.ChatMessageDataSource;
import kr.co.j2n.ppleshoppro.models.ChatRoomData;
import kr.co.j2n.ppleshoppro.models.ViewHolder;
import kr.co.j2n.ppleshoppro.utils.Utils;

public class RoomListAdapter extends CursorAdapter {

    private ChatMessageDataSource datasource;
    private Context context;

    public RoomListAdapter(Context context, Cursor c, int flags, ChatMessageDataSource datasource) {
        super(context, c, 0);
        this.context = context;
        this.datasource = datasource;
    }
    @Override
    public void changeCursor(Cursor cursor) { super.changeCursor(cursor); }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {}
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) { return null; }

    /**
     * Copies the seven room columns by name into a new cursor positioned on its only row, so
     * makeRoom reads a detached snapshot while the adapter's cursor can move on. Values land by
     * position and addRow needs exactly one value per column, so this array must follow
     * ROOM_COLOUMNS and change together with it.
     */
    private Cursor chatRoom(int position) {
        MatrixCursor extras = new MatrixCursor(ChatMessageDataSource.ROOM_COLOUMNS);
        Cursor cursor = getCursor();
        cursor.moveToPosition(position);
        extras.addRow(new String[] {
            cursor.getString(cursor.getColumnIndex("_id")),
            cursor.getString(cursor.getColumnIndex("room_type")),
            cursor.getString(cursor.getColumnIndex("room_name")),
            cursor.getString(cursor.getColumnIndex("timestamp")),
            cursor.getString(cursor.getColumnIndex("message")),
            cursor.getString(cursor.getColumnIndex("user_seq")),
            cursor.getString(cursor.getColumnIndex("message_type"))
        });
        extras.moveToFirst();
        return extras;
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.sp_activity_room_list_row, parent, false);
        }

        ChatRoomData room = datasource.makeRoom(chatRoom(position));
        NetworkImageView view = ViewHolder.get(convertView, R.id.room_row_picture);
        TextView room_name = ViewHolder.get(convertView, R.id.room_row_name);
        TextView timestamp = ViewHolder.get(convertView, R.id.room_row_timestamp);
        TextView latest_message = ViewHolder.get(convertView, R.id.room_row_latest_msg);

        // A name that Utils.isNull reduces to an empty string falls back to the unknown-word
        // string resource, so a recycled row never keeps another room's name.
        if (!Utils.isNull(room.getRoom_name()).equals("")) room_name.setText(room.getRoom_name());
        else room_name.setText(R.string.sp_word_unknown);

        // The time and message are set on every call as well, so reused rows show only this room's
        // data.
        timestamp.setText( Utils.timeConvert(room.getTimestamp()) );
        latest_message.setText(room.getMessage());

        return convertView;
    }

}
