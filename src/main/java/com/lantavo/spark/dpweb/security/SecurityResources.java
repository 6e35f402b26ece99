/*
 * Non-instantiable holder exposing one shared instance, with no other state or behavior.
 */
package com.lantavo.spark.dpweb.security;

public final class SecurityResources {

    private SecurityResources() {
    }

    public static final SecurityResources INSTANCE = new SecurityResources();
}
