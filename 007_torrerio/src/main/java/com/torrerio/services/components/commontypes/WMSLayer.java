/*
 * Describes a WMS layer on top of the common Layer fields: a title, minimum and maximum scale
 * denominators, bounds for each supported CRS, lat/lon bounds, and SLD styles. The copy
 * constructor, copy(), equals and hashCode all handle the same six fields and leave the inherited
 * ones to Layer. A field added here must be added to all four, or copies will stop comparing equal
 * to their source.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class WMSLayer extends Layer implements Serializable {

    private static final long serialVersionUID = 1L;

    public String title;

    /** WMS 1.3.0 MinScaleDenominator，0 表示不限。 */
    public double MinScaleDenominator;

    /** WMS 1.3.0 MaxScaleDenominator，0 表示不限。 */
    public double MaxScaleDenominator;

    /** 图层在各支持坐标系下的范围。 */
    public BoundsWithCRS[] boundsWithCRSs;

    /** 图层在 EPSG:4326 下的范围。 */
    public Rectangle2D latLonBoundingBox;

    /** 图层可用的 SLD 样式，第一个为默认样式。 */
    public net.opengis.sld.v_1_0_0.UserStyleElement[] layerStyles;

    public WMSLayer() {
        super();
    }

    public WMSLayer(WMSLayer other) {
        super(other);
        this.title = other.title;
        this.MinScaleDenominator = other.MinScaleDenominator;
        this.MaxScaleDenominator = other.MaxScaleDenominator;
        // Array clone is shallow: the copy gets its own array, so replacing an element in one
        // layer leaves the other alone, but the BoundsWithCRS objects themselves stay shared;
        // layerStyles two lines down is copied the same way.
        this.boundsWithCRSs = other.boundsWithCRSs == null ? null : other.boundsWithCRSs.clone();
        // Assigned by reference, so source and copy point at the same Rectangle2D object.
        this.latLonBoundingBox = other.latLonBoundingBox;
        this.layerStyles = other.layerStyles == null ? null : other.layerStyles.clone();
    }

    @Override
    public Layer copy() {
        return new WMSLayer(this);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        // Comparing exact classes instead of using instanceof means a subclass instance is never
        // equal to a plain WMSLayer, which keeps equals symmetric.
        if (obj == null || obj.getClass() != getClass()) {
            return false;
        }
        WMSLayer rhs = (WMSLayer) obj;
        return new EqualsBuilder().appendSuper(super.equals(obj))
                .append(this.title, rhs.title)
                .append(this.MinScaleDenominator, rhs.MinScaleDenominator)
                .append(this.MaxScaleDenominator, rhs.MaxScaleDenominator)
                .append(this.boundsWithCRSs, rhs.boundsWithCRSs)
                .append(this.latLonBoundingBox, rhs.latLonBoundingBox)
                .append(this.layerStyles, rhs.layerStyles).isEquals();
    }

    @Override
    public int hashCode() {
        // HashCodeBuilder requires both seeds to be odd, as 2595 and 2597 are. The fields match
        // those in equals, so equal layers hash alike.
        return new HashCodeBuilder(2595, 2597).appendSuper(super.hashCode())
                .append(this.title)
                .append(this.MinScaleDenominator)
                .append(this.MaxScaleDenominator)
                .append(this.boundsWithCRSs)
                .append(this.latLonBoundingBox)
                .append(this.layerStyles).toHashCode();
    }
}
