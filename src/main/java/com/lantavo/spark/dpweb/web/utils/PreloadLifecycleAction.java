/*
 * Deferred action for a preload helper's lifecycle. Kind 0 detaches the helper from the activity's
 * lifecycle and component callbacks, then releases it. Any other kind re-adds it as a lifecycle
 * observer, unless its completed flag is set.
 */
package com.lantavo.spark.dpweb.web.utils;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import androidx.fragment.app.FragmentActivity;

public final class PreloadLifecycleAction implements Function0<Unit> {
   public final int kind;
   public final BaseWebPreLoadHelper helper;

   public PreloadLifecycleAction(BaseWebPreLoadHelper webPreLoadHelper, int kind) {
      this.kind = kind;
      this.helper = webPreLoadHelper;
   }

   @Override
   public final Unit invoke() {
      Unit unit = Unit.INSTANCE;
      BaseWebPreLoadHelper helper = this.helper;
      switch (this.kind) {
         case 0: {
            FragmentActivity activity = helper.activity;

            // Each detach step has its own try, so a failure in the first still lets the second
            // step, the clearing of componentCallbacks and the release run.
            try {
               activity.getLifecycle().removeObserver(helper);
            } catch (Throwable e) {
            }

            try {
               activity.unregisterComponentCallbacks(helper.componentCallbacks);
            } catch (Throwable e) {
            }

            helper.componentCallbacks = null;
            helper.release();
            return unit;
         }
         default:
            // Checking completed keeps a helper that has finished from being observed again.
            if (!helper.completed.get()) {
               helper.activity.getLifecycle().addObserver(helper);
            }
            return unit;
      }
   }
}
