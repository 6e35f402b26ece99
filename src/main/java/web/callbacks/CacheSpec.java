/*
 * A Kotlin Function0 whose kind picks the call. Kind 0 updates the SDK config and passes a kind 1
 * instance plus an error reporter; kind 1 requests the app list with a handler that saves versions
 * and prefetches; any other kind returns a new SSO client instead of Unit.
 */
package web.callbacks;

import com.lantavo.spark.dpweb.web.DPSDK;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import app.sso.LantaVoSsoClient;

public final class CacheSpec implements Function0 {
    public final int kind;

    public CacheSpec(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                DPSDK.INSTANCE.updateConfig(new CacheSpec(1), new DpsdkBiAction(0));
                return Unit.INSTANCE;
            case 1:
                DPSDK.INSTANCE.getDPApps(new JsEventDispatcher(0), null);
                return Unit.INSTANCE;
            default:
                return new LantaVoSsoClient();
        }
    }
}
