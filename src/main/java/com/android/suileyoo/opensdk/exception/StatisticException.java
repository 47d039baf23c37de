/*
 * Checked exception whose message is the error code, a colon and a space, then the text; for
 * example code 3 with "no key" gives "3: no key".
 */
package com.android.suileyoo.opensdk.exception;

/**
 * 统计SDK异常，消息以错误码开头
 */
public class StatisticException extends Exception {

	public StatisticException(String message, int code) {
		super(code + ": " + message);
	}
}
