/*
 * Finishes one upload sent by ReportThread. On failure it saves the request body to the cache file
 * of that report kind. On success it deletes that file so the entries just sent are not merged
 * into the next report.
 */
package com.android.suileyoo.opensdk.count;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.android.suileyoo.opensdk.util.FileStorage;

import java.io.File;

final class ReportResponseHandler extends AsyncHttpResponseHandler {
    private final String cacheFileName;
    private final String requestBody;

    ReportResponseHandler(String cacheFileName, String requestBody) {
        this.cacheFileName = cacheFileName;
        this.requestBody = requestBody;
    }

    @Override
    public final void onFailure(Throwable error, String content) {
        error.printStackTrace();
        // requestBody already contains the cached entries that ReportThread merged in, so
        // replacing the file with it loses none of them. The write runs on a separate thread.
        new CacheWriteThread(cacheFileName, requestBody).start();
        super.onFailure(error, content);
    }

    @Override
    public final void onFinish() {
        super.onFinish();
    }

    @Override
    public final void onSuccess(String content) {
        // The cache path is built the same way as in CacheWriteThread and ReportThread, so this
        // deletes the file those classes use for cacheFileName.
        FileStorage.prepare();
        String cacheDir = StatisticReporter.cacheDir;
        String cacheFilePath = cacheDir + File.separator + cacheFileName;
        File cacheFile = new File(cacheFilePath);
        if (cacheFile.exists()) {
            cacheFile.delete();
        }
        super.onSuccess(content);
    }
}
