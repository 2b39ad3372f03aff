/*
 * Stand-in for Bugly's crash reporting (com.tencent.bugly.crashreport), which is served but would
 * reach Tencent's servers on init: here the reports stay on this device, in the log.
 */
package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

public class CrashReport {

    private static final String TAG = "CrashReport";
    private static String appId;

    public static void initCrashReport(Context context, String appId, boolean debug) {
        CrashReport.appId = appId;
    }

    /** A caught exception, logged locally instead of uploaded. */
    public static void postCatchedException(Throwable throwable) {
        Log.e(TAG, "caught exception (app " + appId + ")", throwable);
    }
}
