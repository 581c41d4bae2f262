/*
 * Holds one chat message as a plain mutable object. The no-arg constructor leaves the numbers at 0
 * and the strings null, and callers fill the fields one by one through the setters. Only id and
 * seq are numeric; type, status, read flag and timestamp are all kept as strings, so any
 * comparison on them is a text comparison.
 */
package kr.co.j2n.ppleshoppro.models;

/**
 * One chat message: a commerce_chats row, or a message being sent or received.
 */
public class ChatMessage {

	/**
	 * id and seq are separate longs; the shown code sets and reads each on its own and ties
	 * neither to the other.
	 */
	private long id;
	private long seq;
	private String message_type;
	private String user_seq;
	private String room_type;
	private String message;
	private String timestamp;
	private String message_status;
	private String read_flag;
	private String room_name;
	private String user_name;
	private String group_type;
	private String provider;
	private String file_path;

	public ChatMessage() {

	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getSeq() {
		return seq;
	}

	public void setSeq(long seq) {
		this.seq = seq;
	}

	public String getMessage_type() {
		return message_type;
	}

	public void setMessage_type(String message_type) {
		this.message_type = message_type;
	}

	public String getUser_seq() {
		return user_seq;
	}

	public void setUser_seq(String user_seq) {
		this.user_seq = user_seq;
	}

	public String getRoom_type() {
		return room_type;
	}

	public void setRoom_type(String room_type) {
		this.room_type = room_type;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public String getMessage_status() {
		return message_status;
	}

	public void setMessage_status(String message_status) {
		this.message_status = message_status;
	}

	public String getRead_flag() {
		return read_flag;
	}

	public void setRead_flag(String read_flag) {
		this.read_flag = read_flag;
	}

	public String getRoom_name() {
		return room_name;
	}

	public void setRoom_name(String room_name) {
		this.room_name = room_name;
	}

	public String getUser_name() {
		return user_name;
	}

	public void setGroup_type(String group_type) {
		this.group_type = group_type;
	}

	public void setProvider(String provider) {
		this.provider = provider;
	}

	public void setFile_path(String file_path) {
		this.file_path = file_path;
	}
}
