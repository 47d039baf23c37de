/*
 * Writes one report body to a file in the shared cache directory on its own thread, so that a
 * failed upload can be merged into the next report of the same kind. The body is AES-encrypted and
 * Base64-encoded first. Opening the stream without append mode replaces any earlier file content.
 */
package com.android.suileyoo.opensdk.count;

import com.android.suileyoo.opensdk.util.AesUtil;
import com.android.suileyoo.opensdk.util.FileStorage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

final class CacheWriteThread extends Thread {
    private final String cacheFileName;
    private final String content;

    CacheWriteThread(String cacheFileName, String content) {
        this.cacheFileName = cacheFileName;
        this.content = content;
    }

    @Override
    public final void run() {
        try {
            FileStorage.prepare();
            String cacheDir = StatisticReporter.cacheDir;
            String cacheFilePath = cacheDir + File.separator + cacheFileName;
            String content = AesUtil.aesEncrypt("YOUR_AES_KEY_16B", this.content);
            FileOutputStream out = new FileOutputStream(cacheFilePath);
            // Base64 text is plain ASCII, so these default-charset bytes read back unchanged
            // through ReportThread's UTF-8 decoding.
            out.write(content.getBytes());
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
