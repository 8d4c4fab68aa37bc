/*
 * Heatmap layer settings on top of UGCLayer: a kernel radius, a colour range and a value range, a
 * weight field name and an array of geometries. Copying chains to UGCLayer and then copies these
 * fields. Equals and hashCode append the same seven fields after the superclass result. The
 * exact-class check means a heatmap layer never equals another UGCLayer subtype.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class UGCHeatmapLayer extends UGCLayer implements Serializable {

    private static final long serialVersionUID = 1L;

    public int kernelRadius;

    public Color maxColor;

    public Color minColor;

    public double maxValue;

    public double minValue;

    public String weightField;

    public Geometry[] geometries;

    public UGCHeatmapLayer() {
        super();
    }

    public UGCHeatmapLayer(UGCHeatmapLayer other) {
        super(other);
        this.kernelRadius = other.kernelRadius;
        // maxColor and minColor are assigned directly, so both layers share the same Color
        // objects.
        this.maxColor = other.maxColor;
        this.minColor = other.minColor;
        this.maxValue = other.maxValue;
        this.minValue = other.minValue;
        this.weightField = other.weightField;
        // The geometries array is cloned, so replacing an entry in one layer does not touch the
        // other; each Geometry element is still shared.
        this.geometries = other.geometries == null ? null : other.geometries.clone();
    }

    @Override
    public Layer copy() {
        return new UGCHeatmapLayer(this);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj == null || obj.getClass() != getClass()) {
            return false;
        }
        UGCHeatmapLayer rhs = (UGCHeatmapLayer) obj;
        return new EqualsBuilder().appendSuper(super.equals(obj))
                .append(this.kernelRadius, rhs.kernelRadius)
                .append(this.maxColor, rhs.maxColor)
                .append(this.minColor, rhs.minColor)
                .append(this.maxValue, rhs.maxValue)
                .append(this.minValue, rhs.minValue)
                .append(this.weightField, rhs.weightField)
                .append(this.geometries, rhs.geometries).isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(2499, 2501).appendSuper(super.hashCode())
                .append(this.kernelRadius)
                .append(this.maxColor)
                .append(this.minColor)
                .append(this.maxValue)
                .append(this.minValue)
                .append(this.weightField)
                .append(this.geometries).toHashCode();
    }
}
