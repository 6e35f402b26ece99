package app.authcode;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.telephony.euicc.DownloadableSubscription;
import android.telephony.euicc.EuiccManager;

/**
 * The two EuiccManager calls of the eSIM screen (API 28+).
 */
public final class EuiccHelper {
    private EuiccHelper() {
    }

    /** Shows the system's resolution screen for a resolvable download error. */
    public static void startResolution(EuiccManager manager, Activity activity, Intent resultIntent, PendingIntent callbackIntent) throws IntentSender.SendIntentException {
        // Request code 0 is passed. This throws SendIntentException when the resolution intent can
        // no longer be started, and callers must handle it.
        manager.startResolutionActivity(activity, 0, resultIntent, callbackIntent);
    }

    /** Downloads the profile and switches to it once installed. */
    public static void downloadSubscription(EuiccManager manager, DownloadableSubscription subscription, PendingIntent callbackIntent) {
        // true is switchAfterDownload: the downloaded profile becomes the active one once it is
        // installed.
        manager.downloadSubscription(subscription, true, callbackIntent);
    }
}
