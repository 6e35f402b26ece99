/*
 * Pairs a header map with an EncryptedBody as one immutable value, compared and hashed by both
 * parts.
 */
package app.sso;

import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

public final class EncryptedRequest {
    public final EncryptedBody body;
    public final Map<String, String> headers;

    public EncryptedRequest(Map<String, String> headers, EncryptedBody body) {
        Intrinsics.checkNotNullParameter(headers, "headers");
        Intrinsics.checkNotNullParameter(body, "body");
        // The map is stored as passed, so any later change the caller makes to it shows through
        // this object and its hash.
        this.headers = headers;
        this.body = body;
    }



    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof EncryptedRequest)) {
            return false;
        }
        EncryptedRequest encryptedRequest = (EncryptedRequest) other;
        // Map equality compares entries, so two requests with equal headers match whatever order
        // the headers were inserted in.
        if (!Intrinsics.areEqual(this.headers, encryptedRequest.headers)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.body, encryptedRequest.body)) {
            return false;
        }
        return true;
    }


    @Override
    public final int hashCode() {
        // The headers hash times 31 plus the body hash; the constructor checks make both non-null.
        return this.body.hashCode() + (this.headers.hashCode() * 31);
    }


    @Override
    public final String toString() {
        return "EncryptedOpenAPIRequest(headers=" + this.headers + ", body=" + this.body + ")";
    }
}
