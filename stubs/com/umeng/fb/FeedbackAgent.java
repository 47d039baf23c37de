package com.umeng.fb;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Umeng feedback service, which is not rebuilt here: starting it is only logged.
 */
public class FeedbackAgent {
	private final Context mContext;

	public FeedbackAgent(Context context) {
		mContext = context;
	}

	public void startFeedbackActivity() {
		Log.i("FeedbackAgent", "startFeedbackActivity from " + mContext.getClass().getSimpleName());
	}
}
