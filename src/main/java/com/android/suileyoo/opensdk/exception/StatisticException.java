package com.android.suileyoo.opensdk.exception;

/**
 * 统计SDK异常，code 为错误码
 */
public class StatisticException extends Exception {
	private final int code;

	public StatisticException(String message, int code) {
		super(message);
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
