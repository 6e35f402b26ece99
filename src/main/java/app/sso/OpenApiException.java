/*
 * Checked exception base for this package. CodedException raises it from a code and a message;
 * both must be non-null, and the message becomes the exception's message.
 */
package app.sso;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public abstract class OpenApiException extends Exception {
    public static final class CodedException extends OpenApiException {
        public CodedException(String code, String message) {
            super(message, null);
            Intrinsics.checkNotNullParameter(code, "code");
            Intrinsics.checkNotNullParameter(message, "message");
        }
    }

    /**
     * The marker argument is ignored; callers pass null.
     */
    public OpenApiException(String message, DefaultConstructorMarker marker) {
        super(message);
    }
}
