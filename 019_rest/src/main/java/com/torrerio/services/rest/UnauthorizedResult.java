/*
 * Serializable payload for failed authentication: a fixed 401 code, plus public message and
 * context path fields.
 */
package com.torrerio.services.rest;

import java.io.Serializable;

/**
 * 鉴权失败，返回给客户端的错误类。
 *
 */
public class UnauthorizedResult implements Serializable {
    private static final long serialVersionUID = 5097271404991456418L;
    public static final int code = 401;
    public String errorMsg;
    public String contextPath;
}
