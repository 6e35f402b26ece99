/*
 * Tracks whether the app is visible, in static state shared with its activity and memory
 * callbacks, and notifies registered listeners when that state flips. isAppInForeground first
 * compares the lifecycle counters. Only when they show nothing started or resumed does it ask the
 * ActivityManager for this process's importance. Before init, that system path throws internally
 * and the result is false.
 */
package com.lantavo.spark.dpweb.web.utils;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;

public final class AppVisibilityManager {

    public static final AppVisibilityManager INSTANCE = new AppVisibilityManager();
    /**
     * Copy-on-write, so a listener can remove itself while updateVisibility is iterating, as
     * OneShotForegroundListener does.
     */
    public static final CopyOnWriteArraySet<OnAppVisibilityChangedListener> listeners = new CopyOnWriteArraySet<>();
    public static volatile boolean foregroundFlagUnused;
    public static Application application;
    /**
     * Plain ints written from lifecycle callbacks; no code here ever resets them.
     */
    public static int startedCount;
    public static int stoppedCount;
    public static int resumedCount;
    public static int pausedCount;
    /**
     * Starts false, so the first updateVisibility(true) notifies listeners.
     */
    public static volatile boolean visible;
    public static volatile WeakReference<Activity> currentActivity;

    private AppVisibilityManager() {
    }

    /**
     * Starts tracking: registers the activity and memory callbacks once and takes the current
     * visibility as the starting state.
     */
    public static void init(Application app) {
        // A second call is ignored, even with a different Application, so the callbacks are
        // registered only once.
        if (application != null) {
            return;
        }
        application = app;
        app.registerActivityLifecycleCallbacks(new AppVisibilityActivityCallbacks());
        app.registerComponentCallbacks(new AppVisibilityTrimMemoryCallbacks());
        updateVisibility(isAppInForeground());
    }

    /**
     * Runs the callback now when the app is visible, otherwise once on its next change to visible.
     */
    public static void awaitForegroundThen(Function0<Unit> callback) {
        if (visible) {
            callback.invoke();
            return;
        }
        listeners.add(new OneShotForegroundListener(callback));
    }

    /**
     * Acts only on a change, so repeated calls with the same value do nothing and each
     * notification carries the opposite of the previous one.
     */
    public static void updateVisibility(boolean isVisible) {
        if (visible != isVisible) {
            visible = isVisible;
            Iterator<OnAppVisibilityChangedListener> it = AppVisibilityManager.listeners.iterator();
            while (it.hasNext()) {
                it.next().onVisibilityChanged(AppVisibilityManager.visible);
            }
        }
    }

    public static boolean isAppInForeground() {

        // Example: after one activity starts, resumes and then pauses, started 1 is still greater
        // than stopped 0, so the app is reported as foreground.
        if (startedCount > stoppedCount || resumedCount > pausedCount) {
            return true;
        }
        try {
            Context ctx = application;
            if (ctx == null) {
                // Reached if init never ran. The thrown exception is caught below and the method
                // returns false.
                Intrinsics.throwUninitializedPropertyAccessException("app");
                throw null;
            }
            Object systemService = ctx.getSystemService(Context.ACTIVITY_SERVICE);
            // A missing service, a null process list or no entry for this pid all leave current
            // null and fall through to false.
            ActivityManager am = systemService instanceof ActivityManager ? (ActivityManager) systemService : null;

            List<ActivityManager.RunningAppProcessInfo> processes;
            ActivityManager.RunningAppProcessInfo current = null;
            int pid = android.os.Process.myPid();

            if (am != null) {
                processes = am.getRunningAppProcesses();
                if (processes != null) {
                    for (ActivityManager.RunningAppProcessInfo processInfo : processes) {
                        if (processInfo.pid == pid) {
                            current = processInfo;
                            break;
                        }
                    }
                }
            }

            if (current != null) {
                int importance = current.importance;
                // Only FOREGROUND and VISIBLE count; any other importance reports false.
                if (importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                        || importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE) {
                    return true;
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    public interface OnAppVisibilityChangedListener {
        void onVisibilityChanged(boolean isForeground);
    }
}
