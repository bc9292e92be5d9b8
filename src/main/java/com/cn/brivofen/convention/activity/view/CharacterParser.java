/*
 * Converts text to pinyin initials one character at a time through a shared instance: ASCII passes
 * through unchanged, and other characters are encoded as GB2312, with their two-byte code located
 * among the CODES intervals to pick a letter.
 */
package com.cn.brivofen.convention.activity.view;

import java.io.UnsupportedEncodingException;

/**
 * 汉字转拼音首字母：GB2312一级汉字按拼音排列，由区位码所在区间得到首字母。
 * 其他字符（字母、数字、二级汉字等）原样保留。
 */
public class CharacterParser {

	// 各字母第一个汉字的GB2312编码，最后一个为一级汉字的结束
	private static final int[] CODES = { 45217, 45253, 45761, 46318, 46826, 47010, 47297, 47614, 48119,
			49062, 49324, 49896, 50371, 50614, 50622, 50906, 51387, 51446, 52218, 52698, 52980, 53689, 54481,
			55290 };
	/**
	 * 23 letters for 24 boundaries, so CODES[i + 1] in the loop is always in range; i, u and v are
	 * absent and never appear in the output.
	 */
	private static final char[] LETTERS = "abcdefghjklmnopqrstwxyz".toCharArray();

	private static CharacterParser instance = new CharacterParser();

	public static CharacterParser getInstance() {
		return instance;
	}

	/** 每个汉字换成其拼音首字母（小写） */
	public String getSelling(String chinese) {
		StringBuilder sb = new StringBuilder();
		for (char c : chinese.toCharArray())
			sb.append(getFirstLetter(c));
		return sb.toString();
	}

	private char getFirstLetter(char c) {
		if (c < 128)
			return c;
		try {
			byte[] b = String.valueOf(c).getBytes("GB2312");
			if (b.length != 2)
				return c;
			// Combines the two unsigned bytes high byte first; codes outside every interval fall
			// through and the character is kept.
			int code = (b[0] & 0xff) * 256 + (b[1] & 0xff);
			for (int i = 0; i < LETTERS.length; i++) {
				if (code >= CODES[i] && code < CODES[i + 1])
					return LETTERS[i];
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return c;
	}
}
