/*
 * AES in ECB mode with PKCS5 padding, using Base64 text as the ciphertext form. Both methods print
 * the stack trace and return null when the cipher throws. The key's bytes must have a valid AES
 * key length (16, 24 or 32).
 */
package com.android.suileyoo.opensdk.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class AesUtil {

	public static String aesEncrypt(String key, String data) {
		// The literal text "null" is treated like a null body and is not encrypted.
		if (data == null || "null".equals(data)) {
			return null;
		}

		SecretKeySpec skeySpec = null;
		Cipher cipher = null;
		byte[] encrypted = null;
		String str_result = null;
		try {
			skeySpec = new SecretKeySpec(key.getBytes(), "AES");
			cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
			encrypted = cipher.doFinal(data.getBytes());
			// The line breaks that Base64.DEFAULT inserts are removed, so the ciphertext is a
			// single line.
			str_result = new String(Base64.encode(encrypted, Base64.DEFAULT)).replaceAll(
					"(\r\n|\r|\n|\n\r)", "");

		} catch (Exception e) {
			e.printStackTrace();
		}

		return str_result;
	}

	public static String aesDecrypt(String key, String data) {

		// Empty input is returned unchanged, and null stays null.
		if (data == null || "".equals(data)) {
			return data;
		}
		SecretKeySpec skeySpec = null;
		Cipher cipher = null;
		byte[] decrypted = null;
		String str_result = null;
		try {
			skeySpec = new SecretKeySpec(key.getBytes(), "AES");
			cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, skeySpec);
			decrypted = cipher.doFinal(Base64.decode(data, Base64.DEFAULT));
			str_result = new String(decrypted);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return str_result;
	}

}
