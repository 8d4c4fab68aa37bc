/*
 * Checked exception that carries a message and the underlying cause of a connection failure.
 */
package com.torrerio.services.security.storages;

public class ConnectionException extends Exception {
    private static final long serialVersionUID = 1L;

    public ConnectionException(String msg, Throwable e) {
        super(msg, e);
    }
}
