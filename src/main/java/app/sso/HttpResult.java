/*
 * Immutable pair of an HTTP status code and the response body text, with equality, hashing and
 * printing over both fields.
 */
package app.sso;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class HttpResult {

    public final int statusCode;
    @NotNull
    public final String body;

    public HttpResult(int statusCode, @NotNull String body) {
        // Only the body is null-checked, since the status code is a primitive int.
        Intrinsics.checkNotNullParameter(body, "body");
        this.statusCode = statusCode;
        this.body = body;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof HttpResult)) {
            return false;
        } else {
            HttpResult that = (HttpResult)other;
            if (this.statusCode != that.statusCode) {
                return false;
            } else {
                return Intrinsics.areEqual(this.body, that.body);
            }
        }
    }

    @Override
    public int hashCode() {
        // Integer.hashCode returns the int itself, so status 200 with body hash h gives 200 * 31 +
        // h, in int arithmetic that wraps on overflow.
        return Integer.hashCode(this.statusCode) * 31 + this.body.hashCode();
    }

    @Override
    @NotNull
    public String toString() {
        // The text form is labelled HttpResponse, not with the class name.
        return "HttpResponse(statusCode=" + this.statusCode + ", body=" + this.body + ")";
    }
}
