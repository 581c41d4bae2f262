/*
 * Column names for a chat table; ROOM_TYPE and USER_SEQ share their text with columns in
 * CommerceRoomCol and CommerceUsersCol, so rows can be matched on them.
 */
package kr.co.j2n.ppleshoppro.db.col;

public class CommerceChatsCol {
    public static final String SEQ = "seq";
    public static final String ROOM_TYPE = "room_type";
    public static final String USER_SEQ = "user_seq";
    public static final String MESSAGE_ID = "message_id";
    public static final String MESSAGE_TYPE = "message_type";
    public static final String MESSAGE_SEND = "message_send";
    public static final String MESSAGE = "message";
    public static final String READ_FLAG = "read_flag";
    public static final String TIMESTAMP = "timestamp";
}
