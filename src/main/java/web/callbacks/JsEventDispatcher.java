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

    public JsEventDispatcher(int i) {
        this.kind = i;
    }

    /**
     * Both arguments are ignored. Kind 5 selects the default branch.
     */
    public JsEventDispatcher(String s, JsCustomEventMsgEntity entity) {
        this.kind = 5;
    }

    @Override
    public final Object invoke(Object obj) {
        Unit unit = Unit.INSTANCE;
        boolean z = true;
        // Kind 1 returns its input, 2 trims, 3 tests for non-empty text, and 4 tests the trimmed
        // text. Any other kind completes all handlers.
        switch (this.kind) {
            case 0:
                DPSDK.INSTANCE.saveVersionsAndPrefetch((Map) obj);
                return unit;
            case 1:
                return obj;
            case 2:
                String it2 = (String) obj;
                Intrinsics.checkNotNullParameter(it2, "it");
                return StringsKt.trim(it2).toString();
            case 3:
                String str = (String) obj;
                Intrinsics.checkNotNullParameter(str, "it");
                if (str.length() <= 0) {
                    z = false;
                }

                return Boolean.valueOf(z);
            case 4:
                String it = (String) obj;
                Intrinsics.checkNotNullParameter(it, "it");
                return Boolean.valueOf(StringsKt.startsWith(StringsKt.trim(it).toString(), "-----", false));
            default:
                String event = (String) obj;
                // A throw from any handler ends the loop, so later handlers are not completed. The
                // exception is not rethrown.
                try {
                    for (Map.Entry<Object, CallbackRegistry.Completion> entry : CallbackRegistry.handlers.entrySet()) {
                        entry.getValue().onComplete();
                    }
                } catch (Throwable th) {
                    ResultKt.createFailure(th);
                }
                return unit;
        }

    }
}
