package com.lantavo.spark.dpweb.utils;

import android.content.Context;

/**
 * App facts reported to the page.
 */
public class AppUtils {

    /** The host app's versionName, or "" when it cannot be read. */
    public static String getAppVersion(Context context) {
        try {
            String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return versionName != null ? versionName : "";
        } catch (Exception e) {
            return "";
        }
    }
}
