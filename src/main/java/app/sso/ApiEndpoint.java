/*
 * Immutable value holder for an endpoint setup: an app id, a landing path, default key-value
 * parameters and the keys of the landing-page parameters. Equality, hashing and text form cover
 * all four fields in that order. The map and list are stored as passed, so their own equals and
 * hashCode decide the result.
 */
package app.sso;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;
import java.util.Map;

public final class ApiEndpoint {
    /**
     * @param appId            AppId
     * @param landingPath      落地页路径
     * @param defaultParams    默认的 key=value 参数
     * @param landingParamKeys 落地页参数的 key
     */
    public ApiEndpoint(@NotNull String appId,
                       @NotNull String landingPath,
                       @NotNull Map<String, String> defaultParams, @NotNull List<String> landingParamKeys) {
        // Each argument is checked before any field is set, so a null throws at once and every
        // field is non-null afterwards; hashCode relies on this when it calls hashCode on each
        // field without a null check.
        Intrinsics.checkNotNullParameter(appId, "appId");
        Intrinsics.checkNotNullParameter(landingPath, "landingPath");
        Intrinsics.checkNotNullParameter(defaultParams, "defaultParams");
        Intrinsics.checkNotNullParameter(landingParamKeys, "landingParamKeys");
        this.appId = appId;
        this.landingPath = landingPath;
        this.defaultParams = defaultParams;
        this.landingParamKeys = landingParamKeys;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof ApiEndpoint)) {
            return false;
        } else {
            ApiEndpoint that = (ApiEndpoint) other;
            if (!Intrinsics.areEqual(this.appId, that.appId)) {
                return false;
            } else if (!Intrinsics.areEqual(this.landingPath, that.landingPath)) {
                return false;
            } else if (!Intrinsics.areEqual(this.defaultParams, that.defaultParams)) {
                return false;
            } else {
                return Intrinsics.areEqual(this.landingParamKeys, that.landingParamKeys);
            }
        }
    }

    @Override
    public int hashCode() {
        int result = this.appId.hashCode();
        // A fold with factor 31 in field order, so swapping the appId and landingPath values
        // generally gives a different hash.
        result = (result * 31 + this.landingPath.hashCode()) * 31 + this.defaultParams.hashCode();
        return result * 31 + this.landingParamKeys.hashCode();
    }

    @Override
    @NotNull
    public String toString() {
        // The text form is labelled ScenarioConfig, not with the class name, so logs show that
        // prefix.
        return "ScenarioConfig(appId=" + this.appId + ", landingPath=" + this.landingPath + ", defaultParams=" + this.defaultParams + ", landingParamKeys=" + this.landingParamKeys + ")";
    }

    @NotNull
    public final String appId;
    @NotNull
    public final String landingPath;
    @NotNull
    public final Map<String, String> defaultParams;
    @NotNull
    public final List<String> landingParamKeys;
}
