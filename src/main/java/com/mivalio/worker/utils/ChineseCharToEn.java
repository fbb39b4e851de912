/*
 * getSelling maps each character through getFirstLetter, which encodes it as GB2312, turns the two
 * bytes into a section-position code and finds the half-open POSITIONS range that holds it; the
 * index of that range picks the letter.
 */
package com.mivalio.worker.utils;

import java.io.UnsupportedEncodingException;

/**
 * 汉字转拼音：按GB2312一级汉字（按拼音排序）的区位码范围取每个字的拼音首字母。
 * 例如"北京"得到"bj"。一级汉字以外的字符（字母、数字、二级汉字等）原样保留。
 */
public class ChineseCharToEn {

	/** 各字母在GB2312一级汉字中的起始区位码，最后一项为一级汉字的结束位置 */
	private static final int[] POSITIONS = { 1601, 1637, 1833, 2078, 2274,
			2302, 2433, 2594, 2787, 3106, 3212, 3472, 3635, 3722, 3730, 3858,
			4027, 4086, 4390, 4558, 4684, 4925, 5249, 5590 };

	/** 与POSITIONS对应的首字母（没有i、u、v开头的拼音） */
	private static final char[] LETTERS = "abcdefghjklmnopqrstwxyz"
			.toCharArray();

	/**
	 * 取字符串的拼音（每个汉字取首字母），小写无空格。结果不为null也不为空串。
	 */
	public String getSelling(String chs) {
		if (chs == null || chs.length() == 0) {
			return "#";
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < chs.length(); i++) {
			char c = chs.charAt(i);
			char letter = getFirstLetter(c);
			sb.append(letter == 0 ? c : letter);
		}
		return sb.toString();
	}

	/**
	 * 一级汉字返回拼音首字母，否则返回0
	 */
	private char getFirstLetter(char c) {
		if (c < 0x80) {
			return 0;
		}
		byte[] bytes;
		try {
			bytes = String.valueOf(c).getBytes("GB2312");
		} catch (UnsupportedEncodingException e) {
			return 0;
		}
		if (bytes.length != 2) {
			return 0;
		}
		// For bytes 0xB1 0xB1 the code is (177-160)*100 + (177-160) = 1717, which lies in [1637,
		// 1833) and gives b.
		int code = ((bytes[0] & 0xff) - 160) * 100 + (bytes[1] & 0xff) - 160;
		// LETTERS has 23 entries and POSITIONS 24, so POSITIONS[i + 1] stays in range.
		for (int i = 0; i < LETTERS.length; i++) {
			if (code >= POSITIONS[i] && code < POSITIONS[i + 1]) {
				return LETTERS[i];
			}
		}
		return 0;
	}
}
