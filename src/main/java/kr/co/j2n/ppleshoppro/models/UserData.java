/*
 * Immutable user record with sequence, name, email, grade and registration date, all stored as
 * strings exactly as passed to the constructor. Getters are the only access, so changing a value
 * needs a new instance.
 */
package kr.co.j2n.ppleshoppro.models;

public class UserData {
	
	private String user_seq;
	private String user_name;
	private String user_email;
	private String user_grade;
	private String user_regdate;
	
	public UserData(String seq, String name, String email, String grade, String regdate)
	{
		user_seq = seq;
		user_name = name;
		user_email = email;
		user_grade = grade;
		user_regdate = regdate;
	}
	
	public String getUserSeq()
	{
		return user_seq;
	}
	
	public String getUserName()
	{
		return user_name;
	}
	
	public String getUserEmail()
	{
		return user_email;
	}
	
	public String getUserGrade()
	{
		return user_grade;
	}
	
	public String getUserRegdate()
	{
		return user_regdate;
	}
}
