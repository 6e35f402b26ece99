package web.bridge;

import kotlin.jvm.internal.Intrinsics;

import com.lantavo.spark.dpweb.entity.JsException;
import com.lantavo.spark.dpweb.web.DPSDK;

public final class SdkErrorListener implements DPSDK.GlobalErrorListener {
    @Override // com.lantavo.spark.dpweb.web.DPSDK.GlobalErrorListener
    public final void onError(JsException jsException) {
        Intrinsics.checkNotNullParameter(jsException, "jsException");
    }
}
