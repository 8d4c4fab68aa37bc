/*
 * Checked exception that carries a message and, optionally, its underlying cause.
 */
package com.torrerio.services.wms;

/**
 * WMS 服务初始化失败。
 */
class InitException extends Exception {

    private static final long serialVersionUID = 1L;

    InitException(String message) {
        super(message);
    }

    InitException(String message, Throwable cause) {
        super(message, cause);
    }
}
