/*
 * Exercises CustomEventHandler with a real activity. A location request is answered at once when
 * permission is already held, and otherwise after the runtime request is answered; other custom
 * events go to handlers registered in CallbackRegistry. The answers the handler writes back are
 * collected in order, and the main looper is idled after each call so posted work runs before the
 * checks.
 */
package web.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.lantavo.spark.dpweb.entity.JsCustomEventMsgEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** Page custom events: the location request asks and answers the page; other events are dispatched. */
@RunWith(RobolectricTestRunner.class)
public class CustomEventHandlerTest {
    private static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    /**
     * JUnit makes a new instance for each test, so each test gets its own activity, handler and
     * answer list.
     */
    private final FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    private final CustomEventHandler handler = new CustomEventHandler("local-flight");
    private final List<String> answers = new ArrayList<>();

    private void send(String action, String eventType) {
        handler.invoke(activity, "{}", new JsCustomEventMsgEntity("local-flight", action, eventType, null), answers::add);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void locationPermissionRequestAnswersThePageWithTheOutcome() {
        shadowOf(activity.getApplication()).grantPermissions(LOCATION);
        // Permission is already granted, so this first answer reports granted true.
        send("customEvent", "requestLocationPermission");

        shadowOf(activity.getApplication()).denyPermissions(LOCATION);
        send("customEvent", "requestLocationPermission");
        // With permission denied, the handler asks for both fine and coarse location in one
        // request.
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(List.of(LOCATION), List.of(asked.requestedPermissions));
        // The denied result is delivered by hand, as the user's answer would be, and it produces
        // the second answer.
        activity.onRequestPermissionsResult(asked.requestCode, LOCATION, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, answers.size());
        assertTrue(answers.get(0), answers.get(0).contains("\"granted\":true"));
        assertTrue(answers.get(1), answers.get(1).contains("\"granted\":false"));
    }

    @Test
    public void otherCustomEventsAreDispatchedToTheRegisteredHandlers() {
        AtomicInteger completed = new AtomicInteger();
        // handlers is static, so the test entry is removed in finally to keep it from reaching
        // other tests.
        CallbackRegistry.handlers.put("test", completed::incrementAndGet);
        try {
            send("customEvent", "share");
            send("somethingElse", "share");
        } finally {
            CallbackRegistry.handlers.remove("test");
        }
        // Only the customEvent action is dispatched; somethingElse with the same eventType reaches
        // no handler.
        assertEquals(1, completed.get());
    }

    @Test
    public void pendingLocationRequestSurvivesRecreation() {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        handler.invoke(controller.get(), "{}", new JsCustomEventMsgEntity("local-flight", "customEvent", "requestLocationPermission", null), answers::add);
        // The request is still pending when the activity is recreated, and the fragment under this
        // tag is what carries it across.
        controller.recreate();
        assertNotNull(controller.get().getSupportFragmentManager().findFragmentByTag("dpweb_location_permission_fragment"));
    }
}
