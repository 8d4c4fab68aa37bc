/*
 * Spatial filter for the Intersects operator; FilterParser handles it by adding an INTERSECT entry
 * with its geometry to Parameters, and no clause text. The no-argument constructor sets the name
 * and two sub-expression slots.
 */
package com.torrerio.services.ogc.filter;

import com.torrerio.services.OGCException;
import com.torrerio.services.components.commontypes.Geometry;

public class Intersects extends SpatialFilter {
    private static final long serialVersionUID = 4807458470383571632L;

    public Intersects(PropertyName propName, GeometryExpression geometry) {
        super("Intersects", propName, geometry);
    }

    public void accept(AbstractFilterVisitor visitor) throws OGCException {
        visitor.visitIntersects(this);
    }

    public Intersects(PropertyName propName, Geometry geometry) throws OGCException {
        super(propName, geometry);
    }

    public Intersects() {
        super("Intersects", 2);
    }

    public FilterType getFilterType() {
        return FilterType.Intersects;
    }
}
