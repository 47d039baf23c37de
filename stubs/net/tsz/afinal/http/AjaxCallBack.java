package net.tsz.afinal.http;

/**
 * Replacement for afinal's download callback (the library is not served): FinalHttp calls these
 * on the main thread.
 */
public class AjaxCallBack {

	public void onStart() {
	}

	/**
	 * @param count   total bytes, or -1 when the server gives no length
	 * @param current bytes received so far
	 */
	public void onLoading(long count, long current) {
	}

	/** Receives the downloaded File. */
	public void onSuccess(Object t) {
	}

	public void onFailure(Throwable t, int errorNo, String strMsg) {
	}
}
