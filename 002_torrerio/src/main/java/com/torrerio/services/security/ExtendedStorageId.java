package com.torrerio.services.security;

import java.io.Serializable;

/**
 * Principal that names the extended user storage a user signed in with.
 */
public class ExtendedStorageId implements Serializable {
    private static final long serialVersionUID = 1L;
    private final String id;

    public ExtendedStorageId(String id) {
        this.id = id;
    }

    public String stringId() {
        return id;
    }

    @Override
    public String toString() {
        return id;
    }
}
