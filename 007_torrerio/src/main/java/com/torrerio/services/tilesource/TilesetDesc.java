/*
 * Holds a serializable tileset description consisting of a name, with equality and hashing based
 * on that name alone; the copy constructor rejects null and copies the name.
 */
package com.torrerio.services.tilesource;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class TilesetDesc implements Serializable {
    private static final long serialVersionUID = 2229048375766409041L;

    public String name;

    public TilesetDesc() {
    }

    public TilesetDesc(TilesetDesc tilesetDesc) {
        if (tilesetDesc == null) {
            throw new IllegalArgumentException();
        }
        this.name = tilesetDesc.name;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }

        if (!preEqual(obj)) {
            return false;
        }

        return equalTo(obj);
    }

    private boolean preEqual(Object obj) {
        // The superclass is Object, so this always returns true and Object.equals is never
        // consulted; equality rests on equalTo.
        return TilesetDesc.class.getSuperclass().equals(Object.class) || super.equals(obj);
    }

    private boolean equalTo(Object objToEqual) {
        if (!(objToEqual instanceof TilesetDesc)) {
            return false;
        }
        TilesetDesc rhs = (TilesetDesc) objToEqual;
        EqualsBuilder builder = new EqualsBuilder();
        builder.append(this.name, rhs.name);
        return builder.isEquals();
    }

    @Override
    public int hashCode() {
        // Hashes only the name, matching what equalTo compares, so equal descriptions share a
        // hash.
        HashCodeBuilder builder = new HashCodeBuilder(120000007, 120000009);
        builder.append(name);
        return builder.toHashCode();
    }
}
