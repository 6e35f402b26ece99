/*
 * Marks the app hidden when the system reports that its UI is no longer shown.
 */
package com.lantavo.spark.dpweb.web.utils;

import kotlin.jvm.internal.Intrinsics;

import android.content.ComponentCallbacks2;
import android.content.res.Configuration;

public final class AppVisibilityTrimMemoryCallbacks implements ComponentCallbacks2 {
    @Override
    public final void onConfigurationChanged(Configuration configuration) {
        Intrinsics.checkNotNullParameter(configuration, "newConfig");
    }

    @Override
    public final void onLowMemory() {
    }

    @Override
    public final void onTrimMemory(int trimLevel) {
        // Only an exact match counts. Other trim levels leave visibility unchanged, and a later
        // activity start or resume can make the app visible again.
        if (trimLevel == ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {
            AppVisibilityManager.updateVisibility(false);
        }
    }
}
