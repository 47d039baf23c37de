/*
 * Returns the MD5 digest of a string as 32 lowercase hex digits, or an empty string if MD5 is not
 * available.
 */
package com.android.suileyoo.opensdk.util;

import java.security.MessageDigest;

public final class Md5Util {

	public static String md5(String text) {
		MessageDigest msgDigest = null;

		try {
			msgDigest = MessageDigest.getInstance("MD5");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}

		// Each char is cast to its low 8 bits instead of being encoded, so for ASCII text the
		// result equals the MD5 of its UTF-8 bytes.
		byte[] bytes = new byte[text.toCharArray().length];

		for (int i = 0; i < text.toCharArray().length; i++) {
			bytes[i] = (byte) text.toCharArray()[i];
		}
		byte[] digest = msgDigest.digest(bytes);
		StringBuffer hexString = new StringBuffer();
		// convert the digest to a lowercase hex string
		for (int i = 0; i < digest.length; i++) {
			int shift = 0xFF;
			// Bytes below 0x10 get a leading zero, so 0x0a is written as "0a" and every byte takes
			// two digits.
			if ((digest[i] & shift) < 0x10) {
				hexString.append("0");
			}
			hexString.append(Integer.toHexString(digest[i] & shift));
		}

		return hexString.toString();
	}
}
