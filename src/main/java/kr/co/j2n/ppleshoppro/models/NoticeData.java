/*
 * Plain holder for the four String fields of a notice, used through getters and setters. It is not
 * Parcelable, so it cannot be put into an Intent or Bundle the way the other model classes here
 * can. The field named as a timestamp stays an unparsed String.
 */
package kr.co.j2n.ppleshoppro.models;

/**
 * 공지사항 내용
 */
public class NoticeData{
	
	private String NOTI_IDX;
	private String NOTI_SUBJECT;
	private String NOTI_CONT;
	private String NOTI_RGDT_UNIX_TIMESTAMP;
	public String getNOTI_IDX() {
		return NOTI_IDX;
	}
	public void setNOTI_IDX(String nOTI_IDX) {
		NOTI_IDX = nOTI_IDX;
	}
	public String getNOTI_SUBJECT() {
		return NOTI_SUBJECT;
	}
	public void setNOTI_SUBJECT(String nOTI_SUBJECT) {
		NOTI_SUBJECT = nOTI_SUBJECT;
	}
	public String getNOTI_CONT() {
		return NOTI_CONT;
	}
	public void setNOTI_CONT(String nOTI_CONT) {
		NOTI_CONT = nOTI_CONT;
	}
	public String getNOTI_RGDT_UNIX_TIMESTAMP() {
		return NOTI_RGDT_UNIX_TIMESTAMP;
	}
	public void setNOTI_RGDT_UNIX_TIMESTAMP(String nOTI_RGDT_UNIX_TIMESTAMP) {
		NOTI_RGDT_UNIX_TIMESTAMP = nOTI_RGDT_UNIX_TIMESTAMP;
	}

}
