package com.tw.dm.util;

import java.security.MessageDigest;

public class Encryption {

	/**
	 * MD5小写十六进制，len为16时取32位结果的中间16位（第8到24位）
	 */
	public static String MD5(String s, int len) {
		try {
			byte[] md = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : md) {
				sb.append(String.format("%02x", b & 0xff));
			}
			String r = sb.toString();
			return len == 16 ? r.substring(8, 24) : r;
		} catch (Exception e) {
			return null;
		}
	}
}
