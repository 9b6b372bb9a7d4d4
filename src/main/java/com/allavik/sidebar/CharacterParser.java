package com.allavik.sidebar;

import java.io.UnsupportedEncodingException;

/**
 * Sort key of a name: Latin text as is; each level-1 GB2312 Chinese character replaced by the
 * lower-case first letter of its pinyin; other characters kept.
 */
public class CharacterParser {

	/** First GB2312 code of each initial letter, then the end of level-1 characters. */
	private static final int[] BOUNDS = { 0xB0A1, 0xB0C5, 0xB2C1, 0xB4EE, 0xB6EA, 0xB7A2, 0xB8C1, 0xB9FE,
			0xBBF7, 0xBFA6, 0xC0AC, 0xC2E8, 0xC4C3, 0xC5B6, 0xC5BE, 0xC6DA, 0xC8BB, 0xC8F6, 0xCBFA, 0xCDDA,
			0xCEF4, 0xD1B9, 0xD4D1, 0xD7FA };
	private static final char[] LETTERS = "abcdefghjklmnopqrstwxyz".toCharArray();

	private static final CharacterParser instance = new CharacterParser();

	public static CharacterParser getInstance() {
		return instance;
	}

	public String getSelling(String text) {
		if (text == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < text.length(); i++) {
			sb.append(firstLetter(text.charAt(i)));
		}
		return sb.toString();
	}

	private char firstLetter(char c) {
		if (c < 128) {
			return c;
		}
		try {
			byte[] b = String.valueOf(c).getBytes("GB2312");
			if (b.length == 2) {
				int code = ((b[0] & 0xff) << 8) | (b[1] & 0xff);
				for (int i = LETTERS.length - 1; i >= 0; i--) {
					if (code >= BOUNDS[i]) {
						return code < BOUNDS[BOUNDS.length - 1] ? LETTERS[i] : c;
					}
				}
			}
		} catch (UnsupportedEncodingException e) {
			// GB2312 is always present on Android
		}
		return c;
	}
}
