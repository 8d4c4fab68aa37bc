/*
 * Unchecked exception for failures while editing data, built from a message, a cause or both.
 * Because it extends RuntimeException, callers need not declare it.
 */
package com.torrerio.services.components.spi;

/**
 * 数据编辑过程中发生的异常
 */
public class DataEditException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public DataEditException(String msg) {
        super(msg);
    }

    public DataEditException(String msg, Throwable t) {
        super(msg, t);
    }

    public DataEditException(Throwable t) {
        super(t);
    }
}
