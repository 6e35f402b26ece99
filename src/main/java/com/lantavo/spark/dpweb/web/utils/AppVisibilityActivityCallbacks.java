/*
 * Feeds activity lifecycle events into AppVisibilityManager's static counters and current-activity
 * reference; init registers it once. Each start, stop, resume or pause bumps its counter, then
 * recomputes the foreground state through isAppInForeground, and updateVisibility notifies
 * listeners only when that state changes. Starts and resumes also record the activity as current,
 * held weakly. Create and save-state events only check their arguments.
 */
package com.lantavo.spark.dpweb.web.utils;

import kotlin.jvm.internal.Intrinsics;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

public final class AppVisibilityActivityCallbacks implements Application.ActivityLifecycleCallbacks {
    @Override
    public final void onActivityCreated(Activity activity, Bundle bundle) {
        Intrinsics.checkNotNullParameter(activity, "activity");
    }

    @Override
    public final void onActivityDestroyed(Activity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        Reference reference = AppVisibilityManager.currentActivity;
        // Clears the reference only if the destroyed activity is still the current one, so a newer
        // activity recorded by a later start or resume keeps its place.
        if ((reference != null ? (Activity) reference.get() : null) == activity) {
            AppVisibilityManager.currentActivity = null;
        }
    }

    @Override
    public final void onActivityPaused(Activity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        // The counters only ever grow, and foreground is judged by comparing them. For example, 3
        // resumes against 2 pauses means one activity is still resumed.
        AppVisibilityManager.pausedCount++;
        AppVisibilityManager.updateVisibility(AppVisibilityManager.isAppInForeground());
    }

    @Override
    public final void onActivityResumed(Activity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        AppVisibilityManager.resumedCount++;
        // A weak reference, so holding the current activity does not keep a destroyed activity in
        // memory.
        AppVisibilityManager.currentActivity = new WeakReference<>(activity);
        AppVisibilityManager.updateVisibility(AppVisibilityManager.isAppInForeground());
    }

    @Override
    public final void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullParameter(bundle, "outState");
    }

    @Override
    public final void onActivityStarted(Activity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        AppVisibilityManager.startedCount++;
        AppVisibilityManager.currentActivity = new WeakReference<>(activity);
        AppVisibilityManager.updateVisibility(AppVisibilityManager.isAppInForeground());
    }

    @Override
    public final void onActivityStopped(Activity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        AppVisibilityManager.stoppedCount++;
        AppVisibilityManager.updateVisibility(AppVisibilityManager.isAppInForeground());
    }
}
