/*
 * Callback contract for download progress: start, pause and finish notifications.
 */
package com.valvavia.listener;

/**
 * 下载监听器
 * 
 */
public interface DownloadListener {
	void onStart();

	void onPause();

	void OnFinish();
}
