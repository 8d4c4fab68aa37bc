/*
 * Unchecked exception for failed service access. Each constructor passes its message and cause
 * straight to RuntimeException, so callers need not declare it.
 */
package com.torrerio.services.components.commontypes;

/**
 * 访问服务失败时抛出的异常
 */
public class ServiceAccessException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public ServiceAccessException() {
        super();
    }

    public ServiceAccessException(String message) {
        super(message);
    }

    public ServiceAccessException(String message, Throwable cause) {
        super(message, cause);
    }

    public ServiceAccessException(Throwable cause) {
        super(cause);
    }
}
