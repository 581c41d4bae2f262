/*
 * Carries one chat room summary as five strings. They are set one by one after the no-arg
 * constructor, and any field never set stays null. The timestamp is text too, not a number.
 */
package kr.co.j2n.ppleshoppro.models;

/**
 * A chat room row with its latest message, as ChatMessageDataSource.makeRoom reads it.
 */
public class ChatRoomData {

	private String room_type;
	private String room_name;
	private String timestamp;
	private String message;
	private String user_seq;

	public ChatRoomData() {

	}

	public void setRoom_type(String room_type) {
		this.room_type = room_type;
	}

	public String getRoom_name() {
		return room_name;
	}

	public void setRoom_name(String room_name) {
		this.room_name = room_name;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setUser_seq(String user_seq) {
		this.user_seq = user_seq;
	}
}
