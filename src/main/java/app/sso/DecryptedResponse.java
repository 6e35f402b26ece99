/*
 * Immutable value holding a decoded response's code, msg, message and ShortUrlData payload.
 * Equality and hashing use all four fields, and toString gives a labelled string form.
 */
package app.sso;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class DecryptedResponse {
    public static final Companion Companion = new Companion(null);
    /**
     * The constructor has no null checks, so any of the four fields may be null; equals, hashCode
     * and toString all allow for that.
     */
    public final String code;
    public final ShortUrlData data;
    public final String message;
    public final String msg;

    public DecryptedResponse(String code, String msg, String message, ShortUrlData data) {
        this.code = code;
        this.msg = msg;
        this.message = message;
        this.data = data;
    }


    @Override
    public final boolean equals(Object other) {
        // Compares code, msg, message and data null-safely, so two instances with all four fields
        // null are equal.
        if (this == other) {
            return true;
        }
        if (!(other instanceof DecryptedResponse)) {
            return false;
        }
        DecryptedResponse decryptedResponse = (DecryptedResponse) other;
        if (!Intrinsics.areEqual(this.code, decryptedResponse.code)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.msg, decryptedResponse.msg)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.message, decryptedResponse.message)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.data, decryptedResponse.data)) {
            return false;
        }
        return true;
    }


    @Override
    public final int hashCode() {
        String code = this.code;
        // Example: code "a" (hash 97) with the other fields null gives ((97*31)*31)*31 = 2889727;
        // a null field counts as 0.
        int hash = (code == null ? 0 : code.hashCode()) * 31;
        String msg = this.msg;
        int msgHash = (hash + (msg == null ? 0 : msg.hashCode())) * 31;
        String message = this.message;
        int messageHash = (msgHash + (message == null ? 0 : message.hashCode())) * 31;
        ShortUrlData data = this.data;
        return messageHash + (data != null ? data.hashCode() : 0);
    }


    @Override
    public final String toString() {
        // The label reads DecryptedOpenAPIResponse, not the class name, so a search of the output
        // must use that text.
        return "DecryptedOpenAPIResponse(code=" + this.code + ", msg=" + this.msg + ", message=" + this.message + ", data=" + this.data + ")";
    }

    /**
     * Empty holder; its constructor ignores the marker, and it adds no members.
     */
    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
        }
    }
}
