/*
 * Runs its action the first time the app becomes visible, then unregisters itself;
 * awaitForegroundThen adds it while the app is hidden.
 */
package com.lantavo.spark.dpweb.web.utils;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class OneShotForegroundListener
    implements AppVisibilityManager.OnAppVisibilityChangedListener {

    public final Function0<Unit> onVisibleAction;

    public OneShotForegroundListener(Function0<Unit> callback) {
        this.onVisibleAction = callback;
    }

    @Override
    public final void onVisibilityChanged(boolean isVisible) {
        if (isVisible) {
            // Removed before the action runs, so it stays a one-shot even if the action changes
            // visibility.
            AppVisibilityManager.listeners.remove(this);
            this.onVisibleAction.invoke();
        }
    }
}
