/*
 * Value holder for the outcome of a preload batch: the URLs that succeeded, the URLs that failed,
 * and whether the batch was cut short by the lifecycle. Its equals, hashCode and toString are
 * built from all three fields, in the form of a Kotlin data class.
 */
package com.lantavo.spark.dpweb.web.utils;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.Set;

public final class PreloadResult {
    public final Set<String> successUrls;
    public final Set<String> failedUrls;
    public final boolean interruptedByLifecycle;

    /**
     * The sets are stored exactly as passed, so whatever holds them still sees any later change.
     */
    public PreloadResult(Set<String> successUrls, Set<String> failedUrls, boolean interruptedByLifecycle) {
        this.successUrls = successUrls;
        this.failedUrls = failedUrls;
        this.interruptedByLifecycle = interruptedByLifecycle;
    }

    // Default-argument form: bit 4 of the mask means interruptedByLifecycle takes its default.
    public PreloadResult(Set successUrls, Set failedUrls, boolean interruptedByLifecycle, int defaultsMask, DefaultConstructorMarker marker) {
        // Only the value 4 in the mask is tested. PreloadIdleHandler passes 4, which forces false
        // whatever flag is given, while a mask of 0 keeps the passed flag.
        this(successUrls, failedUrls, (defaultsMask & 4) != 0 ? false : interruptedByLifecycle);
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof PreloadResult)) {
            return false;
        }
        PreloadResult result = (PreloadResult) o;
        // Both URL sets are compared through areEqual rather than by reference, so two results built
        // from equal sets are equal.
        if (!Intrinsics.areEqual(successUrls, result.successUrls)) {
            return false;
        }
        if (!Intrinsics.areEqual(failedUrls, result.failedUrls)) {
            return false;
        }
        // Reached only when both sets are equal, so the flag is the last field that can tell two
        // results apart.
        return interruptedByLifecycle == result.interruptedByLifecycle;
    }

    @Override
    public final int hashCode() {
        // Computes 31*(31*successHash + failedHash) + flagHash, using the same three fields that
        // equals compares, so equal results get equal hashes.
        int hash = successUrls.hashCode() * 31;
        int hashWithFailed = (failedUrls.hashCode() + hash) * 31;
        return Boolean.hashCode(interruptedByLifecycle) + hashWithFailed;
    }

    @Override
    public final String toString() {
        return "PreloadResult(successUrls=" + successUrls + ", failedUrls=" + failedUrls
                + ", interruptedByLifecycle=" + interruptedByLifecycle + ")";
    }
}
