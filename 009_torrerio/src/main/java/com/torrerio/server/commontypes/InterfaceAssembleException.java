/*
 * Checked exception type that carries only an optional message and adds no fields of its own.
 */
package com.torrerio.server.commontypes;

public final class InterfaceAssembleException extends Exception {
    private static final long serialVersionUID = 1L;

    public InterfaceAssembleException() {
        super();
    }

    public InterfaceAssembleException(String s) {
        super(s);
    }
}
