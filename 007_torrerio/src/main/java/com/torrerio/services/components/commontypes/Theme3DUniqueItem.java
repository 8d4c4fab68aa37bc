/*
 * One entry of a 3D unique-value theme: the value it matches, a caption, a 3D style and a
 * visibility flag. The copy constructor, equals and hashCode all use these four fields.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class Theme3DUniqueItem implements Serializable {

    private static final long serialVersionUID = 1L;

    public String caption;

    public GeoStyle3D style;

    public String unique;

    public boolean visible;

    public Theme3DUniqueItem() {
        super();
    }

    /**
     * Shallow copy: style is shared with the source. A null argument throws NullPointerException.
     */
    public Theme3DUniqueItem(Theme3DUniqueItem other) {
        this.caption = other.caption;
        this.style = other.style;
        this.unique = other.unique;
        this.visible = other.visible;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj == null || obj.getClass() != getClass()) {
            return false;
        }
        Theme3DUniqueItem rhs = (Theme3DUniqueItem) obj;
        return new EqualsBuilder()
                .append(this.caption, rhs.caption)
                .append(this.style, rhs.style)
                .append(this.unique, rhs.unique)
                .append(this.visible, rhs.visible).isEquals();
    }

    @Override
    public int hashCode() {
        // Appends the fields in the same order as equals, so equal items produce equal hashes.
        return new HashCodeBuilder(2443, 2445)
                .append(this.caption)
                .append(this.style)
                .append(this.unique)
                .append(this.visible).toHashCode();
    }
}
