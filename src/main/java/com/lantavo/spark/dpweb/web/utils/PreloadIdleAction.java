/*
 * Packs one of two deferred actions into a Kotlin function object. Kind 0 removes an idle handler
 * from the current thread's message queue. Any other kind asks a preload coordinator to trigger a
 * preload with a reason string.
 */
package com.lantavo.spark.dpweb.web.utils;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import android.os.Looper;
import android.os.MessageQueue;

public final class PreloadIdleAction implements Function0<Unit> {
   public final int kind;
   public final Object target;
   public final Object argument;

   public PreloadIdleAction(Object target, int kind, Object argument) {
      this.kind = kind;
      this.target = target;
      this.argument = argument;
   }

   @Override
   public final Unit invoke() {
      Unit unit = Unit.INSTANCE;
      switch (this.kind) {
         case 0: {
            // myQueue returns the queue of the thread running invoke, so the removal takes effect
            // only when this runs on the thread that added the handler. A target of the wrong type
            // throws ClassCastException.
            MessageQueue.IdleHandler handler = (MessageQueue.IdleHandler) this.target;
            Looper.myQueue().removeIdleHandler(handler);
            return unit;
         }
         default: {
            SdkPreloadCoordinator coordinator = (SdkPreloadCoordinator) this.target;
            // argument is used only by this branch and must be a String.
            String reason = (String) this.argument;
            coordinator.triggerPreload(reason);
            return unit;
         }
      }
   }
}
