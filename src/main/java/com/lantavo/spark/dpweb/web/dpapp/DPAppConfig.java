/*
 * Per-app configuration built by a Builder: extra URL parameters collected by key, and a theme
 * color resource. When no color was set, build reads the SDK-wide theme color from the config held
 * by DPSDK.INSTANCE at that moment.
 */
package com.lantavo.spark.dpweb.web.dpapp;

import kotlin.jvm.internal.Intrinsics;

import com.lantavo.spark.dpweb.web.DPSDK;

import java.util.HashMap;
import java.util.Map;

public final class DPAppConfig {

    /**
     * Null when the Builder never received a parameter. Otherwise it is the Builder's own map, so
     * later Builder calls still change it.
     */
    private final Map<String, String> extraUrlParams;
    private final int themeColor;

    private DPAppConfig(Map<String, String> extraUrlParams, int themeColor) {
        this.extraUrlParams = extraUrlParams;
        this.themeColor = themeColor;
    }

    public final Map<String, String> getExtraUrlParams() {
        return this.extraUrlParams;
    }

    public final int getThemeColor() {
        return this.themeColor;
    }

    public static final class Builder {
        private HashMap<String, String> extraUrlParams;
        private Integer themeColor;

        /**
         * Adding a key again replaces its earlier value.
         */
        public final Builder addUrlParam(String key, String value) {
            Intrinsics.checkNotNullParameter(key, "key");
            Intrinsics.checkNotNullParameter(value, "value");
            if (this.extraUrlParams == null) {
                this.extraUrlParams = new HashMap<>();
            }
            HashMap<String, String> urlParams = this.extraUrlParams;
            if (urlParams != null) {
                urlParams.put(key, value);
            }
            return this;
        }

        public final DPAppConfig build() {
            Integer colorRes = this.themeColor;
            return new DPAppConfig(this.extraUrlParams, colorRes == null ? DPSDK.INSTANCE.getDPSdkConfig().getThemeColor() : colorRes.intValue());
        }

        /**
         * Merges params into any parameters already added; where a key appears in both, the value
         * from params wins.
         */
        public final Builder setExtraUrlParams(Map<String, String> params) {
            Intrinsics.checkNotNullParameter(params, "params");
            if (this.extraUrlParams == null) {
                this.extraUrlParams = new HashMap<>();
            }
            HashMap<String, String> urlParams = this.extraUrlParams;
            if (urlParams != null) {
                urlParams.putAll(params);
            }
            return this;
        }

        public final Builder setThemeColor(Integer colorRes) {
            this.themeColor = colorRes;
            return this;
        }
    }
}
