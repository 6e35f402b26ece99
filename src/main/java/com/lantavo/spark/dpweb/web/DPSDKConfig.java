/*
 * Holds SDK-wide settings produced by a fluent Builder whose public fields carry the defaults:
 * environment, handler names, language, log and debug flags, and theme color resource. Every value
 * except the language is fixed at build time; setLanguage changes the built config in place and
 * returns the same instance for chaining. The setters pass their string arguments to Kotlin's
 * Intrinsics null check, which throws on null, so a Java caller that passes null fails at the
 * setter.
 */
package com.lantavo.spark.dpweb.web;

import kotlin.jvm.internal.Intrinsics;

import com.lantavo.spark.dpweb.R;

public final class DPSDKConfig {

    private final String clientId;
    private final boolean isLog;
    private final String lifecycleHandlerName;
    private final String handlerName;
    /**
     * Not final, because setLanguage can change it after build.
     */
    private String language;
    private final boolean debug;
    private final String env;
    /**
     * Holds a color resource id as given to the Builder; it is never resolved to a color value
     * here.
     */
    private final int themeColor;

    /**
     * Private, so instances come only from Builder.build.
     */
    private DPSDKConfig(String clientId, boolean isLog, String lifecycleHandlerName, String handlerName, String language, boolean isDebug, String env, int themeColor) {
        this.clientId = clientId;
        this.isLog = isLog;
        this.lifecycleHandlerName = lifecycleHandlerName;
        this.handlerName = handlerName;
        this.language = language;
        this.debug = isDebug;
        this.env = env;
        this.themeColor = themeColor;
    }

    /**
     * Mutates this instance rather than copying it, so every holder of the config sees the new
     * language.
     */
    public final DPSDKConfig setLanguage(String language) {
        Intrinsics.checkNotNullParameter(language, "language");
        this.language = language;
        return this;
    }

    public final String getClientId() {
        return this.clientId;
    }

    public final String getEnv() {
        return this.env;
    }

    public final String getHandlerName() {
        return this.handlerName;
    }

    public final boolean getIsDebug() {
        return this.debug;
    }

    public final boolean getIsLog() {
        return this.isLog;
    }

    public final String getLanguage() {
        return this.language;
    }

    public final int getThemeColor() {
        return this.themeColor;
    }

    /**
     * The fields are public, so callers can assign them directly and skip the null checks that the
     * setters perform.
     */
    public static final class Builder {
        public boolean debug;
        public String clientId = "";
        public boolean isLog = true;
        public String lifecycleHandlerName = "dpMiniAppLifecycle";
        public String handlerName = "dpMiniAppJsbHandler";
        public String language = "en_US";
        public String env = "pro";
        // default theme color resource id
        public Integer themeColor = R.color.colorPrimary;

        /**
         * Copies the Builder's current values, so later changes to the Builder do not reach a
         * config that was already built.
         */
        public final DPSDKConfig build() {
            String lifecycleHandlerName = this.lifecycleHandlerName;
            String handlerName = this.handlerName;
            boolean isLog = this.isLog;
            String clientId = this.clientId;
            String language = this.language;
            boolean debug = this.debug;
            String env = this.env;
            Integer themeColor = this.themeColor;
            // A null themeColor is possible because setThemeColor takes an Integer; in that case
            // build falls back to the default color resource.
            return new DPSDKConfig(clientId, isLog, lifecycleHandlerName, handlerName, language, debug, env, themeColor == null ? R.color.colorPrimary : themeColor.intValue());
        }

        public final Builder setClientId(String clientId) {
            Intrinsics.checkNotNullParameter(clientId, "clientId");
            this.clientId = clientId;
            return this;
        }

        public final Builder setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public final Builder setEnv(String env) {
            Intrinsics.checkNotNullParameter(env, "env");
            // An empty env is ignored and the previous value stays, so setEnv("") leaves "pro".
            // The other string setters accept empty strings.
            if (env.length() > 0) {
                this.env = env;
            }
            return this;
        }

        public final Builder setHandlerName(String handlerName) {
            Intrinsics.checkNotNullParameter(handlerName, "handlerName");
            this.handlerName = handlerName;
            return this;
        }

        public final Builder setIsLog(boolean isLog) {
            this.isLog = isLog;
            return this;
        }

        public final Builder setLanguage(String language) {
            Intrinsics.checkNotNullParameter(language, "language");
            this.language = language;
            return this;
        }

        public final Builder setLifecycleHandlerName(String name) {
            Intrinsics.checkNotNullParameter(name, "name");
            this.lifecycleHandlerName = name;
            return this;
        }

        /**
         * Accepts null, in which case build uses the default color resource.
         */
        public final Builder setThemeColor(Integer colorRes) {
            this.themeColor = colorRes;
            return this;
        }
    }
}
