/*
 * Tests EsimActivity's eSIM flow by swapping its euiccManager for a recording subclass. A button
 * click must pass the activity's activation code to downloadSubscription with a mutable broadcast
 * callback. An ordered broadcast of the download action with a resolvable-error result code must
 * start resolution. That resolution's own error broadcast must then be logged. Broadcasts go to
 * the screen's own package and are delivered when the main looper is idled.
 */
package com.lantavo.en.sparkapp.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.euicc.DownloadableSubscription;
import android.telephony.euicc.EuiccInfo;
import android.telephony.euicc.EuiccManager;

import com.lantavo.en.sparkapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPendingIntent;

/** eSIM download: the button asks EuiccManager for the profile; the receivers handle its results. */
@RunWith(RobolectricTestRunner.class)
public class EsimActivityTest {
    /** Records the screen's two EuiccManager calls; the JVM has no eUICC. */
    static final class RecordingEuiccManager extends EuiccManager {
        /**
         * Each field holds the arguments of the latest call of its kind, for the tests to inspect.
         */
        DownloadableSubscription subscription;
        PendingIntent downloadCallback;
        Intent resolutionResult;
        PendingIntent resolutionCallback;

        RecordingEuiccManager(Context context) {
            super(context);
        }

        /**
         * Reports an enabled eUICC and a fixed version string instead of querying the device.
         */
        @Override
        public boolean isEnabled() {
            return true;
        }

        @Override
        public EuiccInfo getEuiccInfo() {
            return new EuiccInfo("2.2");
        }

        /**
         * Records the arguments instead of downloading, so nothing fires downloadCallback; the
         * second test sends the result broadcast itself.
         */
        @Override
        public void downloadSubscription(DownloadableSubscription subscription, boolean switchAfterDownload, PendingIntent callbackIntent) {
            this.subscription = subscription;
            this.downloadCallback = callbackIntent;
        }

        @Override
        public void startResolutionActivity(Activity activity, int requestCode, Intent resultIntent, PendingIntent callbackIntent) {
            this.resolutionResult = resultIntent;
            this.resolutionCallback = callbackIntent;
        }
    }

    /**
     * Checks that the pending intent is a broadcast for the given action and carries FLAG_MUTABLE.
     */
    private static void assertMutableBroadcast(String action, PendingIntent pendingIntent) {
        ShadowPendingIntent callback = shadowOf(pendingIntent);
        assertTrue(callback.isBroadcast());
        assertEquals(action, callback.getSavedIntent().getAction());
        // The system adds its result extras to the callback, which an immutable one would drop.
        assertTrue((callback.getFlags() & PendingIntent.FLAG_MUTABLE) != 0);
    }

    @Test
    public void buttonDownloadsTheProfileWithAMutableCallback() {
        EsimActivity esim = Robolectric.buildActivity(EsimActivity.class).setup().get();
        RecordingEuiccManager euicc = new RecordingEuiccManager(esim);
        // Replaced after setup but before the click, so the activity must read this field when the
        // button is pressed.
        esim.euiccManager = euicc;

        esim.findViewById(R.id.btn_esim).performClick();

        // The subscription must carry exactly the activity's activation code.
        assertEquals(esim.activationCode, euicc.subscription.getEncodedActivationCode());
        assertMutableBroadcast(esim.downloadAction, euicc.downloadCallback);
    }

    @Test
    public void resolvableErrorStartsResolutionAndItsResultIsLogged() {
        EsimActivity esim = Robolectric.buildActivity(EsimActivity.class).setup().get();
        RecordingEuiccManager euicc = new RecordingEuiccManager(esim);
        esim.euiccManager = euicc;

        Intent result = new Intent(esim.downloadAction).setPackage(esim.getPackageName());
        // The result code argument stands in for the system's reply; RESOLVABLE_ERROR is the case
        // expected to call startResolutionActivity.
        esim.sendOrderedBroadcast(result, null, null, null, EuiccManager.EMBEDDED_SUBSCRIPTION_RESULT_RESOLVABLE_ERROR, null, null);
        // Idling delivers the ordered broadcast to the screen's receiver.
        shadowOf(Looper.getMainLooper()).idle();
        // The resolution must get the received intent back, so its action is still the download
        // action.
        assertEquals(esim.downloadAction, euicc.resolutionResult.getAction());
        assertMutableBroadcast("start_resolution_action", euicc.resolutionCallback);

        // The value 7 is looked for in the log below, which shows the receiver reads the code from
        // this extra.
        Intent resolved = new Intent("start_resolution_action").setPackage(esim.getPackageName())
                .putExtra(EuiccManager.EXTRA_EMBEDDED_SUBSCRIPTION_ERROR_CODE, 7);
        esim.sendOrderedBroadcast(resolved, null, null, null, EuiccManager.EMBEDDED_SUBSCRIPTION_RESULT_ERROR, null, null);
        shadowOf(Looper.getMainLooper()).idle();
        // Both the error code and the failure message must be logged under that tag.
        assertTrue(ShadowLog.getLogsForTag("bxj").stream().anyMatch(log -> log.msg.contains("错误代码：7")));
        assertTrue(ShadowLog.getLogsForTag("bxj").stream().anyMatch(log -> log.msg.equals("安装失败eSIM")));
    }
}
