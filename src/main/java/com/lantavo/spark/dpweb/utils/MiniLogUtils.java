/*
 * Sends log lines to Android's Log at info level under the tag MiniLog, but only when the SDK
 * config's log flag is on; innerLog does nothing.
 */
package com.lantavo.spark.dpweb.utils;

import android.util.Log;

import com.lantavo.spark.dpweb.web.DPSDK;

public final class MiniLogUtils {

    public static final MiniLogUtils INSTANCE = new MiniLogUtils();
    private static final String TAG = "MiniLog";

    private MiniLogUtils() {
    }

    public final void innerLog(String log) {

    }


    // Logs only when logging is enabled in the SDK config
    public static void outerLog(String log) {
        if (DPSDK.INSTANCE.getDPSdkConfig().getIsLog()) {
            // Null text is logged as an empty string.
            Log.i(TAG, log != null ? log : "");
        }
    }
}
