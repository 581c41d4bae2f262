/*
 * Reads and writes local chat messages, rooms and user names through the content resolver, using
 * CommerceDAO's chat, room and user URIs. Each query passes a complete SQL statement as the
 * sort-order argument, and string values are escaped with quote. sendMessage stores the row first
 * through newMessage, makes sure a room exists with roomCreate, then either sends over
 * SocketSingleton or marks the row as failed. makeMessage and makeRoom turn cursor rows into model
 * objects.
 */
package kr.co.j2n.ppleshoppro.db;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.support.v4.content.CursorLoader;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;

import kr.co.j2n.ppleshoppro.ShopProApplication;
import kr.co.j2n.ppleshoppro.models.ChatMessage;
import kr.co.j2n.ppleshoppro.models.ChatRoomData;
import kr.co.j2n.ppleshoppro.utils.Log;
import kr.co.j2n.sdk.model.Message;
import kr.co.j2n.sdk.network.SocketSingleton;

import org.json.JSONObject;

public class ChatMessageDataSource {

  private Context context;

  public ChatMessageDataSource(Context context) {
    this.context = context;
  }

  /**
   * String.valueOf turns null into the text null, and sqlEscapeString wraps the value in single
   * quotes and doubles any quote inside it, so O'Neil becomes 'O''Neil'.
   */
  private static String quote(Object value) {
    return DatabaseUtils.sqlEscapeString(String.valueOf(value));
  }

  /**
   * A read_flag of '1' counts as unread; updateReadFalg sets it to '0'. count(*) always yields
   * exactly one row, so moveToFirst always lands on a row.
   */
  public int unreadMessageCount(String room_type) {
    int count;
    String sql = "select count(*) from commerce_chats where room_type = " + quote(room_type) + " and read_flag = '1'";
    Cursor c = context.getContentResolver().query(CommerceDAO.ROOM_URI, null, null, null, sql);
    c.moveToFirst();
    count = c.getInt(0);
    c.close();
    return count;
  }

  /**
   * This projection lists every column that makeMessage reads from a chat row.
   */
  public static String[] allColumns = {"_id", "seq", "message_type", "user_seq", "room_type", "message", "timestamp", "message_id", "message_send", "read_flag"};

  /**
   * These names follow the order of the select list in getMsgRoomData and include the columns that
   * makeRoom reads.
   */
  public static String[] ROOM_COLOUMNS =
      {"_id",
          "room_type",
          "room_name",
          "timestamp",
          "message",
          "user_seq",
          "message_type"};

  public CursorLoader getMsgRoomData() {
    // The subquery reduces commerce_chats to one row per room_type. The join then pairs each of
    // those rows with its room, so a room that has no chats does not appear, and the final order
    // puts the latest timestamp first.
    String sql = "SELECT commerce_rooms._id, commerce_rooms.room_type, room_name, timestamp, message, user_seq, message_type " +
        "FROM commerce_rooms INNER JOIN " +

        "(SELECT * " +
        "FROM commerce_chats GROUP BY room_type ORDER BY timestamp DESC) tag " +

        "WHERE commerce_rooms.room_type = tag.room_type " +
        "ORDER BY timestamp DESC";


    CursorLoader loader = new CursorLoader(context, CommerceDAO.ROOM_URI, ROOM_COLOUMNS, null, null, sql);
    return loader;
  }

  public ChatRoomData makeRoom(Cursor cursor) {
    ChatRoomData room = new ChatRoomData();
    room.setRoom_type(cursor.getString(cursor.getColumnIndex("room_type")));
    room.setRoom_name(cursor.getString(cursor.getColumnIndex("room_name")));
    room.setTimestamp(cursor.getString(cursor.getColumnIndex("timestamp")));
    room.setMessage(cursor.getString(cursor.getColumnIndex("message")));
    room.setUser_seq(cursor.getString(cursor.getColumnIndex("user_seq")));
    return room;
  }

