/*
 * A checked exception signalling invalid configuration; callers must catch or declare it, and may
 * attach the underlying cause.
 */
package com.torrerio.services.components.spi;

/**
 * 配置无效时抛出此异常。
 */
public class InvalidConfigException extends Exception {

    private static final long serialVersionUID = 1L;

    public InvalidConfigException(String message) {
        super(message);
    }

    public InvalidConfigException(String message, Throwable cause) {
        super(message, cause);
    }
}
