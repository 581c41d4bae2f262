/*
 * Column names for a room table; ROOM_TYPE reuses the text of the chat column.
 */
package kr.co.j2n.ppleshoppro.db.col;

public class CommerceRoomCol {
    public static final String ROOM_TYPE = "room_type";
    public static final String ROOM_NAME = "room_name";
    public static final String ROOM_USER = "room_user";
}
