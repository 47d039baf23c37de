/*
 * Turns the HTTP reply of an update check into a single STCallBack.onFinished call with a status
 * code and a message. A reply whose code is 1 has its update fields packed back into JSON text
 * under 2101. Other server codes are offset by 2100, and network, empty-body and parse failures
 * get fixed codes.
 */
package com.android.suileyoo.opensdk.version;

import android.text.TextUtils;

import com.android.suileyoo.opensdk.common.STCallBack;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.android.suileyoo.opensdk.model.UpdateResponse;

import org.json.JSONException;
import org.json.JSONObject;

final class UpdateCheckHandler extends AsyncHttpResponseHandler {

	private final STCallBack callback;

	UpdateCheckHandler(STCallBack callback) {
		this.callback = callback;
	}

	@Override
	public void onFailure(Throwable error, String content) {
		callback.onFinished(2106, "网络错误");
		super.onFailure(error, content);
	}

	@Override
	public void onSuccess(String content) {
		try {
			if (TextUtils.isEmpty(content)) {
				callback.onFinished(2107, "服务器错误");
			} else {
				UpdateResponse response = UpdateResponse.parse(content);
				// Code 1 sends the resource fields as a JSON string using the keys
				// GsonHelper.jsonToUpdateBean reads back; any other code, such as 3, goes to the
				// else branch and is reported as 2103 with the server's info text.
				if (response.getCode() == 1) {
					JSONObject jobj = new JSONObject();
					jobj.put("resId", response.getResId());
					jobj.put("resPath", response.getResPath());
					jobj.put("upinfo", response.getUpinfo());
					jobj.put("resName", response.getResName());
					jobj.put("resSize", response.getResSize());
					jobj.put("resVersion", response.getResVersion());
					jobj.put("isEnforcement", response.getIsEnforcement());
					callback.onFinished(2101, jobj.toString());
				} else {
					// 服务器返回码偏移 2100 后回调
					callback.onFinished(response.getCode() + 2100,
							response.getInfo());
				}
			}
		} catch (JSONException e) {
			callback.onFinished(2105, "数据解析错误");
			e.printStackTrace();
		}
	}
}
