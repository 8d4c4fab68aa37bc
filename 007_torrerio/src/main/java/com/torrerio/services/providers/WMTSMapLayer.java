/*
 * Holds the description of one WMTS layer as public mutable fields: its identifier, chosen and
 * offered image formats, chosen and offered tile matrix sets, WGS84 and other bounding boxes,
 * styles and resource URLs. Equality and hashing use every field except resourceURLs. Array fields
 * are compared element by element, so two layers read separately with the same values match.
 */
package com.torrerio.services.providers;

import com.torrerio.services.components.commontypes.BoundsWithCRS;
import com.torrerio.services.components.commontypes.LayerResourceURL;

import java.io.Serializable;
import java.util.List;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * WMTS图层单元
 *
 */
public class WMTSMapLayer implements Serializable {
    private static final long serialVersionUID = 9000881622799285434L;

    public String identifier = null;
    public String format = null;
    public String[] formats = null;
    public String tileMatrixSet = null;
    public BoundsWithCRS wgs84BoundingBox = null;
    public BoundsWithCRS[] boundingBoxes = null;
    public String[] tileMatrixSets = null;
    public String[] styles;
    public List<LayerResourceURL> resourceURLs;

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof WMTSMapLayer)) {
            return false;
        }
        WMTSMapLayer target = (WMTSMapLayer) obj;

        // Both sides must match on all eight listed fields. resourceURLs is left out here, as it
        // is in hashCode, so layers that differ only in resource URLs are equal.
        return new EqualsBuilder().append(boundingBoxes, target.boundingBoxes).append(format, target.format)
                .append(formats, target.formats).append(identifier, target.identifier)
                .append(styles, target.styles)
                .append(tileMatrixSet, target.tileMatrixSet).append(tileMatrixSets, target.tileMatrixSets)
                .append(wgs84BoundingBox, target.wgs84BoundingBox).isEquals();
    }

    @Override
    public int hashCode() {
        // Uses the same eight fields as equals, so equal layers always hash alike. The field order
        // changes the hash value but not that consistency.
        return new HashCodeBuilder(123, 125).append(identifier).append(format).append(formats)
                .append(tileMatrixSet).append(wgs84BoundingBox)
                .append(boundingBoxes).append(tileMatrixSets).append(styles).toHashCode();
    }
}