  /**
   * The row is inserted first so that its _id can be sent as "idx". The room is created if it is
   * missing. The message is sent only when the socket status is CONNECTED; otherwise the row is marked
   * "-1".
   */
  public void sendMessage(ChatMessage message) {
    Uri uri = newMessage(message, true);
    // The row's _id is taken from the last path segment of the insert URI and sent as idx.
    long idx = ContentUris.parseId(uri);
    String custom_type = "0";

    HashMap<String, String> obj = new HashMap<String, String>();
    obj.put("ctype", custom_type); // custom_type
    obj.put("mtype", message.getMessage_type() + ""); // 메시지 타입
    obj.put("name", message.getUser_name() + ""); // 보내는 사람 이름
    obj.put("to", message.getRoom_type()); // 받는 사람의 방
    obj.put("from", ShopProApplication.getPpleSeq()); // 보내는 사람의 id
    obj.put("msg", message.getMessage()); // 전송할 메시지 내용
    obj.put("idx", idx + ""); // 리턴받을 메시지 아이디

    Log.e(SocketSingleton.get(context).getSocketStatus() + "");

    // Runs before the send branch, so the room exists even when sending fails; only the sender's
    // seq goes into the room's user list.
    roomCreate(message.getRoom_type(), message.getRoom_name(), new String[]{ShopProApplication.getPpleSeq()});

    if (SocketSingleton.get(context).getSocketStatus() == SocketSingleton.CONNECTED)
      SocketSingleton.get(context).sendMessage(Message.create(Message.type.MESSAGE, obj));
    else {
      // 소켓이 연결되지 않았으면 전송 실패로 표시
      ContentValues values = new ContentValues();
      values.put("message_send", "-1");
      // Only the row just inserted is marked, through the _id taken from its insert URI.
      context.getContentResolver().update(CommerceDAO.CHAT_URI, values, "_id = '" + idx + "'", null);
    }
  }

  public Uri newMessage(ChatMessage message, boolean self) {
    // self 가 false 일 때만 같은 timestamp 의 메시지가 있는지 검사
    if (!self) {
      String sql = "select count(*) from commerce_chats where timestamp = " + quote(message.getTimestamp());
      Cursor c = context.getContentResolver().query(CommerceDAO.CHAT_URI, null, null, null, sql);
      c.moveToFirst();
      int count = c.getInt(0);
      c.close();
      // The duplicate check compares the timestamp against rows in every room, not only this
      // message's room.
      if (count > 0) {
        return null;
      }
    }
    Uri uri;
    try {
      ContentValues values = new ContentValues();
      values.put("seq", message.getSeq());
      values.put("message_type", message.getMessage_type());
      values.put("user_seq", message.getUser_seq());
      values.put("room_type", message.getRoom_type());
      values.put("message", message.getMessage());
      values.put("timestamp", message.getTimestamp());
      // Every new row starts with message_send "0"; sendMessage changes it to "-1" when the socket
      // is not connected, and makeMessage exposes it as the message status.
      values.put("message_send", "0");
      values.put("read_flag", message.getRead_flag());
      uri = context.getContentResolver().insert(CommerceDAO.CHAT_URI, values);
    } catch (Exception e) {
      Log.e("test", "" + e.toString());
      uri = null;
    }
    return uri;
  }

  // 방의 메시지를 모두 읽음으로 업데이트
  public void updateReadFalg(String room_type) {
    ContentValues values = new ContentValues();
    // "0" is the opposite of the '1' that unreadMessageCount counts.
    values.put("read_flag", "0");
    context.getContentResolver().update(CommerceDAO.CHAT_URI, values, "room_type = " + quote(room_type), null);
  }

  public void deleteMessage(ChatMessage message) {
    long id = message.getId();
    context.getContentResolver().delete(CommerceDAO.CHAT_URI, "_id = '" + id + "'", null);
  }

  public String getMessageLastMessageTimeStamp(String room_type) {
    String timestamp = "0";
    // Picks the newest row by _id, not by timestamp, among rows whose user_seq differs from the
    // login id; with no such row the method returns "0".
    String sql = "select timestamp from commerce_chats where user_seq <> " + quote(ShopProApplication.getLoginId()) + " and room_type = " + quote(room_type) + " order by _id desc limit 1";
    Cursor cursor = context.getContentResolver().query(CommerceDAO.CHAT_URI, null, null, null, sql);
    if (cursor.getCount() > 0) {
      cursor.moveToFirst();
      timestamp = cursor.getString(0);
    }
    cursor.close();

    return timestamp;
  }

