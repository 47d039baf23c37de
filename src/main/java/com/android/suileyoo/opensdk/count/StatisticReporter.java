/*
 * Builds the statistics reports and hands each one to a ReportThread. initReporter must run first:
 * it sets cacheDir, which the cache reader and writers use, and creates the StatisticInfo. Every
 * report method does nothing while that StatisticInfo is null. Each report sets the type, and
 * sometimes the channel, on the shared StatisticInfo, turns the fields into a JsonParams string
 * and posts it under a cache file name and a message type. Reports that use the same cache file
 * name share one cache of unsent bodies.
 */
package com.android.suileyoo.opensdk.count;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.android.suileyoo.opensdk.exception.StatisticException;
import com.android.suileyoo.opensdk.model.JsonParams;
import com.android.suileyoo.opensdk.model.StatisticInfo;
import com.android.suileyoo.opensdk.util.TimeSignUtil;

import org.json.JSONArray;
import org.json.JSONException;

public final class StatisticReporter {
	/**
	 * This is shared, mutable state. Report methods change its type and channel before building
	 * parameters, and those values stay in place for every later report.
	 */
	private static StatisticInfo statisticInfo = null;
	/**
	 * Set by initReporter to the app's cache directory. The cache writer, reader and response
	 * handler all build their paths from it.
	 */
	public static String cacheDir = "";

	/**
	 * Throws StatisticException with code 2021 instead of returning null, for callers that cannot
	 * work without a StatisticInfo.
	 */
	public static StatisticInfo requireStatisticInfo() throws StatisticException {
		if (statisticInfo == null) {
			throw new StatisticException(
					"LoadStar not init before getStatisticInfo(), please call LoadStar.init(context) in the launch acitivity",
					2021);
		}

		return statisticInfo;
	}

	private static String buildBaseParams(
            StatisticInfo statisticInfo) {
		JsonParams params = new JsonParams();
		params.put("md5mac", statisticInfo.getMd5mac());
		params.put("appkey", statisticInfo.getAppKey());
		params.put("res_name", statisticInfo.getAppName());
		params.put("send_time", TimeSignUtil.currentDateTime(null));
		params.put("mac", statisticInfo.getMacAddress());
		// imei is filled only when a temporary IMEI exists, while encrypt_imei always carries
		// getImei().
		if (statisticInfo.getTempImei() == null
				|| statisticInfo.getTempImei().equals("")) {
			params.put("imei", "");
		} else {
			params.put("imei", statisticInfo.getImei());
		}
		params.put("imsi", statisticInfo.getImsi());
		params.put("type", statisticInfo.getType() + "");
		params.put("channel_id", statisticInfo.getChannel_id());
		params.put("field1", statisticInfo.getAppVersionName());
		params.put("field2", statisticInfo.getAppVersionCode() + "");
		params.put("field3", "");
		params.put("encrypt_imei", statisticInfo.getImei());
		return params.toString();
	}

	private static String buildDownloadParams(
            StatisticInfo statisticInfo, String resourceId, String userId) {
		JsonParams params = new JsonParams();
		params.put("resid", resourceId);
		params.put("user_id", userId);
		params.put("channel_id", statisticInfo.getChannel_id());
		params.put("node_id", null);
		params.put("ua", null);
		params.put("mac", statisticInfo.getMacAddress());
		params.put("md5mac", statisticInfo.getMd5mac());
		// For example, this gives "Android" followed by whatever getSDKVersion returns.
		params.put("os", "Android" + statisticInfo.getSDKVersion());
		if (statisticInfo.getTempImei() == null
				|| statisticInfo.getTempImei().equals("")) {
			params.put("imei", "");
		} else {
			params.put("imei", statisticInfo.getImei());
		}
		params.put("imsi", statisticInfo.getImsi());
		params.put("ip", statisticInfo.getIp());
		params.put("device_id", statisticInfo.getImei());
		params.put("brand", statisticInfo.getBrand());
		params.put("model", statisticInfo.getModel());
		params.put("type", statisticInfo.getType() + "");
		params.put("send_time", TimeSignUtil.currentDateTime(null));
		params.put("startup_id", statisticInfo.getMd5mac());
		params.put("insert_id", null);
		params.put("version", statisticInfo.getAppVersionName());
		params.put("version_num", statisticInfo.getAppVersionCode() + "");
		params.put("place", null);
		// Unlike the base parameters, download parameters carry device details (ip, brand, model)
		// and a fixed platform_id of 2.
		params.put("platform_id", "2");
		params.put("encrypt_imei", statisticInfo.getImei());
		return params.toString();
	}

	public static void reportGameLength(long timespan) {
		if (statisticInfo != null) {
			JsonParams params = new JsonParams();
			params.put("appkey", statisticInfo.getAppKey());
			// Converts milliseconds to whole seconds, dropping the remainder: 45999 becomes "45".
			params.put("time_length", timespan / 1000 + "");
			params.put("md5mac", statisticInfo.getMd5mac());
			params.put("package_name", statisticInfo.getPackagename());
			params.put("send_time", TimeSignUtil.currentDateTime(null));
			String reqParams = params.toString();
			// Game-length reports use their own cache file, so their unsent bodies stay separate
			// from start, activity and download reports.
			postRequest("com.android.loadstar.activity.game_length",
					"time_in_game", reqParams);
		}
	}

