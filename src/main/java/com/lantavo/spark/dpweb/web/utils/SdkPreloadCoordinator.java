package com.lantavo.spark.dpweb.web.utils;

import kotlin.Unit;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.lantavo.spark.dpweb.utils.MiniLogUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * SDK-level preloading of the URLs given to DPSDK.setPreLoadUrl. A run starts only while the app is
 * visible and online; otherwise it waits for the foreground or for the network to come back. Each
 * run is bounded by a timeout, and a run cut short by the activity's lifecycle is started again.
 * All state is touched on the main thread.
 */
public final class SdkPreloadCoordinator {
    /** How long one preload run may take before its pending URLs count as failed. */
    public static final long PRELOAD_TIMEOUT_MS = 15_000L;

    public final Context context;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public PreloadTimeoutTask timeoutTask;
    // Set when a run timed out; no new run starts until the network recovers or reset() is called.
    public boolean timeoutFired;
    public volatile boolean online = true;
    public WeakReference<FragmentActivity> activityRef;
    public List<String> preLoadUrls = new ArrayList<>();
    public BaseWebPreLoadHelper currentHelper;
    // True once every URL was handled by a run that was not interrupted.
    public boolean preloaded;
    public boolean awaitingForeground;
    public PreloadNetworkCallback networkCallback;

    public SdkPreloadCoordinator(Context context) {
        // Only the application context is kept here, for system services. The activity is held
        // through a weak reference.
        this.context = context.getApplicationContext();
    }

    public void setPreLoadUrl(FragmentActivity activity, List<String> urls) {
        this.activityRef = new WeakReference<>(activity);
        // The list is copied, so later changes to the caller's list do not reach a run.
        this.preLoadUrls = new ArrayList<>(urls);
        this.preloaded = false;
        triggerPreload("set_preload_url");
    }

    public void triggerPreload(String reason) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // Re-posted so that every state check and change below runs on the main thread.
            mainHandler.post(() -> triggerPreload(reason));
            return;
        }
        // A trigger during an active run is dropped, not queued. With an empty URL list nothing
        // ever starts.
        if (preLoadUrls.isEmpty() || preloaded || timeoutFired || currentHelper != null) {
            return;
        }
        if (!AppVisibilityManager.visible) {
            if (!awaitingForeground) {
                // The flag keeps repeated background triggers from queuing more than one
                // foreground action.
                awaitingForeground = true;
                AppVisibilityManager.awaitForegroundThen(new PreloadIdleAction(this, 1, reason));
            }
            return;
        }
        awaitingForeground = false;
        if (!isNetworkAvailable()) {
            // Marking offline here lets the network callback treat the next connection as an
            // offline-to-online edge and restart the run.
            online = false;
            registerNetworkCallbackIfNeeded();
            return;
        }
        online = true;
        FragmentActivity activity = liveActivity();
        if (activity == null) {
            // Without a live activity the trigger is dropped, and nothing here schedules a retry.
            return;
        }
        MiniLogUtils.outerLog("SDK preload started: reason=" + reason + ", urls=" + preLoadUrls.size());
        BaseWebPreLoadHelper helper = new BaseWebPreLoadHelper(activity);
        // currentHelper and the timeout are set before loading starts, so even a result delivered
        // during preLoadUrls is matched and cancels the timeout.
        currentHelper = helper;
        timeoutTask = new PreloadTimeoutTask(this, helper);
        mainHandler.postDelayed(timeoutTask, PRELOAD_TIMEOUT_MS);
        helper.preLoadUrls(new ArrayList<>(preLoadUrls), result -> {
            onPreloadResult(helper, result);
            return Unit.INSTANCE;
        });
    }

    private void onPreloadResult(BaseWebPreLoadHelper helper, PreloadResult result) {
        // Results from a helper dropped by reset are ignored.
        if (helper != currentHelper) {
            return;
        }
        currentHelper = null;
        if (timeoutTask != null) {
            mainHandler.removeCallbacks(timeoutTask);
            timeoutTask = null;
        }
        MiniLogUtils.outerLog("SDK preload finished: " + result);
        if (result.interruptedByLifecycle) {
            mainHandler.post(new SdkPreloadTask(this, 1));
        } else if (!timeoutFired) {
            preloaded = true;
        }
    }

    /**
     * The activity given with the URLs, or, once it is gone, the current activity if it can host
     * the preload.
     */
    private FragmentActivity liveActivity() {
        FragmentActivity activity = activityRef != null ? activityRef.get() : null;
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            WeakReference<Activity> current = AppVisibilityManager.currentActivity;
            Activity candidate = current != null ? current.get() : null;
            activity = candidate instanceof FragmentActivity ? (FragmentActivity) candidate : null;
        }
        return activity == null || activity.isFinishing() || activity.isDestroyed() ? null : activity;
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public void registerNetworkCallbackIfNeeded() {
        if (networkCallback != null) {
            return;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return;
        }
        networkCallback = new PreloadNetworkCallback(this);
        cm.registerDefaultNetworkCallback(networkCallback);
    }

    /**
     * Drops the current run and the finished state, so the next trigger preloads again (the config,
     * and with it the environment or client id, changed).
     */
    public void reset() {
        if (timeoutTask != null) {
            mainHandler.removeCallbacks(timeoutTask);
            timeoutTask = null;
        }
        timeoutFired = false;
        preloaded = false;
        BaseWebPreLoadHelper helper = currentHelper;
        // currentHelper is cleared before finish, so any result the old helper still delivers
        // fails the check in onPreloadResult.
        currentHelper = null;
        if (helper != null) {
            helper.finish(false);
        }
    }

    /**
     * Resets and also forgets the URLs and activity and stops watching the network.
     */
    public void release() {
        reset();
        preLoadUrls = new ArrayList<>();
        activityRef = null;
        if (networkCallback != null) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            try {
                cm.unregisterNetworkCallback(networkCallback);
            } catch (Exception ignored) {
            }
            networkCallback = null;
        }
    }
}
