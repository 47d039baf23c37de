package com.android.suileyoo.opensdk.count;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.android.suileyoo.opensdk.util.FileStorage;

import java.io.File;

final class ReportResponseHandler extends AsyncHttpResponseHandler {
    private final String eventType;
    private final String cacheFileName;
    private final String requestBody;

    ReportResponseHandler(ReportThread reportThread, String eventType, String cacheFileName, String requestBody) {
        this.eventType = eventType;
        this.cacheFileName = cacheFileName;
        this.requestBody = requestBody;
    }

    @Override
    public final void onFailure(Throwable error, String content) {
        String message = "onFailure type:" + content;
        error.printStackTrace();
        new CacheWriteThread(this, cacheFileName, requestBody).start();
        super.onFailure(error, content);
    }

    @Override
    public final void onFinish() {
        super.onFinish();
    }

    @Override
    public final void onStart() {
        String message = "onStart type:" + eventType;
        super.onStart();
    }

    @Override
    public final void onSuccess(String content) {
        FileStorage.prepare();
        String cacheDir = StatisticReporter.cacheDir;
        String cacheFilePath = cacheDir + File.separator + cacheFileName;
        File cacheFile = new File(cacheFilePath);
        if (cacheFile.exists()) {
            cacheFile.delete();
        }
        String message = "onSuccess type:" + content;
        super.onSuccess(content);
    }
}
