package com.lantavo.en.sparkapp;

import android.app.Application;

import com.lantavo.spark.dpweb.web.DPSDK;
import com.lantavo.spark.dpweb.web.DPSDKConfig;

import web.bridge.SdkErrorListener;
import web.bridge.SdkInitLogger;

/**
 * Starts the mini-app SDK: init first (context, storage), then the listeners, then the config,
 * whose first update reports to them. The settings dpsdk.clientId and dpsdk.env give the client id
 * and environment; without them the builder's defaults stay.
 */
public final class SparkApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        DPSDK.INSTANCE.init(this);
        // Both listeners are registered before setDPSdkConfig. Moving them after it would miss the
        // first update's report.
        DPSDK.INSTANCE.setGlobalErrorListener(new SdkErrorListener());
        DPSDK.INSTANCE.setInitConfigListener(new SdkInitLogger());
        DPSDKConfig.Builder builder = new DPSDKConfig.Builder();
        // The builder's current field is read as the fallback, so an unset property keeps its
        // default.
        builder.setClientId(System.getProperty("dpsdk.clientId", builder.clientId));
        builder.setEnv(System.getProperty("dpsdk.env", builder.env));
        DPSDK.INSTANCE.setDPSdkConfig(builder.build());
    }
}
