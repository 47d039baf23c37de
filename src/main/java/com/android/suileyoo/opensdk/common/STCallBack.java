/*
 * Callback through which SDK requests hand back a result code and the response text.
 */
package com.android.suileyoo.opensdk.common;

/**
 * SDK 请求结果回调
 */
public interface STCallBack {
	void onFinished(int code, String result);
}
