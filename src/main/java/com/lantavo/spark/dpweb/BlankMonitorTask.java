package com.lantavo.spark.dpweb;

/**
 * Runs one of two checks on a BridgeWebView blank monitor, chosen by mode when it is built.
 */
public final class BlankMonitorTask implements Runnable {

    public final int mode;

    public final BridgeWebView.BlankMonitorRunnable monitor;

    public BlankMonitorTask(BridgeWebView.BlankMonitorRunnable monitor, int mode) {
        this.mode = mode;
        this.monitor = monitor;
    }

    @Override
    public final void run() {
        // Mode 0 runs runCheck, and any other value runs runFollowUpCheck.
        switch (this.mode) {
            case 0:
                BridgeWebView.BlankMonitorRunnable.runCheck(this.monitor);
                break;
            default:
                BridgeWebView.BlankMonitorRunnable.runFollowUpCheck(this.monitor);
        }
    }

}
