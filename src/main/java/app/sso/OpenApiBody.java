/*
 * Immutable request body that bundles fourteen values for an open API call: tenant and membership
 * codes, a redirect URL, a short-URL flag, a private key, language, channel, product code, a
 * passenger limit, page type, module, action type, third-party info and time zone. The constructor
 * rejects null for the eleven string fields. Equality, hashing and printing walk all fourteen
 * fields in declaration order.
 */
package app.sso;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class OpenApiBody {

    @NotNull
    public final String tenantCode;
    @NotNull
    public final String memberShipCode;
    @NotNull
    public final String redirectURL;
    /**
     * One of the three primitive fields; it gets no null check and is compared with != in equals.
     */
    public final boolean generateShortUrl;
    @NotNull
    public final String privateKey;
    @NotNull
    public final String language;
    @NotNull
    public final String channel;
    @NotNull
    public final String productCode;
    /**
     * No range check is applied, so zero or negative values are stored and compared as given.
     */
    public final int maxPassengerPerOrder;
    @NotNull
    public final String pageType;
    /**
     * Stored as given; equals and hashCode use the plain int value.
     */
    public final int module;
    @NotNull
    public final String actionType;
    @NotNull
    public final String thirdInfo;
    @NotNull
    public final String timeZone;

    public OpenApiBody(
            @NotNull String tenantCode,
            @NotNull String memberShipCode,
            @NotNull String redirectURL,
            boolean generateShortUrl,
            @NotNull String privateKey,
            @NotNull String language,
            @NotNull String channel,
            @NotNull String productCode,
            int maxPassengerPerOrder,
            @NotNull String pageType,
            int module,
            @NotNull String actionType,
            @NotNull String thirdInfo,
            @NotNull String timeZone
    ) {
        // The checks run in declaration order and each one throws at once, so when several
        // arguments are null the exception names the first null parameter in that order.
        Intrinsics.checkNotNullParameter(tenantCode, "tenantCode");
        Intrinsics.checkNotNullParameter(memberShipCode, "memberShipCode");
        Intrinsics.checkNotNullParameter(redirectURL, "redirectURL");
        Intrinsics.checkNotNullParameter(privateKey, "privateKey");
        Intrinsics.checkNotNullParameter(language, "language");
        Intrinsics.checkNotNullParameter(channel, "channel");
        Intrinsics.checkNotNullParameter(productCode, "productCode");
        Intrinsics.checkNotNullParameter(pageType, "pageType");
        Intrinsics.checkNotNullParameter(actionType, "actionType");
        Intrinsics.checkNotNullParameter(thirdInfo, "thirdInfo");
        Intrinsics.checkNotNullParameter(timeZone, "timeZone");
        this.tenantCode = tenantCode;
        this.memberShipCode = memberShipCode;
        this.redirectURL = redirectURL;
        this.generateShortUrl = generateShortUrl;
        this.privateKey = privateKey;
        this.language = language;
        this.channel = channel;
        this.productCode = productCode;
        this.maxPassengerPerOrder = maxPassengerPerOrder;
        this.pageType = pageType;
        this.module = module;
        this.actionType = actionType;
        this.thirdInfo = thirdInfo;
        this.timeZone = timeZone;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof OpenApiBody)) {
            return false;
        } else {
            OpenApiBody that = (OpenApiBody)other;
            if (!Intrinsics.areEqual(this.tenantCode, that.tenantCode)) {
                return false;
            } else if (!Intrinsics.areEqual(this.memberShipCode, that.memberShipCode)) {
                return false;
            } else if (!Intrinsics.areEqual(this.redirectURL, that.redirectURL)) {
                return false;
            } else if (this.generateShortUrl != that.generateShortUrl) {
                return false;
            } else if (!Intrinsics.areEqual(this.privateKey, that.privateKey)) {
                return false;
            } else if (!Intrinsics.areEqual(this.language, that.language)) {
                return false;
            } else if (!Intrinsics.areEqual(this.channel, that.channel)) {
                return false;
            } else if (!Intrinsics.areEqual(this.productCode, that.productCode)) {
                return false;
            } else if (this.maxPassengerPerOrder != that.maxPassengerPerOrder) {
                return false;
            } else if (!Intrinsics.areEqual(this.pageType, that.pageType)) {
                return false;
            } else if (this.module != that.module) {
                return false;
            } else if (!Intrinsics.areEqual(this.actionType, that.actionType)) {
                return false;
            } else if (!Intrinsics.areEqual(this.thirdInfo, that.thirdInfo)) {
                return false;
            } else {
                return Intrinsics.areEqual(this.timeZone, that.timeZone);
            }
        }
    }

    @Override
    public int hashCode() {
        int result = this.tenantCode.hashCode();
        result = (result * 31 + this.memberShipCode.hashCode()) * 31 + this.redirectURL.hashCode();
        // Boolean.hashCode gives 1231 for true and 1237 for false, so the flag changes the hash
        // even when all the strings match.
        result = result * 31 + Boolean.hashCode(this.generateShortUrl);
        result = (result * 31 + this.privateKey.hashCode()) * 31 + this.language.hashCode();
        result = (result * 31 + this.channel.hashCode()) * 31 + this.productCode.hashCode();
        // Integer.hashCode is the value itself, so a maxPassengerPerOrder of 4 adds 4 at this step
        // before the next multiply by 31.
        result = (result * 31 + Integer.hashCode(this.maxPassengerPerOrder)) * 31 + this.pageType.hashCode();
        result = (result * 31 + Integer.hashCode(this.module)) * 31 + this.actionType.hashCode();
        result = result * 31 + this.thirdInfo.hashCode();
        return result * 31 + this.timeZone.hashCode();
    }

    @Override
    @NotNull
    public String toString() {
        // The text form is labelled OpenAPIBody and prints every field, including privateKey, in
        // full.
        return "OpenAPIBody(tenantCode=" + this.tenantCode + ", memberShipCode=" + this.memberShipCode + ", redirectURL=" + this.redirectURL + ", generateShortUrl=" + this.generateShortUrl + ", privateKey=" + this.privateKey + ", language=" + this.language + ", channel=" + this.channel + ", productCode=" + this.productCode + ", maxPassengerPerOrder=" + this.maxPassengerPerOrder + ", pageType=" + this.pageType + ", module=" + this.module + ", actionType=" + this.actionType + ", thirdInfo=" + this.thirdInfo + ", timeZone=" + this.timeZone + ")";
    }
}
