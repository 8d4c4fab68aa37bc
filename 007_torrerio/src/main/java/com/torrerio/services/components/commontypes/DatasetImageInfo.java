/*
 * Describes an image dataset on top of DatasetInfo: size, pixel format, block size, a multiband
 * flag and an optional colour palette. The copy constructor, equals and hashCode all start from
 * the DatasetInfo part and then take the six image fields in one order.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import java.util.List;

public class DatasetImageInfo extends DatasetInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public int height;

    public int width;

    public PixelFormat pixelFormat;

    public int blockSize;

    public boolean isMultiBand;

    public List<Color> palette;

    public DatasetImageInfo() {
        super();
    }

    public DatasetImageInfo(DatasetImageInfo other) {
        super(other);
        this.height = other.height;
        this.width = other.width;
        this.pixelFormat = other.pixelFormat;
        this.blockSize = other.blockSize;
        this.isMultiBand = other.isMultiBand;
        // The palette goes into a fresh ArrayList, so adding or removing entries on the copy
        // leaves the source list alone. The Color elements themselves are shared, and a null
        // palette stays null.
        this.palette = other.palette == null ? null : new java.util.ArrayList<>(other.palette);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj == null || obj.getClass() != getClass()) {
            return false;
        }
        DatasetImageInfo rhs = (DatasetImageInfo) obj;
        // Palettes are compared with List.equals, so entry order matters and a null palette equals
        // only another null palette.
        return new EqualsBuilder().appendSuper(super.equals(obj))
                .append(this.height, rhs.height)
                .append(this.width, rhs.width)
                .append(this.pixelFormat, rhs.pixelFormat)
                .append(this.blockSize, rhs.blockSize)
                .append(this.isMultiBand, rhs.isMultiBand)
                .append(this.palette, rhs.palette).isEquals();
    }

    @Override
    public int hashCode() {
        // Follows the field order of equals; the palette contributes its List.hashCode.
        return new HashCodeBuilder(2075, 2077).appendSuper(super.hashCode())
                .append(this.height)
                .append(this.width)
                .append(this.pixelFormat)
                .append(this.blockSize)
                .append(this.isMultiBand)
                .append(this.palette).toHashCode();
    }
}
