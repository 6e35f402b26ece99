/*
 * Tests the main screen against the server set up by AppTestSupport. Entries show once the served
 * config arrives, each configured mini app gets a CustomEventHandler, and clicking an entry opens
 * JsWebViewActivity. An entry whose app id is not served stays hidden with no click listener. A
 * config error is logged and the entries stay hidden. Two tests change process-wide state, the
 * hotel app id property and the SDK config, and put it back afterwards.
 */
package com.lantavo.en.sparkapp.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.lantavo.en.sparkapp.AppTestSupport;
import com.lantavo.en.sparkapp.R;
import com.lantavo.spark.dpweb.ui.JsWebViewActivity;
import com.lantavo.spark.dpweb.web.DPSDK;
import com.lantavo.spark.dpweb.web.DPSDKConfig;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import web.bridge.CustomEventHandler;

/** Main screen: headline, entries shown from the served config with their handlers, entry click. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @BeforeClass
    public static void settings() throws Exception {
        AppTestSupport.server();
    }

    @After
    public void restore() throws Exception {
        // Resets the property that the second test overrides to the server's own hotel id, so
        // later tests see a served id again.
        System.setProperty("sparkapp.hotelAppId", AppTestSupport.server().hotelAppId());
    }

    @Test
    public void configuredEntriesShowWithHandlersAndOpenTheirMiniApp() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View flight = main.findViewById(R.id.flight_entry);
        View hotel = main.findViewById(R.id.hotel_entry);
        // Entries turn visible only after the config reply, which is posted to the main looper, so
        // the test waits rather than checking right after setup.
        assertTrue(AppTestSupport.await(() -> flight.getVisibility() == View.VISIBLE && hotel.getVisibility() == View.VISIBLE));

        Spanned headline = (Spanned) ((TextView) main.findViewById(R.id.tv_build)).getText();
        // Only the first coloured span is checked: its text and its colour, which must equal the
        // keyword colour resource.
        ForegroundColorSpan span = headline.getSpans(0, headline.length(), ForegroundColorSpan.class)[0];
        assertEquals("travel experiences", headline.subSequence(headline.getSpanStart(span), headline.getSpanEnd(span)).toString());
        assertEquals(ContextCompat.getColor(main, R.color.keyword_color), span.getForegroundColor());
        // App ids are read from system properties; the hotel one is the property that the second
        // test overrides.
        for (String appId : new String[]{System.getProperty("sparkapp.flightAppId"), System.getProperty("sparkapp.hotelAppId")}) {
            assertTrue(DPSDK.INSTANCE.getDPApp(appId).getCustomEventListener() instanceof CustomEventHandler);
        }

        flight.performClick();
        // The click is checked only by the class of the next started activity.
        assertEquals(JsWebViewActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void entryWhoseAppIdIsNotServedStaysHidden() throws Exception {
        // An id the server does not serve; restore() resets it after the test.
        System.setProperty("sparkapp.hotelAppId", "not-served");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View flight = main.findViewById(R.id.flight_entry);
        View hotel = main.findViewById(R.id.hotel_entry);

        // Waiting for flight shows the config reply has arrived, so hotel's GONE state is settled
        // rather than not yet updated.
        assertTrue(AppTestSupport.await(() -> flight.getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, hotel.getVisibility());
        // The hidden entry must also have no click handler set.
        assertFalse(hotel.hasOnClickListeners());
    }

    @Test
    public void configFailureIsLoggedAndEntriesStayHidden() throws Exception {
        // DPSDK.INSTANCE is shared by the whole process, so the served config is kept and put back
        // in finally for later tests.
        DPSDKConfig served = DPSDK.INSTANCE.getDPSdkConfig();
        // An unknown client id must make the config request fail with a log line starting with the
        // SERVER_ERROR code.
        DPSDK.INSTANCE.setDPSdkConfig(new DPSDKConfig.Builder().setClientId("unknown-client").setEnv("test").build());
        try {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            assertTrue(AppTestSupport.await(() -> ShadowLog.getLogsForTag(main.logTag).stream()
                    .anyMatch(log -> log.msg.startsWith("updateConfig failed: code=SERVER_ERROR"))));
            // Read after the log line appears, so the failure has already been handled when the
            // entry's state is checked.
            assertEquals(View.GONE, main.findViewById(R.id.flight_entry).getVisibility());
        } finally {
            DPSDK.INSTANCE.setDPSdkConfig(served);
        }
    }
}
