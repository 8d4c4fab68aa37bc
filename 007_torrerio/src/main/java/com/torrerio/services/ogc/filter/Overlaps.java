/*
 * Spatial filter for the Overlaps operator; FilterParser handles it by adding an OVERLAP entry
 * with its geometry to Parameters, and no clause text. The no-argument constructor sets the name
 * and two sub-expression slots.
 */
package com.torrerio.services.ogc.filter;

import com.torrerio.services.OGCException;
import com.torrerio.services.components.commontypes.Geometry;

public class Overlaps extends SpatialFilter {
    private static final long serialVersionUID = -1362942710827976741L;

    public Overlaps(PropertyName propName, GeometryExpression geometry) {
        super("Overlaps", propName, geometry);
    }

    public void accept(AbstractFilterVisitor visitor) throws OGCException {
        visitor.visitOverlaps(this);
    }

    public Overlaps(PropertyName propName, Geometry geometry) throws OGCException {
        super(propName, geometry);
    }

    public Overlaps() {
        super("Overlaps", 2);
    }

    public FilterType getFilterType() {
        return FilterType.Overlaps;
    }
}
