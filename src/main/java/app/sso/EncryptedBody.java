/*
 * Immutable value carrying the six string fields of an encrypted request body: operationCode,
 * requestId, version, encryptKey, iv and body. The constructor rejects null for each one, so the
 * later methods read the fields without null checks. equals, hashCode and toString all cover the
 * same six fields in constructor order.
 */
package app.sso;

import kotlin.jvm.internal.Intrinsics;
import strings.ApiStrings;

public final class EncryptedBody {
    public final String body;
    public final String encryptKey;
    public final String iv;
    public final String operationCode;
    public final String requestId;
    public final String version;

    public EncryptedBody(String operationCode, String requestId, String version, String encryptKey, String iv, String body) {
        // Each check fails fast and names its parameter; if several arguments are null, the first
        // in this order is the one reported.
        Intrinsics.checkNotNullParameter(operationCode, "operationCode");
        Intrinsics.checkNotNullParameter(requestId, "requestId");
        Intrinsics.checkNotNullParameter(version, "version");
        Intrinsics.checkNotNullParameter(encryptKey, "encryptKey");
        Intrinsics.checkNotNullParameter(iv, "iv");
        Intrinsics.checkNotNullParameter(body, "body");
        this.operationCode = operationCode;
        this.requestId = requestId;
        this.version = version;
        this.encryptKey = encryptKey;
        this.iv = iv;
        this.body = body;
    }



    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof EncryptedBody)) {
            return false;
        }
        EncryptedBody encryptedBody = (EncryptedBody) other;
        // A field added to the class must be compared here and folded into hashCode too, or equal
        // objects could end up with different hashes.
        if (!Intrinsics.areEqual(this.operationCode, encryptedBody.operationCode)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.requestId, encryptedBody.requestId)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.version, encryptedBody.version)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.encryptKey, encryptedBody.encryptKey)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.iv, encryptedBody.iv)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.body, encryptedBody.body)) {
            return false;
        }
        return true;
    }


    @Override
    public final int hashCode() {
        // Starts from operationCode's hash times 31, then ApiStrings.hashField folds in requestId,
        // version, encryptKey and iv in turn with multiplier 31. body's hash is added last with no
        // multiplier.
        return this.body.hashCode() + ApiStrings.hashField(this.iv, ApiStrings.hashField(this.encryptKey, ApiStrings.hashField(this.version, ApiStrings.hashField(this.requestId, this.operationCode.hashCode() * 31, 31), 31), 31), 31);
    }


    @Override
    public final String toString() {
        // The label reads EncryptedOpenAPIBody rather than the class name, and each field's value
        // is appended after its name.
        StringBuilder sb = new StringBuilder("EncryptedOpenAPIBody(operationCode=");
        sb.append(this.operationCode);
        sb.append(", requestId=");
        sb.append(this.requestId);
        sb.append(", version=");
        sb.append(this.version);
        sb.append(", encryptKey=");
        sb.append(this.encryptKey);
        sb.append(", iv=");
        sb.append(this.iv);
        sb.append(", body=");
        sb.append(this.body);
        sb.append(")");
        return sb.toString();
    }
}
