/*
 * Sends one report on its own thread, placed after any cached, unsent reports of the same kind. It
 * reads the cache file named by cacheFileName and decrypts the content unless it already starts
 * with '['. It then merges the new item into that JSON array through
 * StatisticReporter.mergeJsonArray and posts the result. ReportResponseHandler then deletes or
 * rewrites the cache file depending on the outcome.
 */
package com.android.suileyoo.opensdk.count;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import com.android.suileyoo.opensdk.http.HttpClient;
import com.android.suileyoo.opensdk.util.AesUtil;
import com.android.suileyoo.opensdk.util.FileStorage;

import org.apache.http.util.EncodingUtils;

final class ReportThread extends Thread {
    private final String eventType;
    private final String eventData;
    private final String cacheFileName;

    ReportThread(String eventType, String eventData,
                 String cacheFileName) {
        this.eventType = eventType;
        this.eventData = eventData;
        this.cacheFileName = cacheFileName;
    }
    
    @Override
    public final void run() {
        // eventData is a JSON object string, so the item looks like mq=time_in_game&data={...} and
        // is added to the array as one string.
        String queryParams = "mq=" + eventType + "&data=" + eventData;
        String stringValue = null;

        try {
            synchronized (this) {
                FileStorage.prepare();
                String cachePath = StatisticReporter.cacheDir;
                String cacheFilePath = cachePath + File.separator + cacheFileName;
                File cacheFile = new File(cacheFilePath);
                FileInputStream in = new FileInputStream(cacheFile);
                // available() gives the whole size of a local file, so the buffer holds the full
                // cached text.
                int length = in.available();

                byte[] buffer = new byte[length];
                in.read(buffer);
                stringValue = EncodingUtils.getString(buffer, "UTF-8");
                in.close();
                // cached reports are stored encrypted unless already a JSON array
                if (!stringValue.startsWith("[")) {
                    stringValue = AesUtil.aesDecrypt("YOUR_AES_KEY_16B", stringValue);
                }
            }
        } catch (IOException e) {
        }

        // If the cache file is missing or unreadable, stringValue stays null, and mergeJsonArray
        // then produces a one-element array.
        queryParams = StatisticReporter.mergeJsonArray(stringValue, queryParams);
        // Example body: {"para":["mq=res_active_stay&data={...}"]}, with any cached items listed
        // ahead of the new one.
        String jsonBody = "{\"para\":" + queryParams + "}";

        // The handler gets the merged array, not just the new item, so a failure saves all pending
        // items together.
        HttpClient.post(jsonBody, new ReportResponseHandler(cacheFileName, queryParams));
    }
}
