/*
 * Immutable settings for the single sign-on flow: service base URLs and a path, tenant and
 * membership codes, two key texts, product codes, language, channel, module and a redirect URL.
 * The constructor requires all 13 strings to be non-null, so equals, hashCode and toString read
 * them without null checks. These three methods walk the fields in constructor order, which
 * differs from the alphabetical order of the field declarations. Companion.getPropertyOrNull reads
 * a system property, trimmed, and gives null when it is missing or blank.
 */
package app.sso;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import strings.ApiStrings;
import kotlin.text.StringsKt;

public final class SsoConfig {
    public static final Companion Companion = new Companion(null);
    /**
     * Fields are declared alphabetically, while the constructor, equals, hashCode and toString use
     * another order, so go by parameter names, not by position in this list.
     */
    public final String channel;
    public final String customerPrivateKey;
    public final String language;
    public final String loginProductCode;
    public final String memberShipCode;
    public final String module;
    public final String openapiBaseURL;
    public final String redirectURL;
    public final String saasPublicKey;
    public final String tenantCode;
    public final String verifyPurchaseProCode;
    public final String visitorLoginBaseURL;
    public final String visitorLoginPath;

    /**
     * All thirteen positional parameters are Strings, so the compiler cannot catch two swapped
     * arguments; match each argument to its parameter name.
     */
    public SsoConfig(String openapiBaseURL, String tenantCode, String memberShipCode, String saasPublicKey, String customerPrivateKey, String visitorLoginBaseURL, String visitorLoginPath, String loginProductCode, String verifyPurchaseProCode, String language, String channel, String module, String redirectURL) {
        // Each check fails fast on the first null argument in parameter order, before any field is
        // set.
        Intrinsics.checkNotNullParameter(openapiBaseURL, "openapiBaseURL");
        Intrinsics.checkNotNullParameter(tenantCode, "tenantCode");
        Intrinsics.checkNotNullParameter(memberShipCode, "memberShipCode");
        Intrinsics.checkNotNullParameter(saasPublicKey, "saasPublicKey");
        Intrinsics.checkNotNullParameter(customerPrivateKey, "customerPrivateKey");
        Intrinsics.checkNotNullParameter(visitorLoginBaseURL, "visitorLoginBaseURL");
        Intrinsics.checkNotNullParameter(visitorLoginPath, "visitorLoginPath");
        Intrinsics.checkNotNullParameter(loginProductCode, "loginProductCode");
        Intrinsics.checkNotNullParameter(verifyPurchaseProCode, "verifyPurchaseProCode");
        Intrinsics.checkNotNullParameter(language, "language");
        Intrinsics.checkNotNullParameter(channel, "channel");
        Intrinsics.checkNotNullParameter(module, "module");
        Intrinsics.checkNotNullParameter(redirectURL, "redirectURL");
        this.openapiBaseURL = openapiBaseURL;
        this.tenantCode = tenantCode;
        this.memberShipCode = memberShipCode;
        this.saasPublicKey = saasPublicKey;
        this.customerPrivateKey = customerPrivateKey;
        this.visitorLoginBaseURL = visitorLoginBaseURL;
        this.visitorLoginPath = visitorLoginPath;
        this.loginProductCode = loginProductCode;
        this.verifyPurchaseProCode = verifyPurchaseProCode;
        this.language = language;
        this.channel = channel;
        this.module = module;
        this.redirectURL = redirectURL;
    }

    

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof SsoConfig)) {
            return false;
        }
        SsoConfig ssoConfig = (SsoConfig) other;
        // Compares all 13 fields in constructor order; a field added here must also go into
        // hashCode.
        if (!Intrinsics.areEqual(this.openapiBaseURL, ssoConfig.openapiBaseURL)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.tenantCode, ssoConfig.tenantCode)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.memberShipCode, ssoConfig.memberShipCode)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.saasPublicKey, ssoConfig.saasPublicKey)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.customerPrivateKey, ssoConfig.customerPrivateKey)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.visitorLoginBaseURL, ssoConfig.visitorLoginBaseURL)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.visitorLoginPath, ssoConfig.visitorLoginPath)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.loginProductCode, ssoConfig.loginProductCode)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.verifyPurchaseProCode, ssoConfig.verifyPurchaseProCode)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.language, ssoConfig.language)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.channel, ssoConfig.channel)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.module, ssoConfig.module)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.redirectURL, ssoConfig.redirectURL)) {
            return false;
        }
        return true;
    }


    @Override
    public final int hashCode() {
        // The hash starts from openapiBaseURL times 31 and folds in the other fields in
        // constructor order through ApiStrings.hashField with multiplier 31.
        int hash = this.openapiBaseURL.hashCode() * 31;
        // memberHash adds tenantCode, then memberShipCode; keysHash below adds the two key texts.
        int memberHash = ApiStrings.hashField(this.memberShipCode, ApiStrings.hashField(this.tenantCode, hash, 31), 31);
        int keysHash = ApiStrings.hashField(this.customerPrivateKey, ApiStrings.hashField(this.saasPublicKey, memberHash, 31), 31);
        // loginHash adds the visitor login base URL and path, then both product codes.
        int loginHash = ApiStrings.hashField(this.verifyPurchaseProCode, ApiStrings.hashField(this.loginProductCode, ApiStrings.hashField(this.visitorLoginPath, ApiStrings.hashField(this.visitorLoginBaseURL, keysHash, 31), 31), 31), 31);
        // language, channel and module are folded in last, and redirectURL's hash is added with no
        // multiplier to close the chain.
        return this.redirectURL.hashCode() + ApiStrings.hashField(this.module, ApiStrings.hashField(this.channel, ApiStrings.hashField(this.language, loginHash, 31), 31), 31);
    }


    @Override
    public final String toString() {
        // The arguments to these ApiStrings calls alternate between labels and values, and each
        // call ends with the label of the field whose value opens the next call. The label reads
        // DemoLantaVoSSOConfig rather than the class name.
        StringBuilder builder = ApiStrings.startBuilder("DemoLantaVoSSOConfig(openapiBaseURL=", this.openapiBaseURL, ", tenantCode=", this.tenantCode, ", memberShipCode=");
        ApiStrings.appendFields(builder, this.memberShipCode, ", saasPublicKey=", this.saasPublicKey, ", customerPrivateKey=");
        ApiStrings.appendFields(builder, this.customerPrivateKey, ", visitorLoginBaseURL=", this.visitorLoginBaseURL, ", visitorLoginPath=");
        ApiStrings.appendFields(builder, this.visitorLoginPath, ", loginProductCode=", this.loginProductCode, ", verifyPurchaseProCode=");
        ApiStrings.appendFields(builder, this.verifyPurchaseProCode, ", language=", this.language, ", channel=");
        ApiStrings.appendFields(builder, this.channel, ", module=", this.module, ", redirectURL=");
        // Appends redirectURL and the closing parenthesis and returns the finished string.
        return ApiStrings.appendLastAndBuild(builder, this.redirectURL, ")");
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
        }

        // Reads a system property, trimmed; a missing or blank value gives null
        public static String getPropertyOrNull(String key) {
            // Example: "  abc " gives "abc", while a missing property or one of only spaces gives
            // null, so callers never get blank text.
            String property = System.getProperty(key);
            String value;
            if (property != null) {
                value = StringsKt.trim(property).toString();
            } else {
                value = null;
            }
            // A missing property becomes an empty string here, so the single blank test below
            // covers both cases.
            if (value == null) {
                value = "";
            }
            if (!StringsKt.isBlank(value)) {
                return value;
            }
            return null;
        }
    }
}
