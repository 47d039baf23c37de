/*
 * Public entry point of the statistics SDK. init must be called first: it stores the system
 * managers, starts the foreground clock and, unless disabled, schedules ForegroundCheckTask every
 * MIN_TIME milliseconds. The report methods forward to StatisticReporter. The package-private
 * static fields are the state shared with ForegroundCheckTask. finish sends a final game length,
 * stops the timer and drops the managers, so init is needed again before the network checks or the
 * foreground check.
 */
package com.android.suileyoo.opensdk.count;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.android.suileyoo.opensdk.exception.StatisticException;
import com.android.suileyoo.opensdk.model.StatisticInfo;

import java.util.Timer;
import java.util.TimerTask;

public class SuiLeYoo {
	public static final String TAG = "SuiLeYoo";

	public static final String METE_DATA_RES_ID_KEY =
			"suileyoo_key";
	// 渠道ID的key
	public static final String METE_DATA_CHANNEL_ID = "suileyoo_channel";

	// 前台检测的时间间隔
	public static final long MIN_TIME = 30000;
	// 为true时App处于后台或锁屏状态
	static boolean inBackground = false;
	// 可以计算在线时长
	static boolean canReport = true;

	/**
	 * Type codes written to StatisticInfo: start is 0, activity is 1, retention is 2. Downloads
	 * use the activity code and installs use the retention code.
	 */
	public static final int STATISTIC_TYPE_START = 0;

	public static final int STATISTIC_TYPE_ACTIVITY = 1;

	public static final int STATISTIC_TYPE_RETENTION = 2;
	// 定时任务
	private static TimerTask timerTask = null;
	/**
	 * Replaced on each init, which cancels the previous timer first so that repeated init calls do
	 * not stack timers.
	 */
	private static Timer timer;
	// 当前的App的包名
	static String packageName;
	// 截止上一次前台检测的时间
	static long lastCheckTime;
	// 计算在线时长的开始时间
	static long foregroundStartTime;
	// 网络状态管理Manager
	private static ConnectivityManager connectivityManager = null;
	/**
	 * Read by ForegroundCheckTask. It is null before init and after finish, and the task skips its
	 * check while it is null.
	 */
	static ActivityManager activityManager = null;
	static KeyguardManager keyguardManager = null;
	// 是否定时上报在线时长
	private static boolean timerEnabled = true;

	/**
	 * setDebug writes DebugConfig.debug, not this field.
	 */
	public static boolean DEBUG = false;

	public static void activity() {
		StatisticReporter.reportActivity();
	}

	public static void activity(String channelId) {
		StatisticReporter.reportActivityWithChannel(channelId);
	}

	/**
	 * 统计下载数
	 * 
	 * @param resourceId
	 * @param userId
	 * @param channel
	 */
	public static void download(String resourceId, String userId, String channel) {
		StatisticReporter.reportDownload(resourceId, userId, channel);
	}
	
	/**
	 * 获取StatisticInfo
	 * 
	 * @return
	 */
	public static StatisticInfo getStatisticInfo() throws StatisticException {
		return StatisticReporter.requireStatisticInfo();
	}


	/**
	 * 初始化SDK，定时统计用户在线时长
	 * 
	 * @param context
	 */
	public static void init(Context context) {
		// The foreground timer is on by default.
		init(context, true);
	}

	/**
	 * 初始化SDK
	 * 
	 * @param context
	 * @param timerEnabled
	 */
	public static void init(Context context, boolean timerEnabled) {
		SuiLeYoo.timerEnabled = timerEnabled;
		packageName = context.getPackageName();
		StatisticReporter.initReporter(context);
		SuiLeYoo.activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		SuiLeYoo.keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
		connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The first game length is counted from this moment.
		SuiLeYoo.foregroundStartTime = System.currentTimeMillis();
		// The old timer is cancelled before the enabled check, so init(context, false) also stops
		// a timer left by an earlier init.
		if (timer != null) {
			timer.cancel();
		}
		if (SuiLeYoo.timerEnabled) {
			timer = new Timer();
			timerTask = new ForegroundCheckTask();
			// The first check runs MIN_TIME after init and then every MIN_TIME, i.e. at 30000,
			// 60000, 90000 ms and so on.
			timer.scheduleAtFixedRate(timerTask, MIN_TIME, MIN_TIME);
		}
	}

	/**
	 * 统计安装数
	 * 
	 * @param resourceId
	 * @param userId
	 * @param channel
	 */
	public static void install(String resourceId, String userId, String channel) {
		StatisticReporter.reportInstall(resourceId, userId, channel);
	}
	
	public static boolean is2Or3GConnected() {
		NetworkInfo mobile = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		return mobile != null && mobile.isConnected();
	}
	
	public static boolean isConnected() {
		// The non-short-circuit | means both network types are queried on every call.
		return isWifiConnected() | is2Or3GConnected();
	}
	
	public static boolean isWifiConnected() {
		return connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected();
	}

	/**
	 * 统计留存
	 */
	public static void retention() {
		StatisticReporter.reportRetention();
	}

	/**
	 * 
	 * @param time
	 *            延迟统计的时间（毫秒）
	 * @param channelId
	 */
	public static void retention(long time, String channelId) {
		// Returns at once; the report runs on a RetentionThread after the delay.
		new RetentionThread(time, channelId).start();
	}

	public static void retention(String channelId) {
		StatisticReporter.reportRetentionWithChannel(channelId);
	}
	
	/**
	 * 设置调试开关
	 * 
	 * @param debug
	 */
	public static void setDebug(boolean debug) {
		DebugConfig.debug = debug;
	}

	/**
	 * 统计启动
	 */
	public static void start() {
		StatisticReporter.reportStart();
	}

	public static void start(String channelId) {
		StatisticReporter.startWithChannel(channelId);
	}

	public static void finish() {
		// Unlike the timer task, no MIN_TIME or canReport check applies here, so even a short
		// stretch is reported.
		long fgTimespan = System.currentTimeMillis()
				- SuiLeYoo.foregroundStartTime;
		StatisticReporter.reportGameLength(fgTimespan);
		if (timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		
		connectivityManager = null;
		
		SuiLeYoo.activityManager = null;
		
		SuiLeYoo.keyguardManager = null;
	}

}
