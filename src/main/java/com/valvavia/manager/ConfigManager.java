/*
 * Keeps process-wide settings in one private SharedPreferences file behind a singleton. init must
 * run before getInstance, which returns null until then. Every save commits synchronously.
 */
package com.valvavia.manager;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用配置管理，保存在 SharedPreferences 中
 */
public class ConfigManager {

	private static final String CONFIG_NAME = "phonetheft_config";

	private static ConfigManager mInstance;

	private SharedPreferences mPreferences;

	private ConfigManager(Context context) {
		mPreferences = context.getSharedPreferences(CONFIG_NAME, Context.MODE_PRIVATE);
	}

	public static void init(Context context) {
		// Uses the application context so the singleton does not hold on to a screen; calling init
		// again replaces the instance, still over the same file.
		mInstance = new ConfigManager(context.getApplicationContext());
	}

	public static ConfigManager getInstance() {
		return mInstance;
	}

	public boolean getBolean(String key, boolean defValue) {
		return mPreferences.getBoolean(key, defValue);
	}

	public void saveBoolean(String key, boolean value) {
		// commit writes to disk on the calling thread and returns only when the write is finished.
		mPreferences.edit().putBoolean(key, value).commit();
	}

	/**
	 * 未保存时返回 null
	 */
	public String getStr(String key) {
		return mPreferences.getString(key, null);
	}

	public void saveStr(String key, String value) {
		mPreferences.edit().putString(key, value).commit();
	}

	public int getInt(String key, int defValue) {
		return mPreferences.getInt(key, defValue);
	}

	public void saveInt(String key, int value) {
		mPreferences.edit().putInt(key, value).commit();
	}
}
