/*
 * Carries the details of an available update (package name, version, display name, size, download
 * path, forced flag and notes) as plain String fields with getters and setters. Being
 * Serializable, it can be put into an Intent or Bundle as a Serializable extra.
 */
package com.valvavia.phonetheft.setting.bean;

import java.io.Serializable;

public class UpdateBean implements Serializable {

	/**
	 * Every field is a String, including size and the forced-update flag, so callers must parse
	 * them themselves.
	 */
	private String resId;
	private String resName;// 更新的包名
	private String resVersion;// 更新的版本
	private String resViewName;// 更新的名称
	private String resSize;// 更新包的大小 例如：2M
	private String resPath;// 下载路径
	/**
	 * Kept as text rather than a boolean; whatever reads it decides which strings mean forced.
	 */
	private String isEnforcement;// 判断是否强制更新
	private String upinfo; // 更新的信息
	/**
	 * Holds separate text from upinfo; both are plain, independent properties.
	 */
	private String info;

	public String getResName() {
		return resName;
	}

	public void setResName(String resName) {
		this.resName = resName;
	}

	public String getIsEnforcement() {
		return isEnforcement;
	}

	public void setIsEnforcement(String isEnforcement) {
		this.isEnforcement = isEnforcement;
	}

	public String getResSize() {
		return resSize;
	}

	public void setResSize(String resSize) {
		this.resSize = resSize;
	}

	public String getUpinfo() {
		return upinfo;
	}

	public void setUpinfo(String upinfo) {
		this.upinfo = upinfo;
	}

	public String getResPath() {
		return resPath;
	}

	public void setResPath(String resPath) {
		this.resPath = resPath;
	}

	public String getResId() {
		return resId;
	}

	public void setResId(String resId) {
		this.resId = resId;
	}

	public String getResVersion() {
		return resVersion;
	}

	public void setResVersion(String resVersion) {
		this.resVersion = resVersion;
	}

	public String getResViewName() {
		return resViewName;
	}

	public void setResViewName(String resViewName) {
		this.resViewName = resViewName;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

}
