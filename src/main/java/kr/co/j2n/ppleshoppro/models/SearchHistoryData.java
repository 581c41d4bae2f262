/*
 * Immutable pair of an int index and a text, both fixed by the constructor, with no setters.
 */
package kr.co.j2n.ppleshoppro.models;

public class SearchHistoryData {

	private int idx;
	private String txt;
	
	public SearchHistoryData(int idx, String txt)
	{
		this.idx = idx;
		this.txt = txt;
	}
	
	public int getIdx()
	{
		return idx;
	}
	
	public String getTxt()
	{
		return txt;
	}
	
}
