/*
 * Runnable posted to the coordinator's main handler that triggers a preload, with the reason
 * chosen by kind: 0 for network recovery and any other value for a lifecycle interruption.
 */
package com.lantavo.spark.dpweb.web.utils;

public final class SdkPreloadTask implements Runnable {
   public final int kind;
   public final SdkPreloadCoordinator coordinator;

   public SdkPreloadTask(SdkPreloadCoordinator coordinator, int kind) {
      this.kind = kind;
      this.coordinator = coordinator;
   }

   @Override
   public final void run() {
      switch (this.kind) {
         case 0: {
            SdkPreloadCoordinator coordinator = this.coordinator;
            // Any pending timeout is removed and timeoutFired is cleared before the trigger, so
            // triggerPreload sees no timeout state left from before.
            PreloadTimeoutTask timeoutTask = coordinator.timeoutTask;
            if (timeoutTask != null) {
               coordinator.mainHandler.removeCallbacks(timeoutTask);
            }

            coordinator.timeoutTask = null;
            coordinator.timeoutFired = false;
            coordinator.triggerPreload("network_recovered");
            return;
         }
         default: {
            // This path leaves the timeout fields untouched.
            this.coordinator.triggerPreload("lifecycle_interrupted");
            return;
         }
      }
   }
}
