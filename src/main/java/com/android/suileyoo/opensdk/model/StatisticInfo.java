/*
 * Gathers the app identity from the manifest and package manager, plus the device identifiers used
 * in statistic reports, all once at construction. As a side effect it points HttpClient at the
 * server address read from the manifest. Any identifier the platform refuses falls back to an
 * empty string. The MAC hash is computed from whatever value is left after that fallback, and the
 * encrypted IMEI is computed each time it is read. Brand, model and SDK level are read from Build
 * on each getter call, not stored.
 */
package com.android.suileyoo.opensdk.model;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.android.suileyoo.opensdk.count.SuiLeYoo;
import com.android.suileyoo.opensdk.exception.StatisticException;
import com.android.suileyoo.opensdk.http.HttpClient;
import com.android.suileyoo.opensdk.util.AesUtil;
import com.android.suileyoo.opensdk.util.DeviceInfo;
import com.android.suileyoo.opensdk.util.Md5Util;

/**
 * 上报所需的应用与设备信息
 */
public class StatisticInfo {
	/** 统计/升级服务器地址的 meta-data key */
	public static final String META_DATA_SERVER = "suileyoo_server";

	private String appKey;
	private String appName;
	private String packagename;
	private String appVersionName;
	private int appVersionCode;
	private String channel_id;
	private String macAddress;
	private String md5mac;
	private String tempImei;
	private String imsi;
	private String ip;
	private int type;

	public StatisticInfo(Context context) throws PackageManager.NameNotFoundException, StatisticException {
		// Constructing this object is what sets the shared server address, so it must happen
		// before any HttpClient request.
		HttpClient.serverUrl = DeviceInfo.getMetaDataValue(context, META_DATA_SERVER);
		appKey = DeviceInfo.getMetaDataValue(context, SuiLeYoo.METE_DATA_RES_ID_KEY);
		packagename = context.getPackageName();
		appName = DeviceInfo.getAppLabel(context);
		appVersionName = DeviceInfo.getVersionName(context);
		appVersionCode = DeviceInfo.getVersionCode(context);
		channel_id = DeviceInfo.getChannelId(context);
		// The empty default stays if the Wi-Fi service is missing, returns no connection info, or
		// throws; the catch swallows any exception from the lookup.
		macAddress = "";
		try {
			WifiInfo wifiInfo = ((WifiManager) context.getApplicationContext()
					.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
			macAddress = notNull(wifiInfo.getMacAddress());
		} catch (Exception e) {
			// 平台拒绝时保持为空
		}
		// The MAC is hashed after the fallback, so an unavailable MAC is hashed as the empty
		// string and not skipped.
		md5mac = Md5Util.md5(macAddress);
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// Both start empty, so if the IMEI call throws, the IMSI also stays empty because its call
		// is skipped.
		tempImei = "";
		imsi = "";
		try {
			tempImei = notNull(tm.getDeviceId());
			imsi = notNull(tm.getSubscriberId());
		} catch (Exception e) {
			// 无权限或平台不再提供设备号
		}
		ip = DeviceInfo.getLocalIpAddress();
	}

	/**
	 * Maps null to the empty string so the stored identifiers are never null.
	 */
	private static String notNull(String value) {
		return value == null ? "" : value;
	}

	public String getAppKey() {
		return appKey;
	}

	public String getAppName() {
		return appName;
	}

	public String getPackagename() {
		return packagename;
	}

	public String getAppVersionName() {
		return appVersionName;
	}

	public int getAppVersionCode() {
		return appVersionCode;
	}

	public String getChannel_id() {
		return channel_id;
	}

	/**
	 * Replaces the channel read from the manifest for later reads.
	 */
	public void setChannel_id(String channel_id) {
		this.channel_id = channel_id;
	}

	public String getMacAddress() {
		return macAddress;
	}

	public String getMd5mac() {
		return md5mac;
	}

	public String getTempImei() {
		return tempImei;
	}

	/** 加密后的 IMEI */
	public String getImei() {
		// An empty IMEI is returned as empty without encryption. Otherwise the raw IMEI is
		// encrypted with AesUtil under a fixed key, and the unencrypted value stays available
		// through getTempImei.
		return tempImei.length() == 0 ? "" : AesUtil.aesEncrypt("YOUR_AES_KEY_16B", tempImei);
	}

	public String getImsi() {
		return imsi;
	}

	public String getIp() {
		return ip;
	}

	public String getBrand() {
		return Build.BRAND;
	}

	public String getModel() {
		return Build.MODEL;
	}

	public int getSDKVersion() {
		return Build.VERSION.SDK_INT;
	}

	public int getType() {
		return type;
	}

	/**
	 * The constructor never sets type, so it stays 0 until this is called.
	 */
	public void setType(int type) {
		this.type = type;
	}
}
