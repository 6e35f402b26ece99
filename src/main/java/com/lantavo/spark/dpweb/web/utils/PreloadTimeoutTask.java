package com.lantavo.spark.dpweb.web.utils;

/**
 * Main-thread task posted when a preload run starts. If it fires, the run is stopped, its pending
 * URLs are reported as failed, and the coordinator starts no new run until the network recovers.
 */
public final class PreloadTimeoutTask implements Runnable {
   public final SdkPreloadCoordinator coordinator;
   public final BaseWebPreLoadHelper helper;

   public PreloadTimeoutTask(SdkPreloadCoordinator coordinator, BaseWebPreLoadHelper helper) {
      this.coordinator = coordinator;
      this.helper = helper;
   }

   @Override
   public final void run() {
      // This is set before finish, so onPreloadResult does not mark the URLs as preloaded if a
      // result arrives after the timeout.
      coordinator.timeoutFired = true;
      coordinator.timeoutTask = null;
      helper.finish(false);
   }
}
