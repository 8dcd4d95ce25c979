package com.tw.dm.util;

/**
 * 字节与十六进制字符串的转换
 */
public class DmHelpUtil {

	/**
	 * "bb00" -> {0xbb, 0x00}
	 */
	public static byte[] hexStringToBytes(String hexString) {
		if (hexString == null || hexString.length() == 0) {
			return null;
		}
		int len = hexString.length() / 2;
		byte[] d = new byte[len];
		for (int i = 0; i < len; i++) {
			d[i] = (byte) Integer.parseInt(hexString.substring(i * 2, i * 2 + 2), 16);
		}
		return d;
	}

	public static String bytesToHexString(byte[] src) {
		if (src == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < src.length; i++) {
			String hv = Integer.toHexString(src[i] & 0xff);
			if (hv.length() < 2) {
				sb.append('0');
			}
			sb.append(hv);
		}
		return sb.toString();
	}

	/**
	 * 去掉定长字段后面补的0，只保留第一个0之前的内容
	 */
	public static byte[] filterStrOfBytes(byte[] src) {
		int len = 0;
		while (len < src.length && src[len] != 0) {
			len++;
		}
		byte[] d = new byte[len];
		System.arraycopy(src, 0, d, 0, len);
		return d;
	}
}
