/*
 * Returns the MD5 of text followed by key, encoded as UTF-8, as 32 lowercase hex characters; a
 * null part counts as empty.
 */
package com.cysabex.widget.control.share;

import java.security.MessageDigest;

/**
 * 摘要工具
 */
public class EncryptUtil {

	/**
	 * MD5(text + key) 的十六进制小写串，key 为空时只取 text
	 */
	public static String encrypt(String text, String key) {
		String src = (text == null ? "" : text) + (key == null ? "" : key);
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(src.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking turns each byte into an int from 0 to 255, so -1 prints as ff.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
