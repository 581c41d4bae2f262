/*
 * Stand-in for the Kakao SDK's KakaoTalkLinkMessageBuilder, which no registry here serves. It joins
 * the parts given into the plain text that KakaoLink.sendMessage hands to KakaoTalk.
 */
package com.kakao;

public class KakaoTalkLinkMessageBuilder {
	private final String appLink;
	private final StringBuilder text = new StringBuilder();

	KakaoTalkLinkMessageBuilder(String packageName) {
		appLink = "market://details?id=" + packageName;
	}

	public KakaoTalkLinkMessageBuilder addText(String message) throws KakaoParameterException {
		if (message == null || message.trim().length() == 0)
			throw new KakaoParameterException("The text is empty.");
		return line(message);
	}

	public KakaoTalkLinkMessageBuilder addImage(String url, int width, int height) throws KakaoParameterException {
		if (url == null || url.length() == 0)
			throw new KakaoParameterException("The image URL is empty.");
		return line(url);
	}

	public KakaoTalkLinkMessageBuilder addAppButton(String label) throws KakaoParameterException {
		if (label == null || label.length() == 0)
			throw new KakaoParameterException("The button label is empty.");
		return line(label + " " + appLink);
	}

	/**
	 * The message so far; the builder is then empty for the next one.
	 */
	public String build() throws KakaoParameterException {
		if (text.length() == 0)
			throw new KakaoParameterException("The message is empty.");
		String message = text.toString();
		text.setLength(0);
		return message;
	}

	private KakaoTalkLinkMessageBuilder line(String part) {
		if (text.length() > 0)
			text.append('\n');
		text.append(part);
		return this;
	}
}