  //메시지 합계
  public int getMessageTotal(String room_type) {
    int nums;
    String sql = "select count(*) as nums from commerce_chats where room_type = " + quote(room_type);
    Cursor cursor = context.getContentResolver().query(CommerceDAO.CHAT_URI, null, null, null, sql);
    cursor.moveToFirst();
    nums = cursor.getInt(0);
    cursor.close();

    return nums;
  }

  public void userNameUpdate(String user_seq, String user_name, String user_profile) {
    int nums;
    String old_user_name;
    String old_user_profile;
    // Without GROUP BY this always returns one row, and user_name and user_profile are null when
    // no user matches, which sends control to the insert branch.
    String sql = "select count(*), user_name, user_profile from commerce_users where user_seq = " + quote(user_seq);
    Cursor cursor = context.getContentResolver().query(CommerceDAO.CHAT_URI, null, null, null, sql);
    cursor.moveToFirst();
    nums = cursor.getInt(0);
    old_user_name = cursor.getString(cursor.getColumnIndex("user_name"));
    old_user_profile = cursor.getString(cursor.getColumnIndex("user_profile"));
    cursor.close();

    ContentValues values = new ContentValues();
    // Stored ("Kim", "a.png") with new ("Kim", "b.png") updates only the profile; new ("Lee",
    // "b.png") updates only the name; matching name and profile change nothing.
    if (old_user_name != null && old_user_name.equals(user_name)) {
      if (old_user_profile != null && old_user_profile.equals(user_profile)) {
        return;
      }
      values.put("user_profile", user_profile);
      // The timestamp is stored in seconds, not milliseconds.
      values.put("timestamp", System.currentTimeMillis() / 1000);
    } else {
      values.put("user_name", user_name);
      values.put("timestamp", System.currentTimeMillis() / 1000);
    }

    if (nums > 0) {
      context.getContentResolver().update(CommerceDAO.USER_URI, values, "user_seq = " + quote(user_seq), null);
    } else {
      // The insert path needs user_seq set, because the update path only finds rows by it.
      values.put("user_seq", user_seq);
      context.getContentResolver().insert(CommerceDAO.USER_URI, values);
    }
  }

  public CursorLoader getMessages(String room_type, int limit) {
    // Ordering by _id descending with a limit of 20 returns the 20 most recently inserted rows of
    // the room, newest first.
    String sql = "select * from commerce_chats where room_type = " + quote(room_type) + " order by _id desc limit " + limit;
    CursorLoader loader = new CursorLoader(context, CommerceDAO.CHAT_URI, allColumns, null, null, sql);
    return loader;
  }

  /**
   * Both times are cut back to local midnight, and the day count uses integer division; the result
   * is true only when time1 falls on a later calendar day than time2, for example 00:05 on one day
   * against 23:55 on the day before.
   */
  public boolean diffDate(long time1, long time2) {
    Calendar time1_cal = GregorianCalendar.getInstance();
    time1_cal.setTimeInMillis(time1);
    time1_cal.set(Calendar.HOUR_OF_DAY, 0);
    time1_cal.set(Calendar.MINUTE, 0);
    time1_cal.set(Calendar.SECOND, 0);
    time1_cal.set(Calendar.MILLISECOND, 0);

    Calendar time2_cal = GregorianCalendar.getInstance();
    time2_cal.setTimeInMillis(time2);
    time2_cal.set(Calendar.HOUR_OF_DAY, 0);
    time2_cal.set(Calendar.MINUTE, 0);
    time2_cal.set(Calendar.SECOND, 0);
    time2_cal.set(Calendar.MILLISECOND, 0);

    long diff = (time1_cal.getTimeInMillis() - time2_cal.getTimeInMillis()) / (24 * 60 * 60 * 1000);

    if (diff > 0) {
      return true;
    }
    return false;
  }

  public String getUserName(String user_seq) {
    String user_name = "";
    String sql = "select user_name from commerce_users where user_seq = " + quote(user_seq);
    // Returns an empty string when no user row matches; only the first row is read.
    Cursor cursor = context.getContentResolver().query(CommerceDAO.USER_URI, null, null, null, sql);
    cursor.moveToFirst();
    if (cursor.getCount() > 0) {
      user_name = cursor.getString(0);
    }
    cursor.close();
    return user_name;
  }

