package web.bridge;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class StartupHolder {
    // Creates the nested instance when the class is loaded.
    static {
        new Companion(null);
    }

    public StartupHolder() {
    }

    /**
     * Holds no state; its constructor ignores the argument passed to it.
     */
    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
        }
    }
}
