/*
 * Immutable order line holding sequence, name, option, image and registration date as strings. The
 * constructor stores them without checks, and the getters are the only way to read them back.
 */
package kr.co.j2n.ppleshoppro.models;

public class UserOrderData {
	
	private String seq;
	private String name;
	private String option;
	private String image;
	private String regdate;
	
	public UserOrderData(String seq, String name, String option, String image, String regdate)
	{
		this.seq = seq;
		this.name = name;
		this.option = option;
		this.image = image;
		this.regdate = regdate;
	}
	
	public String getSeq()
	{
		return seq;
	}
	
	public String getName()
	{
		return name;
	}
	
	public String getOption()
	{
		return option;
	}
	
	public String getImage()
	{
		return image;
	}
	
	public String getRegdate()
	{
		return regdate;
	}
}
