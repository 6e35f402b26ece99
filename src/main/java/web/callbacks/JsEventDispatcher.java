/*
 * A Kotlin Function1 whose kind selects one small map or string step. The steps are: saving a
 * version map to the SDK, returning the value unchanged, trimming, a non-empty test, a test for
 * lines starting with five dashes, and, for any other kind such as 5, completing every handler in
 * CallbackRegistry. The two-argument constructor always produces kind 5.
 */
package web.callbacks;

import web.bridge.CallbackRegistry;

import com.lantavo.spark.dpweb.entity.JsCustomEventMsgEntity;
import com.lantavo.spark.dpweb.web.DPSDK;

import java.util.Map;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class JsEventDispatcher implements Function1 {
    public final int kind;

    public JsEventDispatcher(int kind) {
        this.kind = kind;
    }

    public JsEventDispatcher(String tag, JsCustomEventMsgEntity entity) {
        this.kind = 5;
    }

    @Override
    public final Object invoke(Object value) {
        Unit unit = Unit.INSTANCE;
        boolean nonEmpty = true;
        switch (this.kind) {
            case 0:
                DPSDK.INSTANCE.saveVersionsAndPrefetch((Map) value);
                return unit;
            case 1:
                return value;
            case 2:
                String untrimmed = (String) value;
                Intrinsics.checkNotNullParameter(untrimmed, "it");
                return StringsKt.trim(untrimmed).toString();
            case 3:
                String checked = (String) value;
                Intrinsics.checkNotNullParameter(checked, "it");
                // Only the length counts, so "" gives false and a single space gives true.
                if (checked.length() <= 0) {
                    nonEmpty = false;
                }

                return Boolean.valueOf(nonEmpty);
            case 4:
                String line = (String) value;
                Intrinsics.checkNotNullParameter(line, "it");
                // Surrounding whitespace is trimmed before a case-sensitive prefix check, so "
                // -----X" gives true.
                return Boolean.valueOf(StringsKt.startsWith(StringsKt.trim(line).toString(), "-----", false));
            default:
                String event = (String) value;
                try {
                    // Each registered handler's onComplete runs in map iteration order. The first
                    // Throwable ends the loop and is wrapped by createFailure, whose result is
                    // discarded, so the call still returns Unit.
                    for (Map.Entry<Object, CallbackRegistry.Completion> entry : CallbackRegistry.handlers.entrySet()) {
                        entry.getValue().onComplete();
                    }
                } catch (Throwable error) {
                    ResultKt.createFailure(error);
                }
                return unit;
        }

    }
}
