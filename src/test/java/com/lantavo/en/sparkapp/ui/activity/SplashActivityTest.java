/*
 * Checks app start. The Application must be SparkApplication and must have initialised DPSDK with
 * the client id from the system properties and the "test" environment. The launcher intent must
 * resolve to SplashActivity, which starts MainActivity and finishes.
 */
package com.lantavo.en.sparkapp.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.lantavo.en.sparkapp.AppTestSupport;
import com.lantavo.en.sparkapp.SparkApplication;
import com.lantavo.spark.dpweb.web.DPSDK;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Start: the Application sets the SDK going from the settings; the launcher opens the main screen. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    /** Before the Application is created, so it reads the settings. */
    @BeforeClass
    public static void settings() throws Exception {
        // server() also sets the sign-on URLs, and only its first call in the process does any
        // set-up.
        AppTestSupport.server();
    }

    @Test
    public void launcherStartsMainAfterApplicationSetsUpSdk() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof SparkApplication);
        assertTrue(DPSDK.INSTANCE.isInitialized());
        // The expected id is read back from the system property, so the check holds whatever value
        // the server setup put there.
        assertEquals(System.getProperty("dpsdk.clientId"), DPSDK.INSTANCE.getDPSdkConfig().getClientId());
        assertEquals("test", DPSDK.INSTANCE.getDPSdkConfig().getEnv());

        // Resolving the intent from the manifest checks that SplashActivity is the declared
        // launcher, not only that it can be built.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();

        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // isFinishing shows the splash closed itself after starting the main screen.
        assertTrue(splash.isFinishing());
    }
}
