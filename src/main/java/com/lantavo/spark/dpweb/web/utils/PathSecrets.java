/*
 * Holds a single integer array as a singleton constant and, unlike EndpointSecrets, has no
 * decoding method of its own.
 */
package com.lantavo.spark.dpweb.web.utils;

public final class PathSecrets {
    public static final PathSecrets INSTANCE = new PathSecrets();

    public static final int[] encodedPath = {
        118, 116, 120, 100, 117, 104, 50, 121, 52, 50, 106, 111,
        114, 101, 100, 111, 50, 40, 118, 50, 102, 114, 113, 105,
        108, 106,
    };

    private PathSecrets() {}
}
