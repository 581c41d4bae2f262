/*
 * Stand-in for the Kakao SDK's KakaoParameterException (KakaoLink), which no registry here serves.
 * Raised for a message that cannot be made or sent; its message is shown to the user.
 */
package com.kakao;

public class KakaoParameterException extends Exception {

	public KakaoParameterException(String message) {
		super(message);
	}
}
