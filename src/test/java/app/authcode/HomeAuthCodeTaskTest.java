/*
 * Tests HomeAuthCodeTask and MainActivity's sign-on against the server set up by AppTestSupport. A
 * fresh main screen must end up with an auth code that the server issued. Each injected sign-on
 * fault must leave the code null and log one message under the activity's tag. A cancelled caller
 * must get a CancellationException with nothing logged. AppTestSupport.ssoFault is a static switch
 * shared by all tests, so it is reset after each one.
 */
package app.authcode;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.lantavo.en.sparkapp.AppTestSupport;
import com.lantavo.en.sparkapp.ui.activity.MainActivity;
import com.lantavo.spark.dpweb.web.DPSDK;

import java.util.concurrent.CancellationException;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScopeKt;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Auth code by sign-on against the stand-in server: success sets it, each failure is logged. */
@RunWith(RobolectricTestRunner.class)
public class HomeAuthCodeTaskTest {
    @BeforeClass
    public static void settings() throws Exception {
        // Must run before any activity signs on, because the sign-on client reads the URL
        // properties that server() sets only once per process.
        AppTestSupport.server();
    }

    @After
    public void clearFault() {
        // The field is static, so a fault left set would turn every later sign-on in the process
        // into a failure.
        AppTestSupport.ssoFault = null;
    }

    @Test
    public void mainScreenSignsOnAndSetsTheAuthCode() throws Exception {
        // Cleared first so the await below only succeeds on a code that this activity's sign-on
        // set.
        DPSDK.INSTANCE.setAuthCode(null);
        Robolectric.buildActivity(MainActivity.class).setup();

        // The reply is posted to the main looper, so await idles it for up to 15 s. The code must
        // also be one of the tokens the server handed out.
        assertTrue(AppTestSupport.await(() -> DPSDK.INSTANCE.getAuthCode() != null));
        assertTrue(AppTestSupport.server().tokens().contains(DPSDK.INSTANCE.getAuthCode()));
    }

    @Test
    public void eachFailureIsLoggedAndLeavesNoAuthCode() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).get();
        // Each row pairs a fault name with text that the logged failure must contain. For that
        // fault, the sign-on front replaces the server's reply with a broken one.
        String[][] cases = {
                {AppTestSupport.OPENAPI_HTTP_500, "OpenAPI request failed: 500"},
                {AppTestSupport.OPENAPI_BAD_SIGN, "signature verification failed"},
                {AppTestSupport.VISITOR_HTTP_500, "Visitor login request failed: 500"},
                {AppTestSupport.VISITOR_NO_TOKEN, "did not include H5 auth code"},
        };
        for (String[] failure : cases) {
            AppTestSupport.ssoFault = failure[0];
            // Both are reset per case, so a code or log line left by the previous row cannot
            // satisfy this row's asserts.
            DPSDK.INSTANCE.setAuthCode(null);
            ShadowLog.clear();
            // runBlocking returns only once the task's run has finished, so the asserts below need
            // no looper polling.
            BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, continuation) -> new HomeAuthCodeTask(main).run(continuation));

            assertNull(failure[0], DPSDK.INSTANCE.getAuthCode());
            // Only the first log line under the tag is read, so the failure message must be the
            // first entry logged there after the clear.
            String logged = ShadowLog.getLogsForTag(main.logTag).get(0).msg;
            assertTrue(logged, logged.startsWith("MainActivity getAuthCode failed: ") && logged.contains(failure[1]));
        }
    }

    @Test
    public void cancelledCallerStopsAndNothingIsLogged() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).get();
        ShadowLog.clear();
        boolean[] callerWentOn = {false};
        // The scope is cancelled before run is called, and run is expected to throw
        // CancellationException out of runBlocking. So the flag stays false and, unlike the fault
        // cases, nothing is logged.
        assertThrows(CancellationException.class, () -> BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, continuation) -> {
            CoroutineScopeKt.cancel(scope, null);
            new HomeAuthCodeTask(main).run(continuation);
            callerWentOn[0] = true;
            return null;
        }));
        assertFalse(callerWentOn[0]);
        assertTrue(ShadowLog.getLogsForTag(main.logTag).isEmpty());
    }
}
