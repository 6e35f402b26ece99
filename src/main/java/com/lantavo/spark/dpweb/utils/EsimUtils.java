/*
 * Holds one shared EsimUtils instance and has no other members.
 */
package com.lantavo.spark.dpweb.utils;

public final class EsimUtils {
    public static final EsimUtils instance = new EsimUtils();

    private EsimUtils() {
    }
}
