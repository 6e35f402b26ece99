/*
 * Keeps a preload coordinator's online flag in step with network callbacks. It posts a kind-0
 * preload task to the coordinator's main handler when the flag turns from false to true. Losing a
 * network, or finding none, only clears the flag.
 */
package com.lantavo.spark.dpweb.web.utils;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

public final class PreloadNetworkCallback extends ConnectivityManager.NetworkCallback {
   public final SdkPreloadCoordinator coordinator;

   public PreloadNetworkCallback(SdkPreloadCoordinator coordinator) {
      this.coordinator = coordinator;
   }

   @Override
   public final void onAvailable(Network network) {
      SdkPreloadCoordinator coordinator = this.coordinator;
      // The flag is recomputed from isNetworkAvailable rather than taken from the callback. For
      // example, a previous false and a new true post one task, while true followed by true posts
      // nothing.
      boolean available = coordinator.isNetworkAvailable();
      boolean wasOnline = coordinator.online;
      coordinator.online = available;
      // Resume preloading only when the network has just come back.
      if (available && wasOnline != available) {
         coordinator.mainHandler.post(new SdkPreloadTask(coordinator, 0));
      }
   }

   @Override
   public final void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
      SdkPreloadCoordinator coordinator = this.coordinator;
      boolean available = coordinator.isNetworkAvailable();
      boolean wasOnline = coordinator.online;
      coordinator.online = available;
      // The same transition test as in onAvailable, so a capability change on a network that is
      // already online posts no repeat task.
      if (available && wasOnline != available) {
         coordinator.mainHandler.post(new SdkPreloadTask(coordinator, 0));
      }
   }

   @Override
   public final void onLost(Network network) {
      this.coordinator.online = false;
   }

   @Override
   public final void onUnavailable() {
      this.coordinator.online = false;
   }
}
