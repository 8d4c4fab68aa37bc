/*
 * Marker configuration whose instances, subclass instances included, are all equal and share one
 * hash code taken from the class object, keeping equals and hashCode consistent.
 */
package com.torrerio.services.components;

import java.io.Serializable;

public class DefaultComponentConfig implements Serializable {
    private static final long serialVersionUID = 1L;

    private static final int HASH_CODE = DefaultComponentConfig.class.hashCode();

    @Override
    public boolean equals(Object obj) {
        return obj instanceof DefaultComponentConfig;
    }

    @Override
    public int hashCode() {
        return HASH_CODE;
    }
}
