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
            List appProcesses = activityManager.getRunningAppProcesses();
            Iterator appProcess = appProcesses.iterator();

            while (appProcess.hasNext()) {
                ActivityManager.RunningAppProcessInfo runningAppProcess = (ActivityManager.RunningAppProcessInfo) appProcess.next();
                if (runningAppProcess.processName.startsWith(SuiLeYoo.packageName)) {
                    boolean background = runningAppProcess.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                    boolean inKeyguardRestrictedInputMode = SuiLeYoo.keyguardManager.inKeyguardRestrictedInputMode();
                    if (background || inKeyguardRestrictedInputMode) {
                        SuiLeYoo.lastCheckTime = System.currentTimeMillis();
                        if (!SuiLeYoo.inForeground && SuiLeYoo.lastCheckTime - SuiLeYoo.foregroundStartTime > SuiLeYoo.MIN_TIME && SuiLeYoo.canReport) {
                            StatisticReporter.reportGameLength(SuiLeYoo.lastCheckTime - SuiLeYoo.foregroundStartTime);
                            SuiLeYoo.canReport = false;
                        }
                        SuiLeYoo.inForeground = true;
                    } else {
                        if (SuiLeYoo.inForeground) {
                            SuiLeYoo.foregroundStartTime = System.currentTimeMillis();
                        }
                        SuiLeYoo.inForeground = false;
                        SuiLeYoo.canReport = true;
                    }
                }
            }
        }
    }

}
