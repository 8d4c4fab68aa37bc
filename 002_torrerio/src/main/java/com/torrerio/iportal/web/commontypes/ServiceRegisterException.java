/*
 * Unchecked exception for a failed service registration. It is tagged with an error type,
 * unavailable or illegal, which callers can read through getErrorType to choose how to respond.
 */
package com.torrerio.iportal.web.commontypes;

public class ServiceRegisterException extends RuntimeException {
    private static final long serialVersionUID = 201407211339L;

    RegisterErrorType errorType;

    public ServiceRegisterException(RegisterErrorType errorType, String msg) {
        super(msg);
        this.errorType = errorType;
    }

    public ServiceRegisterException(RegisterErrorType errorType, String msg, Throwable cause) {
        super(msg, cause);
        this.errorType = errorType;
    }

    public RegisterErrorType getErrorType() {
        return errorType;
    }

    public enum RegisterErrorType {
        UNAVAILABLE, ILLEGAL
    }
}
