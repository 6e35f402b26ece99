/*
 * Handles custom events sent from the web page's JavaScript bridge for one activity. A location
 * permission request replaces any earlier permission fragment under a fixed tag, attaches a new
 * one synchronously and asks it for fine and coarse location. The outcome goes to a
 * LocationPermissionReply that wraps the page's callback. Any other customEvent goes to a
 * JsEventDispatcher built from the tag and the message, and messages with other actions are
 * dropped. invoke lets the handler be passed where a four-argument Kotlin function is expected.
 */
package web.bridge;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import kotlin.Unit;
import kotlin.jvm.functions.Function4;
import kotlin.jvm.internal.Intrinsics;

import com.lantavo.spark.dpweb.CallBackFunction;
import com.lantavo.spark.dpweb.entity.JsCustomEventMsgEntity;

import web.callbacks.JsEventDispatcher;
import web.callbacks.LocationPermissionReply;

public final class CustomEventHandler implements Function4<FragmentActivity, String, JsCustomEventMsgEntity, CallBackFunction, Unit> {
    /**
     * Passed to JsEventDispatcher for events other than the permission request.
     */
    public final String tag;

    public CustomEventHandler(String tag) {
        this.tag = tag;
    }

    @Override
    public final Unit invoke(FragmentActivity activity, String data, JsCustomEventMsgEntity jsCustomEventMsgEntity, CallBackFunction function) {
        handleEvent(activity, data, jsCustomEventMsgEntity, function);
        return Unit.INSTANCE;
    }

    /**
     * function is not null-checked, and it is used only to build the permission reply.
     */
    public final void handleEvent(FragmentActivity activity, String data, JsCustomEventMsgEntity jsCustomEventMsgEntity, CallBackFunction function) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullParameter(data, "data");
        Intrinsics.checkNotNullParameter(jsCustomEventMsgEntity, "jsCustomEventMsgEntity");
        // Both strings must match exactly; any other combination falls through to the dispatcher
        // path.
        if (Intrinsics.areEqual(jsCustomEventMsgEntity.getAction(), "customEvent") && Intrinsics.areEqual(jsCustomEventMsgEntity.getEventType(), "requestLocationPermission")) {
            LocationPermissionReply permissionReply = new LocationPermissionReply(4, function);
            FragmentManager supportFragmentManager = activity.getSupportFragmentManager();
            Intrinsics.checkNotNullExpressionValue(supportFragmentManager, "getSupportFragmentManager(...)");
            // The fixed tag allows at most one permission fragment. Removing a leftover fragment
            // first avoids two fragments under the same tag.
            Fragment staleFragment = supportFragmentManager.findFragmentByTag("dpweb_location_permission_fragment");
            if (staleFragment != null) {
                FragmentTransaction removeTransaction = supportFragmentManager.beginTransaction();
                removeTransaction.remove(staleFragment);
                // A transaction already added to the back stack cannot be committed immediately.
                // Commits synchronously so the removal finishes before the new fragment is added.
                removeTransaction.commitNowAllowingStateLoss();
            }
            CallbackRegistry.LocationPermissionFragment locationPermissionFragment = new CallbackRegistry.LocationPermissionFragment(permissionReply);
            FragmentTransaction addTransaction = supportFragmentManager.beginTransaction();
            addTransaction.add(locationPermissionFragment, "dpweb_location_permission_fragment");
            // Synchronous commit attaches the fragment before requestPermissions, which needs a
            // host. Allowing state loss keeps the commit from throwing after the activity's state
            // is saved.
            addTransaction.commitNowAllowingStateLoss();
            // Both permissions are requested together, so the reply gets true if either one is
            // granted.
            String[] locationPermissions = {"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"};
            if (locationPermissionFragment.getHost() == null) {
                throw new IllegalStateException("Fragment " + locationPermissionFragment + " not attached to Activity");
            }
            // Request through the manager's permission launcher when one is registered.
            // The queued entry lets the result be routed back by request code 43901.
            locationPermissionFragment.requestPermissions(locationPermissions, locationPermissionFragment.requestCode);
            // Returning here keeps the permission event from also reaching the dispatcher.
            return;
        }
        // The dispatcher is built before the action check, so it is created even for messages that
        // are then dropped.
        JsEventDispatcher jsEventDispatcher = new JsEventDispatcher(this.tag, jsCustomEventMsgEntity);
        if (!Intrinsics.areEqual(jsCustomEventMsgEntity.getAction(), "customEvent")) {
            return;
        }
        // The event type string selects what the dispatcher does.
        jsEventDispatcher.invoke(jsCustomEventMsgEntity.getEventType());
    }
}
