/*
 * Parses the update-check reply into a read-only object. The code field is required, and a missing
 * or non-integer code makes parse throw JSONException. Every other field is optional and read as
 * text, so a missing key gives an empty string instead of failing. isEnforcement and resSize stay
 * strings, and callers must interpret them.
 */
package com.android.suileyoo.opensdk.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 升级检测接口的返回
 */
public class UpdateResponse {
	private int code;
	private String info;
	private String resId;
	private String resPath;
	private String upinfo;
	private String resName;
	private String resSize;
	private String resVersion;
	private String isEnforcement;

	public static UpdateResponse parse(String content) throws JSONException {
		JSONObject json = new JSONObject(content);
		UpdateResponse response = new UpdateResponse();
		// Android's org.json getInt also accepts a numeric string, so "200" and 200 both give 200.
		response.code = json.getInt("code");
		// A missing key gives "", so callers cannot tell an absent field from an empty one.
		response.info = json.optString("info");
		response.resId = json.optString("resId");
		response.resPath = json.optString("resPath");
		response.upinfo = json.optString("upinfo");
		response.resName = json.optString("resName");
		response.resSize = json.optString("resSize");
		response.resVersion = json.optString("resVersion");
		response.isEnforcement = json.optString("isEnforcement");
		return response;
	}

	public int getCode() {
		return code;
	}

	public String getInfo() {
		return info;
	}

	public String getResId() {
		return resId;
	}

	public String getResPath() {
		return resPath;
	}

	public String getUpinfo() {
		return upinfo;
	}

	public String getResName() {
		return resName;
	}

	public String getResSize() {
		return resSize;
	}

	public String getResVersion() {
		return resVersion;
	}

	public String getIsEnforcement() {
		return isEnforcement;
	}
}