	public static void initReporter(Context context) {
		Log.i(SuiLeYoo.TAG, "init start:");
		// cacheDir is set before the StatisticInfo is created, so it holds even when that creation
		// fails.
		StatisticReporter.cacheDir = context.getCacheDir().toString();

		try {
			StatisticReporter.statisticInfo = new StatisticInfo(context);
		} catch (PackageManager.NameNotFoundException e) {
			Log.i(SuiLeYoo.TAG,
					"init failed:" + context.getPackageName()
							+ " is not found!");
		} catch (StatisticException e) {
			Log.i(SuiLeYoo.TAG,
					"init failed:app key is not found, please set app key in the AndroidManifest.xml");
		}
		// This line also runs after either catch block, so only requireStatisticInfo shows whether
		// init succeeded.
		Log.i(SuiLeYoo.TAG, "init successed:");
	}

	public static void startWithChannel(String channelId) {
		if (statisticInfo != null) {
			statisticInfo.setChannel_id(channelId);
			reportStart();
		}
	}

	public static void reportDownload(String resourceId, String userId,
                               String channelId) {
		if (StatisticReporter.statisticInfo != null) {
			StatisticReporter.statisticInfo
					.setType(SuiLeYoo.STATISTIC_TYPE_ACTIVITY);
			StatisticReporter.statisticInfo.setChannel_id(channelId);
			String reqParams = buildDownloadParams(statisticInfo, resourceId,
					userId);
			StatisticReporter.postRequest("com.android.loadstar.activity.download",
					"res_down_setup", reqParams);
		}
	}

	/**
	 * Appends reportItem to the cached JSON array text. A null or empty cache gives ["item"]. A
	 * valid array ["a"] gives ["a","item"]. Text that does not parse as a JSON array gives a
	 * two-element array [cache, item]. Items are added as JSON strings, so objects inside them are
	 * escaped, not nested.
	 */
	static String mergeJsonArray(String cache, String reportItem) {
		if (cache != null && !"".equals(cache)) {
			JSONArray objs;
			try {
				objs = new JSONArray(cache);
				objs.put(reportItem);
				reportItem = objs.toString();
			} catch (JSONException e) {
				e.printStackTrace();
				reportItem = new JSONArray().put(cache).put(reportItem).toString();
			}
		} else {
			reportItem = new JSONArray().put(reportItem).toString();
		}

		return reportItem;
	}

	public static void reportStart() {
		if (StatisticReporter.statisticInfo != null) {
			StatisticReporter.statisticInfo
					.setType(SuiLeYoo.STATISTIC_TYPE_START);
			String reqParams = buildBaseParams(statisticInfo);
			// Start reports have their own cache file but use the same message type as activity
			// and retention reports.
			StatisticReporter.postRequest("com.android.loadstar.activity.start",
					"res_active_stay", reqParams);
		}
	}

	public static void reportActivityWithChannel(String channelId) {
		if (statisticInfo != null) {
			statisticInfo.setChannel_id(channelId);
			reportActivity();
		}
	}

	public static void reportInstall(String resourceId, String userId,
                               String channelId) {
		if (StatisticReporter.statisticInfo != null) {
			// Install differs from download only in its type (RETENTION instead of ACTIVITY). Both
			// share a cache file and a message type.
			StatisticReporter.statisticInfo
					.setType(SuiLeYoo.STATISTIC_TYPE_RETENTION);
			StatisticReporter.statisticInfo.setChannel_id(channelId);
			String reqParams = buildDownloadParams(statisticInfo, resourceId,
					userId);
			StatisticReporter.postRequest("com.android.loadstar.activity.download",
					"res_down_setup", reqParams);
		}
	}

	public static void reportActivity() {
		if (statisticInfo != null) {
			statisticInfo.setType(SuiLeYoo.STATISTIC_TYPE_ACTIVITY);
			String reqParams = buildBaseParams(statisticInfo);
			postRequest("com.android.loadstar.activity.activity", "res_active_stay",
					reqParams);
		}
	}

	public static void reportRetentionWithChannel(String channelId) {
		if (statisticInfo != null) {
			statisticInfo.setChannel_id(channelId);
			reportRetention();
		}
	}

	/**
	 * The argument order differs from ReportThread's constructor: the cache file name comes first
	 * here and last there.
	 */
	private static void postRequest(final String cacheFile, final String mqType, final String reqParams) {
		new ReportThread(mqType, reqParams, cacheFile).start();
	}

	public static void reportRetention() {
		if (StatisticReporter.statisticInfo != null) {
			StatisticReporter.statisticInfo
					.setType(SuiLeYoo.STATISTIC_TYPE_RETENTION);
			String reqParams = buildBaseParams(statisticInfo);
			// Retention shares the activity cache file with reportActivity, so their unsent bodies
			// merge. The type field in each body tells them apart.
			StatisticReporter.postRequest("com.android.loadstar.activity.activity",
					"res_active_stay", reqParams);
		}
	}

}
