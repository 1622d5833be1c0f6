package com.fenrara.utils;

import java.security.MessageDigest;

public class Md5Util {

	/**
	 * @return the MD5 of the UTF-8 text as 32 lower-case hex digits
	 */
	public static String convert(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) {
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
