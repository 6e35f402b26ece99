package com.lantavo.spark.dpweb.web.utils;

import G1.k_2;

import e0.n_2;

/**
 * Lifecycle hook: kind 0 tears the helper down, and any other kind attaches it to the activity's
 * observer.
 */
public final class PreloadLifecycleAction implements S1.a_2 {
   public final int kind;
   public final BaseWebPreLoadHelper helper;

   public PreloadLifecycleAction(BaseWebPreLoadHelper webPreLoadHelper, int kind) {
      this.kind = kind;
      this.helper = webPreLoadHelper;
   }

   @Override
   public final Object b() {
      k_2 unit = k_2.a;
      BaseWebPreLoadHelper helper = this.helper;
      switch (this.kind) {
         case 0: {
            n_2 activity = helper.activity;

            // Each teardown step has its own try block, so a failure in one still lets the
            // remaining cleanup and release run.
            try {
               activity.d.c(helper);
            } catch (Throwable e) {
               G1.f_2.a(e);
            }

            try {
               activity.unregisterComponentCallbacks(helper.componentCallbacks);
            } catch (Throwable e) {
               G1.f_2.a(e);
            }

            // Cleared after unregistering so the helper no longer holds the callbacks it just
            // removed.
            helper.componentCallbacks = null;
            helper.release();
            return unit;
         }
         default:
            // Does not re-attach a helper that has already been destroyed.
            if (!helper.destroyed.get()) {
               helper.activity.d.a(helper);
            }
            return unit;
      }
   }
}
