/*
 * Checked exception for a failed tile write; the two-argument form keeps the underlying cause.
 */
package com.torrerio.services.tilesource;

public class PutTileFailedException extends Exception {
    private static final long serialVersionUID = -1449985651588286320L;

    public PutTileFailedException() {
        super();
    }

    public PutTileFailedException(String message, Throwable cause) {
        super(message, cause);
    }
}
