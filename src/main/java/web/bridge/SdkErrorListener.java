package web.bridge;

import T1.j_2;

import com.lantavo.spark.dpweb.entity.JsException;
import com.lantavo.spark.dpweb.web.DPSDK;

public final class SdkErrorListener implements DPSDK.GlobalErrorListener {
    @Override // com.lantavo.spark.dpweb.web.DPSDK.GlobalErrorListener
    public final void onError(JsException jsException) {
        j_2.e(jsException, "jsException");
    }
}
