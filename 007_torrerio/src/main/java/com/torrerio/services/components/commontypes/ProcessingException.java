/*
 * Unchecked exception for failed processing. Each of its four constructors passes the message and
 * cause straight to RuntimeException, so callers need not declare it.
 */
package com.torrerio.services.components.commontypes;

/**
 * 算法处理失败时抛出的异常
 */
public class ProcessingException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public ProcessingException() {
        super();
    }

    public ProcessingException(String message) {
        super(message);
    }

    public ProcessingException(String message, Throwable cause) {
        super(message, cause);
    }

    public ProcessingException(Throwable cause) {
        super(cause);
    }
}
