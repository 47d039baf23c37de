/*
 * Posts the app's version code and package name as a JSON object to the update path, and hands the
 * reply to the given callback through UpdateCheckHandler.
 */
package com.android.suileyoo.opensdk.version;

import com.android.suileyoo.opensdk.common.STCallBack;
import com.android.suileyoo.opensdk.http.HttpClient;
import com.android.suileyoo.opensdk.model.JsonParams;

/**
 * 版本检测
 */
public class SDKVersion {

	/**
	 * 向升级服务提交当前版本号与包名，结果经 UpdateCheckHandler 回调
	 */
	public static void checkVersion(long versionCode, String packageName, STCallBack callBack) {
		JsonParams params = new JsonParams();
		// The version code is sent as a JSON string, not a number; for example 12 becomes "12".
		params.put("versionCode", String.valueOf(versionCode));
		params.put("packageName", packageName);
		HttpClient.post("/update", params.toString(), new UpdateCheckHandler(callBack));
	}
}
