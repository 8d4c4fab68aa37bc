package com.torrerio.iportal.web.exception;

/**
 * A method that could not do its work; thrown so that the Future of an asynchronous call fails.
 */
public class MethodFailedException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public MethodFailedException() {
        super();
    }

    public MethodFailedException(Throwable cause) {
        super(cause);
    }
}
