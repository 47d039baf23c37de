package com.android.suileyoo.opensdk.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class AesUtil {

	public static String aesEncrypt(String key, String data) {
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
			cipher.init(1, skeySpec);
			encrypted = cipher.doFinal(data.getBytes());
			str_result = new String(Base64.encode(encrypted, 0)).replaceAll(
					"(\r\n|\r|\n|\n\r)", "");

		} catch (Exception e) {
			e.printStackTrace();
		}

		return str_result;
	}

	public static String aesDecrypt(String key, String data) {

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
			cipher.init(2, skeySpec);
			decrypted = cipher.doFinal(Base64.decode(data.getBytes(), 0));
			byte[] encrypted = null;
			if (data != null) {
				encrypted = Base64.decode(data, 0);
			}

			decrypted = cipher.doFinal(encrypted);
			str_result = new String(decrypted);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return str_result;
	}

}
