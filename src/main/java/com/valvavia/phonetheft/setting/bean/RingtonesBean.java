/*
 * Plain data holder for one ringtone; ChooseSoundAdapter ticks the entry whose defaultSet flag is
 * true.
 */
package com.valvavia.phonetheft.setting.bean;

/**
 * 铃声：媒体库 id、文件路径、标题，以及是否为当前选中的警告音
 */
public class RingtonesBean {

	private String id;
	private String data;
	private String title;
	/**
	 * Nothing here keeps only one entry flagged; whoever owns the list must clear the others.
	 */
	private boolean defaultSet;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public boolean isDefaultSet() {
		return defaultSet;
	}

	public void setDefaultSet(boolean defaultSet) {
		this.defaultSet = defaultSet;
	}
}
