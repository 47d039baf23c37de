/*
 * Formats the current time and derives a short signature from MD5 hashes. buildSign takes a length
 * from the first letter in md5(strTime) and a start offset from its first two adjacent digits,
 * then cuts that slice out of md5(random).
 */
package com.android.suileyoo.opensdk.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class TimeSignUtil {

	public static String currentDateTime(String pattern) {
		final SimpleDateFormat df = new SimpleDateFormat(
				pattern != null ? pattern : "yyyy-MM-dd HH:mm:ss");// 设置日期格式
		String datetime = df.format(new Date());
		return datetime;
	}

	public static String buildSign(String strTime, String random) {
		String md5 = Md5Util.md5(strTime);
		// Md5Util gives lowercase hex, so the first letter found takes the default branch (13).
		// second stays 7 only if the hash has no letters.
		int second = 7;
		for (int i = 0; i < md5.length(); i++) {
			char c = md5.charAt(i);
			if (c >= '0' && c <= '9') {
				continue;
			}

			switch (c) {
			case 'A':
				second = 7;
				break;
			case 'B':
				second = 8;
				break;
			case 'C':
				second = 9;
				break;
			case 'D':
				second = 10;
				break;
			case 'E':
				second = 11;
				break;
			case 'F':
				second = 12;
				break;
			default:
				second = 13;
				break;
			}

			break;
		}

		Boolean bFlag = false;
		// validStr starts as the second hex char and is replaced by the first pair of adjacent
		// digits. For example, "a93f..." gives "93".
		String validStr = md5.charAt(1) + "";
		for (int i = 0; i < md5.length(); i++) {
			char c = md5.charAt(i);
			if (c >= '0' && c <= '9') {
				if (bFlag) {
					validStr += c;
					break;
				} else {
					bFlag = true;
					validStr = c + "";
				}
			} else {
				bFlag = false;
			}
		}
		
		// beg is the sum of the two digits (0 to 18). For "93" it is 12, and with second equal to
		// 13 the result is characters 12 to 24 of md5(random).
		int beg = Integer.parseInt(validStr.charAt(0) + "")
				+ Integer.parseInt(validStr.charAt(1) + "");

		int end = second;
		String shuffixMd5 = Md5Util.md5(random).substring(beg, end + beg); 
		return shuffixMd5;
	}

}
