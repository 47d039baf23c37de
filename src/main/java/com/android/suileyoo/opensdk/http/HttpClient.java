/*
 * Sends JSON bodies by POST to paths under one shared server address, using a single asynchronous
 * client. Each response goes to the caller's handler.
 */
package com.android.suileyoo.opensdk.http;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.entity.StringEntity;

/**
 * 向统计/升级服务器发送 JSON 请求
 */
public final class HttpClient {
	/** 服务器地址，由 StatisticInfo 从 AndroidManifest.xml 的 suileyoo_server 读取 */
	public static String serverUrl = "";

	/**
	 * One client instance serves every call, so all callers share its settings and request
	 * threads.
	 */
	private static final AsyncHttpClient client = new AsyncHttpClient();

	/**
	 * 上报统计数据
	 */
	public static void post(String json, AsyncHttpResponseHandler handler) {
		post("/report", json, handler);
	}

	public static void post(String path, String json, AsyncHttpResponseHandler handler) {
		// The URL is plain string concatenation, so serverUrl must be set before any call, and it
		// should not end with a slash because every path starts with one. The null first argument
		// means the request is not tied to a Context.
		client.post(null, serverUrl + path, new StringEntity(json, "UTF-8"), "application/json", handler);
	}
}
