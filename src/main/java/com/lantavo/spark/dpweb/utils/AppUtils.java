package com.lantavo.spark.dpweb.utils;

/**
 * Holds no members.
 */
public class AppUtils {
}
