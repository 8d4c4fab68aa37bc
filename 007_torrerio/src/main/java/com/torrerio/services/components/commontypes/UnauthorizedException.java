/*
 * Unchecked exception for a missing operation permission, so callers need not declare it. Each
 * constructor passes its message and cause on to RuntimeException.
 */
package com.torrerio.services.components.commontypes;

/**
 * 没有操作权限时抛出的异常
 */
public class UnauthorizedException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public UnauthorizedException() {
        super();
    }

    public UnauthorizedException(String message) {
        super(message);
    }

    public UnauthorizedException(String message, Throwable cause) {
        super(message, cause);
    }

    public UnauthorizedException(Throwable cause) {
        super(cause);
    }
}
