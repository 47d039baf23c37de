/*
 * Delays a retention report. It sleeps for delayMillis and then calls
 * SuiLeYoo.retention(channelId), which sets the channel and reports. If the sleep is interrupted,
 * the report is skipped and the stack trace is printed.
 */
package com.android.suileyoo.opensdk.count;

final class RetentionThread extends Thread {
    private final long delayMillis;
    private final String channelId;

    RetentionThread(long delayMillis, String channelId) {
        this.delayMillis = delayMillis;
        this.channelId = channelId;
    }

    @Override
    public final void run() {
        try {
            sleep(delayMillis);
            SuiLeYoo.retention(channelId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.run();
    }
}
