package web.callbacks;

import com.lantavo.spark.dpweb.CallBackFunction;
import com.lantavo.spark.dpweb.CallBackKtxKt;

import java.util.Collections;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Answers the page that asked for location permission: a success reply whose data is
 * {"granted": true|false}. Kind 4 is the only kind; without a page callback nothing is sent.
 */
public final class LocationPermissionReply implements Function1<Boolean, Unit> {
    public final int kind;
    public final CallBackFunction function;

    public LocationPermissionReply(int kind, CallBackFunction function) {
        this.kind = kind;
        this.function = function;
    }

    @Override
    public final Unit invoke(Boolean granted) {
        if (this.function != null) {
            // The data map holds the single key granted. The page gets a success reply whether the
            // permission was granted or denied.
            CallBackKtxKt.onSuccess(this.function, Collections.singletonMap("granted", granted));
        }
        return Unit.INSTANCE;
    }
}
