/*
 * Immutable row for a user's question: sequence, name, image, product name and registration date,
 * all strings stored as given. There are no setters, so any change needs a new instance.
 */
package kr.co.j2n.ppleshoppro.models;

public class UserQnaData {
	
	private String seq;
	private String name;
	private String image;
	private String product_name;
	private String regdate;
	
	public UserQnaData(String seq, String name, String image, String product_name, String regdate)
	{
		this.seq = seq;
		this.name = name;
		this.image = image;
		this.product_name = product_name;
		this.regdate = regdate;
	}
	
	public String getImage()
	{
		return image;
	}
	
	public String getSeq()
	{
		return seq;
	}
	
	public String getName()
	{
		return name;
	}
	
	public String getProductName()
	{
		return product_name;
	}
	
	public String getRegdate()
	{
		return regdate;
	}
}
