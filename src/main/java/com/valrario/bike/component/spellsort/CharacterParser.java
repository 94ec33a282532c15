package com.valrario.bike.component.spellsort;

import java.nio.charset.Charset;

/**
 * Turns Chinese text into a lower-case spelling key for sorting and searching. Each common
 * Chinese character (GB2312 level 1, which is ordered by pinyin) becomes the first letter of its
 * pinyin, e.g. "中国" gives "zg"; latin letters are lower-cased, other characters are kept.
 */
public class CharacterParser {

	/** First GB2312 code of each initial letter below, plus the end of level 1. */
	private static final int[] BOUNDS = { 0xB0A1, 0xB0C5, 0xB2C1, 0xB4EE, 0xB6EA, 0xB7A2, 0xB8C1, 0xB9FE,
			0xBBF7, 0xBFA6, 0xC0AC, 0xC2E8, 0xC4C3, 0xC5B6, 0xC5BE, 0xC6DA, 0xC8BB, 0xC8F6, 0xCBFA,
			0xCDDA, 0xCEF4, 0xD1B9, 0xD4D1, 0xD7FA };
	private static final char[] LETTERS = "abcdefghjklmnopqrstwxyz".toCharArray();

	private static CharacterParser sInstance;
	private final Charset mGb2312 = Charset.forName("GB2312");

	public static synchronized CharacterParser getInstance() {
		if (sInstance == null) {
			sInstance = new CharacterParser();
		}
		return sInstance;
	}

	private CharacterParser() {
	}

	public String getSelling(String chs) {
		StringBuilder buffer = new StringBuilder();
		for (int i = 0; i < chs.length(); i++) {
			char c = chs.charAt(i);
			if (c < 0x80) {
				buffer.append(Character.toLowerCase(c));
				continue;
			}
			char letter = firstLetter(c);
			buffer.append(letter != 0 ? letter : c);
		}
		return buffer.toString();
	}

	/**
	 * 0 when the character is not a GB2312 level 1 character.
	 */
	private char firstLetter(char c) {
		byte[] bytes = String.valueOf(c).getBytes(mGb2312);
		if (bytes.length != 2) {
			return 0;
		}
		int code = ((bytes[0] & 0xFF) << 8) | (bytes[1] & 0xFF);
		for (int i = 0; i < LETTERS.length; i++) {
			if (code >= BOUNDS[i] && code < BOUNDS[i + 1]) {
				return LETTERS[i];
			}
		}
		return 0;
	}
}
