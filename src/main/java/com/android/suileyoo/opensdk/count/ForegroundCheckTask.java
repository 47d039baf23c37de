/*
 * Timer task that checks whether the host app is in the foreground and turns each foreground
 * stretch into a game-length report. It reads and updates the static state it shares with
 * SuiLeYoo: inBackground, canReport, foregroundStartTime and lastCheckTime. SuiLeYoo.init
 * schedules it every MIN_TIME milliseconds. SuiLeYoo.finish cancels it and nulls the managers it
 * reads.
 */
package com.android.suileyoo.opensdk.count;

import android.app.ActivityManager;

import java.util.Iterator;
import java.util.List;
import java.util.TimerTask;

final class ForegroundCheckTask extends TimerTask {
    @Override
    public final void run() {
        ActivityManager activityManager = SuiLeYoo.activityManager;
        if (activityManager != null) {
            List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
            Iterator<ActivityManager.RunningAppProcessInfo> appProcess = appProcesses.iterator();

            while (appProcess.hasNext()) {
                ActivityManager.RunningAppProcessInfo runningAppProcess = appProcess.next();
                // This is a prefix match, so it also picks up the app's other processes, such as
                // ones named package:remote. Each match runs the state update below.
                if (runningAppProcess.processName.startsWith(SuiLeYoo.packageName)) {
                    boolean background = runningAppProcess.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                    boolean inKeyguardRestrictedInputMode = SuiLeYoo.keyguardManager.inKeyguardRestrictedInputMode();
                    // A locked screen counts as background even when the process itself is
                    // reported as foreground.
                    if (background || inKeyguardRestrictedInputMode) {
                        SuiLeYoo.lastCheckTime = System.currentTimeMillis();
                        // The task reports once per foreground stretch, and only if the stretch is
                        // longer than MIN_TIME. Example: the app starts at 0 and is first seen in
                        // background at the check at 120000 ms, so 120000 ms is reported (120 s).
                        // canReport then blocks further reports until a foreground check sets it
                        // again.
                        if (!SuiLeYoo.inBackground && SuiLeYoo.lastCheckTime - SuiLeYoo.foregroundStartTime > SuiLeYoo.MIN_TIME && SuiLeYoo.canReport) {
                            StatisticReporter.reportGameLength(SuiLeYoo.lastCheckTime - SuiLeYoo.foregroundStartTime);
                            SuiLeYoo.canReport = false;
                        }
                        SuiLeYoo.inBackground = true;
                    } else {
                        // The clock restarts only on a switch from background to foreground, so
                        // repeated foreground checks keep the original start time.
                        if (SuiLeYoo.inBackground) {
                            SuiLeYoo.foregroundStartTime = System.currentTimeMillis();
                        }
                        SuiLeYoo.inBackground = false;
                        SuiLeYoo.canReport = true;
                    }
                }
            }
        }
    }

}
