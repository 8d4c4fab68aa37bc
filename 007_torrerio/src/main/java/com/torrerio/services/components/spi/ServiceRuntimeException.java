/*
 * Unchecked exception for service failures, carrying a message, a cause, or both, so callers need
 * not declare it.
 */
package com.torrerio.services.components.spi;

public class ServiceRuntimeException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public ServiceRuntimeException(String message) {
        super(message);
    }

    public ServiceRuntimeException(Throwable t) {
        super(t);
    }

    public ServiceRuntimeException(String message, Throwable t) {
        super(message, t);
    }
}
