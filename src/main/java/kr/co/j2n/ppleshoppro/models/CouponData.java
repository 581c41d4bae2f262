/*
 * Holds five string values set once through the constructor, in the order content, date, used,
 * condition, expired, and read back only through getters, since no setters exist.
 */
package kr.co.j2n.ppleshoppro.models;

public class CouponData {

	private String content;
	private String date;
	private String used;
	private String condition;
	private String expired;

	public CouponData(String content, String date, String used, String condition, String expired) {
		this.content = content;
		this.date = date;
		this.used = used;
		this.condition = condition;
		this.expired = expired;
	}

	public String getContent() {
		return content;
	}

	public String getDate() {
		return date;
	}

	public String getUsed() {
		return used;
	}

	public String getCondition() {
		return condition;
	}

	public String getExpired() {
		return expired;
	}

}
