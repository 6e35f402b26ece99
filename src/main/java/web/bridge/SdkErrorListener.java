/*
 * Logs every error reported through the SDK's global error listener, with its error code and
 * message, under the WebMiniInitializer tag.
 */
package web.bridge;

import kotlin.jvm.internal.Intrinsics;

import android.util.Log;

import com.lantavo.spark.dpweb.entity.JsException;
import com.lantavo.spark.dpweb.web.DPSDK;

public final class SdkErrorListener implements DPSDK.GlobalErrorListener {
    @Override // com.lantavo.spark.dpweb.web.DPSDK.GlobalErrorListener
    public final void onError(JsException jsException) {
        Intrinsics.checkNotNullParameter(jsException, "jsException");
        // A null message appears as the text "null" through string concatenation.
        Log.e("WebMiniInitializer", "DPSDK error: " + jsException.getErrCode() + ", " + jsException.getMessage());
    }
}
