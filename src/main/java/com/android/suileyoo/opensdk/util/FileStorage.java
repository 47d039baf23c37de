/*
 * Creates the statistic cache directory named by StatisticReporter.cacheDir, including its
 * parents, when it does not yet exist.
 */
package com.android.suileyoo.opensdk.util;

import com.android.suileyoo.opensdk.count.StatisticReporter;

import java.io.File;

public final class FileStorage {

	/**
	 * 确保统计缓存目录存在
	 */
	public static void prepare() {
		File dir = new File(StatisticReporter.cacheDir);
		if (!dir.exists()) {
			dir.mkdirs();
		}
	}
}
