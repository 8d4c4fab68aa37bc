package com.torrerio.iportal.imagex.exception;

/**
 * A request that the business rules refuse, such as a shared path that does not exist.
 */
public class BusinessException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public BusinessException(String message) {
        super(message);
    }

    public BusinessException(String message, Throwable cause) {
        super(message, cause);
    }
}
