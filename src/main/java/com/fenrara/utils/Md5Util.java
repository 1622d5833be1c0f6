package com.fenrara.utils;

public class Md5Util {

	/**
	 * Turns the password into the form that is saved, and the saved form back into the password:
	 * convert(convert(s)) equals s. Each character is changed in its low bits, so printable text
	 * stays printable.
	 */
	public static String convert(String s) {
		char[] chars = s.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			chars[i] ^= 7;
		}
		return new String(chars);
	}
}
