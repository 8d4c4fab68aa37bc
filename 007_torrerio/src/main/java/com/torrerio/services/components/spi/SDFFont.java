/*
 * Serializable value object for a font, holding its name, file name and raw data in public fields,
 * with equality over all three.
 */
package com.torrerio.services.components.spi;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class SDFFont implements Serializable {
    private static final long serialVersionUID = 8176576693145840526L;

    public String fontName;

    public String fileName;

    public byte[] fontData;

    public SDFFont() {
        super();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        // instanceof lets a subclass instance equal an SDFFont with the same values.
        if (!(obj instanceof SDFFont)) {
            return false;
        }

        SDFFont font = (SDFFont) obj;
        EqualsBuilder builder = new EqualsBuilder();
        // EqualsBuilder compares fontData byte by byte rather than by array identity. hashCode
        // also hashes the bytes, so equal fonts hash alike.
        builder.append(this.fontName, font.fontName)
                .append(this.fileName, font.fileName)
                .append(this.fontData, font.fontData);

        return builder.isEquals();

    }

    @Override
    public int hashCode() {
        HashCodeBuilder builder = new HashCodeBuilder(1291, 1293);
        builder.append(this.fontName)
                .append(this.fileName)
                .append(this.fontData);

        return builder.toHashCode();
    }

}
