/*
 * Unchecked exception that carries a Restlet Status along with its message; HttpExceptionMapper
 * turns it into an error response.
 */
package com.torrerio.services.rest;

import org.restlet.data.Status;

/**
 * 构建Rest服务Exception，其中包括错误信息和错误码
 *
 */
public class HttpException extends RuntimeException {
    private static final long serialVersionUID = -3286032107078353210L;
    /**
     * Being transient, the status is not serialized, so a deserialized exception has a null
     * status, which the mapper reports as 500.
     */
    @SuppressWarnings("restriction")
    private transient Status errorStatus;

    /**
     * The no-argument and message-only constructors leave the status null.
     */
    public HttpException() {
    }

    public HttpException(String errorMsg) {
        super(errorMsg);
    }

    @SuppressWarnings("restriction")
    public HttpException(Status errorStatus, String errorMsg) {
        super(errorMsg);
        this.errorStatus = errorStatus;
    }

    @SuppressWarnings("restriction")
    public HttpException(Status errorStatus, String errorMsg, Throwable e) {
        super(errorMsg, e);
        this.errorStatus = errorStatus;
    }

    public HttpException(int statusCode, String errorMsg) {
        super(errorMsg);
        // The integer code is converted to a Restlet Status through Status.valueOf.
        this.errorStatus = Status.valueOf(statusCode);
    }

    public HttpException(int statusCode, String errorMsg, Throwable e) {
        super(errorMsg, e);
        this.errorStatus = Status.valueOf(statusCode);
    }

    /**
     * Returns the same text as getMessage; subclasses may override it.
     */
    public String getErrorMsg() {
        return this.getMessage();
    }

    @SuppressWarnings("restriction")
    public Status getErrorStatus() {
        return errorStatus;
    }

    @SuppressWarnings("restriction")
    @Deprecated
    public void setErrorStatus(Status errorStatus) {
        this.errorStatus = errorStatus;
    }


}
