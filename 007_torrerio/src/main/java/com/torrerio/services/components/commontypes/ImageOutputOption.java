/*
 * Bundles the output settings for an image: format, a transparency flag, and background and
 * foreground colors. The copy constructor, equals and hashCode each cover all four fields.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class ImageOutputOption implements Serializable {

    private static final long serialVersionUID = 1L;

    public OutputFormat format;

    public boolean transparent;

    public Color backColor;

    public Color foreColor;

    public ImageOutputOption() {
        super();
    }

    /**
     * The copy refers to the same Color objects as the source rather than new ones.
     */
    public ImageOutputOption(ImageOutputOption other) {
        this.format = other.format;
        this.transparent = other.transparent;
        this.backColor = other.backColor;
        this.foreColor = other.foreColor;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        // Requires the exact same runtime class; the colors are compared through their own equals.
        if (obj == null || obj.getClass() != getClass()) {
            return false;
        }
        ImageOutputOption rhs = (ImageOutputOption) obj;
        return new EqualsBuilder()
                .append(this.format, rhs.format)
                .append(this.transparent, rhs.transparent)
                .append(this.backColor, rhs.backColor)
                .append(this.foreColor, rhs.foreColor).isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(2251, 2253)
                .append(this.format)
                .append(this.transparent)
                .append(this.backColor)
                .append(this.foreColor).toHashCode();
    }
}
