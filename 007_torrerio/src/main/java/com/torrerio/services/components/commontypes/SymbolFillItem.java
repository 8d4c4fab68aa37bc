/*
 * One fill style: a fill color, a border color, a border style ID defaulting to -1 and a border
 * width defaulting to 0.0. equals and hashCode run over those four fields.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 填充符号集填充符号项
 */
public class SymbolFillItem implements Serializable {
    /**
     * 填充色
     */
    public Color fillColor;
    /**
     * 边线色
     */
    public Color borderLineColor;
    /**
     * 边线风格
     */
    public int borderLineStyleId = -1;
    /**
     * 边线粗细
     */
    public double borderLineWidth = 0.0;

    public SymbolFillItem() {}

    public SymbolFillItem(Color fillColor) {
        this.fillColor = fillColor;
    }

    /**
     * The int width is widened into the double field, so 2 is stored as 2.0; borderLineColor is
     * not set here and stays null.
     */
    public SymbolFillItem(Color fillColor, int borderLineWidth, int borderLineStyleId) {
        this.fillColor = fillColor;
        this.borderLineWidth = borderLineWidth;
        this.borderLineStyleId = borderLineStyleId;
    }

    @Override
    public int hashCode() {
        // Both seeds are odd, as HashCodeBuilder requires.
        int prime1 = 1215;
        int prime2 = 1217;
        HashCodeBuilder hashCodeBuilder = new HashCodeBuilder(prime1, prime2);
        hashCodeBuilder.append(this.fillColor);
        hashCodeBuilder.append(this.borderLineWidth);
        hashCodeBuilder.append(this.borderLineColor);
        hashCodeBuilder.append(this.borderLineStyleId);
        return hashCodeBuilder.toHashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        // instanceof lets a subclass instance compare equal when its four fields match.
        if (!(obj instanceof SymbolFillItem)) {
            return false;
        }
        SymbolFillItem rhs = (SymbolFillItem) obj;
        // Colors compare with their own equals, and two null colors match; the width compares by
        // double bit pattern.
        return new EqualsBuilder()
                .append(this.fillColor, rhs.fillColor)
                .append(this.borderLineWidth, rhs.borderLineWidth)
                .append(this.borderLineColor, rhs.borderLineColor)
                .append(this.borderLineStyleId, rhs.borderLineStyleId).isEquals();
    }
}
