package web.bridge;

import S1.r_2;

import T1.j_2;

import com.lantavo.spark.dpweb.CallBackFunction;
import com.lantavo.spark.dpweb.entity.JsCustomEventMsgEntity;

import callbacks.ParamTransform;
import events.JsEventDispatcher;
import e0.a_2;
import e0.k_2;
import e0.n_2;
import e0.w_2;

public final class CustomEventHandler implements r_2 {
    public final String tag;

    public CustomEventHandler(String tag) {
        this.tag = tag;
    }

    @Override
    public final void f(n_2 activity, String data, JsCustomEventMsgEntity jsCustomEventMsgEntity, CallBackFunction function) {
        j_2.e(activity, "activity");
        j_2.e(data, "data");
        j_2.e(jsCustomEventMsgEntity, "jsCustomEventMsgEntity");
        // Location permission is handled natively here instead of being forwarded to the
        // dispatcher.
        if (j_2.a(jsCustomEventMsgEntity.getAction(), "customEvent") && j_2.a(jsCustomEventMsgEntity.getEventType(), "requestLocationPermission")) {
            ParamTransform paramTransform = new ParamTransform(4, function);
            w_2 supportFragmentManager = activity.w();
            j_2.d(supportFragmentManager, "getSupportFragmentManager(...)");
            // Any fragment left from an earlier request is removed first, so only one holds the
            // tag.
            k_2 findFragmentByTag = supportFragmentManager.B("dpweb_location_permission_fragment");
            if (findFragmentByTag != null) {
                a_2 fragmentTransaction = new a_2(supportFragmentManager);
                fragmentTransaction.g(findFragmentByTag);
                // A transaction already added to the back stack cannot be committed immediately.
                if (fragmentTransaction.g) {
                    throw new IllegalStateException("This transaction is already being added to the back stack");
                }
                // Commits synchronously so the removal finishes before the new fragment is added.
                fragmentTransaction.p.y(fragmentTransaction, true);
            }
            CallbackRegistry.LocationPermissionFragment locationPermissionFragment = new CallbackRegistry.LocationPermissionFragment(paramTransform);
            a_2 fragmentTransaction2 = new a_2(supportFragmentManager);
            fragmentTransaction2.c(0, locationPermissionFragment, "dpweb_location_permission_fragment", 1);
            if (fragmentTransaction2.g) {
                throw new IllegalStateException("This transaction is already being added to the back stack");
            }
            // Synchronous commit attaches the fragment now, which the attached check below needs.
            fragmentTransaction2.p.y(fragmentTransaction2, true);
            String[] strArr = {"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"};
            // Requesting permissions needs a host; an unattached fragment throws here.
            if (locationPermissionFragment.s == null) {
                throw new IllegalStateException("Fragment " + locationPermissionFragment + " not attached to Activity");
            }
            w_2 parentFragmentManager = locationPermissionFragment.s();
            // Request through the manager's permission launcher when one is registered.
            if (parentFragmentManager.B != null) {
                // The queued entry lets the result be routed back by request code 43901.
                w_2.k_2 pendingRequest = new w_2.k_2(locationPermissionFragment.e, locationPermissionFragment.requestCode);
                parentFragmentManager.C.addLast(pendingRequest);
                parentFragmentManager.B.a(strArr);
                return;
            }
            // With no launcher registered no request is made and the callback never fires.
            return;
        }
        // The dispatcher is built before the action check, so it exists even when unused.
        JsEventDispatcher jsEventDispatcher = new JsEventDispatcher(this.tag, jsCustomEventMsgEntity);
        if (!j_2.a(jsCustomEventMsgEntity.getAction(), "customEvent")) {
            return;
        }
        jsEventDispatcher.e(jsCustomEventMsgEntity.getEventType());
    }
}
