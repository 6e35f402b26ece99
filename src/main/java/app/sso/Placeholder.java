/*
 * Holds one shared INSTANCE and an empty Companion, with no fields or behaviour of its own.
 */
package app.sso;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class Placeholder {
    public static final Companion Companion = new Companion(null);
    public static final Placeholder INSTANCE = new Placeholder();

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
        }
    }
}
