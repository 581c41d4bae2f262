/*
 * Maps null and the literal text "null" to an empty string, otherwise returning the input.
 */
package kr.co.j2n.sdk.utils;

public class Utils {
	
	public static String isNull(String str){
		if(str == null || (str != null && str.equals("null")))
			return "";
		else
			return str;
	}
}
