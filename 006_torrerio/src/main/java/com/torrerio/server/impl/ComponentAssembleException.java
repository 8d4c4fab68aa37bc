/*
 * Checked exception, with an optional message, raised when a component cannot be assembled.
 */
package com.torrerio.server.impl;

/**
 * 组件装配异常
 */
final class ComponentAssembleException extends Exception {

    private static final long serialVersionUID = 1L;

    public ComponentAssembleException() {
    }

    public ComponentAssembleException(final String msg) {
        super(msg);
    }

}
