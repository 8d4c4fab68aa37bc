/*
 * Unchecked exception with just a message; callers are not forced to catch it.
 */
package com.torrerio.server.config;

public class ItemNotFoundException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public ItemNotFoundException(String message) {
        super(message);
    }
}
