/*
 * One segment of a 3D range theme, made of a caption, start and end values, a 3D style and a
 * visibility flag. The copy constructor, equals and hashCode all use these five fields.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class Theme3DRangeItem implements Serializable {

    private static final long serialVersionUID = 1L;

    public String caption;

    public double end;

    public GeoStyle3D style;

    public double start;

    public boolean visible;

    public Theme3DRangeItem() {
        super();
    }

    /**
     * Shallow copy: the style reference is shared, so changing that GeoStyle3D shows in both
     * items. A null argument throws NullPointerException.
     */
    public Theme3DRangeItem(Theme3DRangeItem other) {
        this.caption = other.caption;
        this.end = other.end;
        this.style = other.style;
        this.start = other.start;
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
        Theme3DRangeItem rhs = (Theme3DRangeItem) obj;
        // EqualsBuilder compares the doubles by their bit patterns, so NaN matches NaN while 0.0
        // and -0.0 do not match.
        return new EqualsBuilder()
                .append(this.caption, rhs.caption)
                .append(this.end, rhs.end)
                .append(this.style, rhs.style)
                .append(this.start, rhs.start)
                .append(this.visible, rhs.visible).isEquals();
    }

    @Override
    public int hashCode() {
        // Fields are appended in the same order as in equals, so equal items hash alike. The seeds
        // must stay odd.
        return new HashCodeBuilder(2439, 2441)
                .append(this.caption)
                .append(this.end)
                .append(this.style)
                .append(this.start)
                .append(this.visible).toHashCode();
    }
}
