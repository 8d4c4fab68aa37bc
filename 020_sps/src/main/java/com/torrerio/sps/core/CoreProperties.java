/*
 * Looks up keys in the "sps-core" bundle, returning the key itself when it is not found.
 */
package com.torrerio.sps.core;

public class CoreProperties extends Properties {
    private CoreProperties() {
    }

    public static String getString(String key) {
        return getString("sps-core", key);
    }
}
