/*
 * Logs the result of the SDK's configuration initialization under the WebMiniInitializer tag.
 * Failures are written with their error code and message, and success is written as a fixed line.
 */
package web.bridge;

import kotlin.jvm.internal.Intrinsics;

import android.util.Log;

import com.lantavo.spark.dpweb.entity.JsException;
import com.lantavo.spark.dpweb.web.DPSDK;

public final class SdkInitLogger implements DPSDK.InitConfigListener {
    @Override // com.lantavo.spark.dpweb.web.DPSDK.InitConfigListener
    public final void onFailed(JsException jsException) {
        Intrinsics.checkNotNullParameter(jsException, "jsException");
        Log.e("WebMiniInitializer", "DPSDK init failed: " + jsException.getErrCode() + ", " + jsException.getMessage());
    }

    @Override // com.lantavo.spark.dpweb.web.DPSDK.InitConfigListener
    public final void onSuccess() {
        // Success is also logged with Log.e, so it appears at error priority next to the failure
        // lines.
        Log.e("WebMiniInitializer", "DPSDK init success: config loaded");
    }
}
