/*
 * Computes MD5 digests and renders them as hex. md5Upper chains charset encoding, the digest and
 * hex formatting into one uppercase 32-character string.
 */
package com.valmetor.gbpassenger.utils;

import java.security.MessageDigest;

public abstract class Md5Util {
	private static byte[] toUtf8Bytes(String text) {
		return text.getBytes(CharsetUtil.DEFAULT_CHARSET);
	}

	public static byte[] md5Digest(byte[] contentBytes) throws Exception {
		MessageDigest md5Digest = MessageDigest.getInstance("MD5");
		md5Digest.update(contentBytes);
		return md5Digest.digest();
	}

	public static String md5Hex(byte[] contentBytes) throws Exception {
		byte[] md5Bytes = md5Digest(contentBytes);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < md5Bytes.length; i++) {
			// Values below 0x10 get a leading zero so that each byte takes exactly two digits:
			// 0x0A becomes "0a", not "a".
			if ((md5Bytes[i] & 0xff) < 0x10) {
				sb.append("0");
			}
			sb.append(Long.toString(md5Bytes[i] & 0xff, 16));
		}
		return sb.toString();
	}
 
	public static String md5Upper(String text) throws Exception {
		return md5Hex(toUtf8Bytes(text)).toUpperCase();
	}
}
