/*
 * Collects string key-value pairs into one JSON object; toString gives the text that is sent as a
 * request body.
 */
package com.android.suileyoo.opensdk.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上报参数，toString 得到 JSON 对象文本
 */
public class JsonParams {
	private final JSONObject json = new JSONObject();

	public void put(String key, String value) {
		try {
			// A null value is stored as JSON null instead of being passed to put as null, so the
			// key still appears in the output.
			json.put(key, value == null ? JSONObject.NULL : value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public String toString() {
		return json.toString();
	}
}