  public String getUserProfile(String user_seq) {
    String user_profile = "";
    String sql = "select user_profile from commerce_users where user_seq = " + quote(user_seq);
    // Returns an empty string when no user row matches, in the same way as getUserName.
    Cursor cursor = context.getContentResolver().query(CommerceDAO.USER_URI, null, null, null, sql);
    cursor.moveToFirst();
    if (cursor.getCount() > 0) {
      user_profile = cursor.getString(0);
    }
    cursor.close();
    return user_profile;
  }


  public ChatMessage makeMessage(Cursor cursor) {
    ChatMessage message = new ChatMessage();
    message.setId(cursor.getLong(cursor.getColumnIndex("_id")));
    message.setSeq(cursor.getLong(cursor.getColumnIndex("seq")));
    message.setMessage_type(cursor.getString(cursor.getColumnIndex("message_type")));
    message.setUser_seq(cursor.getString(cursor.getColumnIndex("user_seq")));
    message.setRoom_type(cursor.getString(cursor.getColumnIndex("room_type")));
    message.setMessage(cursor.getString(cursor.getColumnIndex("message")));
    String timestamp = cursor.getString(cursor.getColumnIndex("timestamp"));
    // 밀리초 단위 timestamp 는 초 단위로 변환
    if (timestamp.length() > 12) {
      // A timestamp longer than 12 characters is taken as milliseconds: "1500000000000" becomes
      // "1500000000".
      timestamp = Long.parseLong(timestamp) / 1000 + "";
    }
    message.setTimestamp(timestamp + "");
    message.setMessage_status(cursor.getString(cursor.getColumnIndex("message_send")));
    message.setRead_flag(cursor.getString(cursor.getColumnIndex("read_flag")));
    return message;
  }

  public String privateRoomVaildCheck(String room_type) {
    // Expects at least three parts separated by "_"; with login id B, "p_A_B" is returned as
    // "p_B_A", and "p_B_A" is returned unchanged.
    String[] room = room_type.split("_");
    if (!room[1].equals(ShopProApplication.getLoginId())) {
      return room[0] + "_" + room[2] + "_" + room[1];
    }
    return room_type;
  }


  // duplicate message check
  public boolean isMessageDuplicated(JSONObject msg) {
    int result;
    // All four fields must match; optString gives an empty string for a missing key, so such a key
    // matches only rows whose column holds an empty string.
    String sql = "select _id from commerce_chats where message = " + DatabaseUtils.sqlEscapeString(msg.optString("msg")) + " and user_seq = " + DatabaseUtils.sqlEscapeString(msg.optString("from")) + " and room_type = " + DatabaseUtils.sqlEscapeString(msg.optString("to")) + " and timestamp = " + DatabaseUtils.sqlEscapeString(msg.optString("timestamp"));
    Cursor cursor = context.getContentResolver().query(CommerceDAO.CHAT_URI, null, null, null, sql);
    cursor.moveToFirst();
    result = cursor.getCount();
    cursor.close();
    if (result > 0) {
      return true;
    }
    return false;
  }


  public void roomCreate(String room_type, String room_name, String[] room_users) {
    String sql = "select count(*) from commerce_rooms where room_type = " + quote(room_type);
    Cursor c = context.getContentResolver().query(CommerceDAO.ROOM_URI, null, null, null, sql);
    c.moveToFirst();
    long count = c.getLong(0);
    c.close();
    // A room is inserted only when no row with this room_type exists; an existing room keeps its
    // name and users.
    if (count <= 0) {
      ContentValues values = new ContentValues();
      values.put("room_type", room_type);
      StringBuilder sb = new StringBuilder();
      if (room_users != null) {
        // Users are joined with commas, so {"7", "9"} becomes "7,9", and a null array stores an
        // empty string.
        for (int i = 0; i < room_users.length; i++) {
          sb.append(room_users[i]);
          if (i < room_users.length - 1) {
            sb.append(",");
          }
        }
      }
      values.put("room_name", room_name);
      values.put("room_user", sb.toString());
      context.getContentResolver().insert(CommerceDAO.ROOM_URI, values);
    }
  }
}
