/*
 * Serializable pair of an HTTP status code and a message, with a no-argument constructor and
 * accessors beside the public fields.
 */
package com.torrerio.services.rest;

import java.io.Serializable;

/**
 * 请求出错时返回给客户端的错误信息：HTTP 状态码和错误描述。
 */
public class HttpError implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Numeric HTTP status, for example 404 for a missing resource.
     */
    public int code;
    public String errorMsg;

    public HttpError() {
    }

    public HttpError(int code, String errorMsg) {
        this.code = code;
        this.errorMsg = errorMsg;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }
}
