package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): objects runtime exception.
 */
public class ObjectsRuntimeException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public ObjectsRuntimeException(String message) {
        super(message);
    }
}
