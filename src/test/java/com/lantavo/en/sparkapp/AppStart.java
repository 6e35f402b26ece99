/*
 * Runs the app from a main method. It starts a StubServer and applies its settings, then uses
 * JUnitCore to run the nested Robolectric class. That class launches the manifest's launcher
 * activity and follows it to the activity it starts. It waits for an auth code and a visible
 * flight entry, then prints the headline and entry states. The exit status is 0 only if that run
 * succeeds. An exception or test failure gives 1, and the server is stopped in both cases before
 * the process exits.
 */
package com.lantavo.en.sparkapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.lantavo.spark.dpweb.web.DPSDK;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.StubServer;

/**
 * Starts the app on this machine: the stand-in server up and the settings pointed at it, then the
 * manifest's launcher activity under Robolectric, and prints what the main screen shows.
 * Run: mvn -q -B test-compile exec:java -Dexec.mainClass=com.lantavo.en.sparkapp.AppStart -Dexec.classpathScope=test
 */
public final class AppStart {
    /**
     * Upper bound on the wait for the auth code and the flight entry; once it runs out, the state
     * is printed as it stands.
     */
    private static final long WAIT_MS = 20_000;

    public static void main(String[] args) {
        // Set before JUnitCore starts Robolectric, which reads this property when it sets up its
        // environment.
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        int status;
        StubServer server = null;
        try {
            server = StubServer.start();
            // Settings are applied before the run, so the Application created inside it reads
            // them.
            server.applySettings();
            System.out.println("Stand-in server: " + server.baseUrl());
            // The class runs under Robolectric's runner, which provides the Android environment.
            // Failures come back in the Result rather than as exceptions.
            Result result = new JUnitCore().run(Run.class);
            for (Failure failure : result.getFailures()) {
                System.out.println("Start failed: " + failure.getTrace());
            }
            status = result.wasSuccessful() ? 0 : 1;
        } catch (Exception e) {
            e.printStackTrace();
            status = 1;
        } finally {
            if (server != null) {
                server.stop();
            }
        }
        // Runs after the finally block, so the server is already stopped when the process ends.
        System.exit(status);
    }

    /** The program under Robolectric: launcher activity, the activity it starts, then the main screen's state. */
    @RunWith(RobolectricTestRunner.class)
    public static final class Run {
        @Test
        public void start() throws Exception {
            Application app = RuntimeEnvironment.getApplication();
            // The launcher is looked up from the package manager rather than named, so whichever
            // activity the manifest declares as launcher is started.
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Activity launcher = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
            // Read from the launcher's shadow; if it started nothing, next is null and the
            // following lines throw, which fails the run.
            Intent next = shadowOf(launcher).getNextStartedActivity();
            System.out.println("Launcher: " + launcher.getClass().getSimpleName() + (launcher.isFinishing() ? " (finished)" : "") + " -> " + next.getComponent().getShortClassName());
            Activity main = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();

            View flight = main.findViewById(R.id.flight_entry);
            View hotel = main.findViewById(R.id.hotel_entry);
            long end = System.currentTimeMillis() + WAIT_MS;
            // Each round idles the main looper, where replies are posted. The loop ends when both
            // conditions hold or WAIT_MS runs out.
            while (System.currentTimeMillis() < end && (DPSDK.INSTANCE.getAuthCode() == null || flight.getVisibility() != View.VISIBLE)) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            // One last idle runs anything posted after the final check.
            shadowOf(Looper.getMainLooper()).idle();

            TextView headline = main.findViewById(R.id.tv_build);
            // The cast expects styled text. Each ForegroundColorSpan's text is printed with its
            // colour as eight hex digits, alpha first, e.g. opaque red as #FFFF0000.
            Spanned text = (Spanned) headline.getText();
            StringBuilder coloured = new StringBuilder();
            for (ForegroundColorSpan span : text.getSpans(0, text.length(), ForegroundColorSpan.class)) {
                coloured.append(text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)))
                        .append(String.format(" (#%08X)", span.getForegroundColor()));
            }
            System.out.println("Main screen: " + main.getClass().getSimpleName());
            System.out.println("  headline: " + text + "  [coloured: " + coloured + "]");
            System.out.println("  flight entry: " + (flight.getVisibility() == View.VISIBLE ? "visible" : "hidden"));
            System.out.println("  hotel entry: " + (hotel.getVisibility() == View.VISIBLE ? "visible" : "hidden"));
            System.out.println("  auth code set: " + (DPSDK.INSTANCE.getAuthCode() != null ? "yes" : "no"));
        }
    }
}
