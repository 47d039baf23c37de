/*
 * Each download runs on a new thread and posts callbacks to the main looper. isResume is ignored
 * and the target always rewritten, unlike afinal, which resumes a partial file.
 */
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;

import net.tsz.afinal.http.AjaxCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Small working replacement for afinal's FinalHttp (the library is not served): download() streams
 * the URL into the target file on a worker thread and reports progress and the outcome to the
 * callback on the main thread.
 */
public class FinalHttp {

	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public void download(final String url, final String target, boolean isResume, final AjaxCallBack callBack) {
		callBack.onStart();
		new Thread() {
			public void run() {
				final File file = new File(target);
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
					final int code = connection.getResponseCode();
					if (code != HttpURLConnection.HTTP_OK) {
						fail(callBack, new IOException("HTTP " + code), code, connection.getResponseMessage());
						return;
					}
					final long total = connection.getContentLength();
					long current = 0;
					InputStream in = connection.getInputStream();
					OutputStream out = new FileOutputStream(file);
					byte[] buffer = new byte[8192];
					for (int n; (n = in.read(buffer)) != -1;) {
						out.write(buffer, 0, n);
						current += n;
						final long loaded = current;
						mHandler.post(new Runnable() {
							public void run() {
								callBack.onLoading(total, loaded);
							}
						});
					}
					out.close();
					in.close();
					mHandler.post(new Runnable() {
						public void run() {
							callBack.onSuccess(file);
						}
					});
				} catch (IOException e) {
					file.delete();
					fail(callBack, e, 0, e.toString());
				}
			}
		}.start();
	}

	private void fail(final AjaxCallBack callBack, final Throwable t, final int errorNo, final String msg) {
		mHandler.post(new Runnable() {
			public void run() {
				callBack.onFailure(t, errorNo, msg);
			}
		});
	}
}
