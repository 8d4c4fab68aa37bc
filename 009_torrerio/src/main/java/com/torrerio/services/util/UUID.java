package com.torrerio.services.util;

/**
 * Random identifiers without dashes.
 */
public final class UUID {
    private UUID() {
    }

    /** A random UUID as 32 hexadecimal characters. */
    public static String uuid() {
        return java.util.UUID.randomUUID().toString().replace("-", "");
    }
}
