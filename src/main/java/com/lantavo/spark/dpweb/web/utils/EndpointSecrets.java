/*
 * Holds three integer arrays named for pro, pre and test hosts, and a decode method that turns any
 * such array into a String. Nothing here chooses which array is used. The class is a singleton
 * with a private constructor.
 */
package com.lantavo.spark.dpweb.web.utils;

public final class EndpointSecrets {
    public static final EndpointSecrets INSTANCE = new EndpointSecrets();

    public static final int[] encodedProHost = {
        107, 119, 119, 115, 118, 61, 50, 50, 106, 111, 114, 101,
        100, 111, 48, 103, 114, 102, 49, 103, 117, 100, 106, 114,
        113, 115, 100, 118, 118, 49, 102, 114, 112,
    };

    public static final int[] encodedPreHost = {
        107, 119, 119, 115, 118, 61, 50, 50, 106, 111, 114, 101,
        100, 111, 48, 103, 114, 102, 48, 120, 100, 119, 49, 103,
        117, 100, 106, 114, 113, 115, 100, 118, 118, 49, 102, 114,
        112,
    };

    public static final int[] encodedTestHost = {
        107, 119, 119, 115, 118, 61, 50, 50, 106, 111, 114, 101,
        100, 111, 48, 103, 114, 102, 48, 119, 104, 118, 119, 49,
        103, 117, 100, 106, 114, 113, 115, 100, 118, 118, 49, 102,
        114, 112,
    };

    private EndpointSecrets() {}

    // Each character code is stored shifted up by 3.
    public static String decode(int[] encoded) {
        // The result has exactly one char per array entry, so an empty array gives an empty
        // string. Because of the cast, a value below 3 wraps around to a high char code rather
        // than failing.
        char[] chars = new char[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            chars[index] = (char) (encoded[index] - 3);
        }
        return new String(chars);
    }
}
