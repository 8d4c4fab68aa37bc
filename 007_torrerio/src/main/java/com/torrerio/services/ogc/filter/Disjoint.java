/*
 * Spatial disjointness node whose property and geometry are its sub-expressions; accept calls
 * visitDisjoint and getFilterType reports FilterType.Disjoint.
 */
package com.torrerio.services.ogc.filter;

import com.torrerio.services.OGCException;
import com.torrerio.services.components.commontypes.Geometry;

public class Disjoint extends SpatialFilter {
    /**
     * 用于对象输出输入流的唯一标识ID
     */
    private static final long serialVersionUID = 5643678810929772966L;

    /**
     * Two empty slots under the name Disjoint, needed for reflective creation in Filter.copy.
     */
    public Disjoint() {
        super("Disjoint", 2);
    }

    public Disjoint(PropertyName property, GeometryExpression geometry) {
        super("Disjoint", property, geometry);
    }

    /**
     * Raw-Geometry form; it delegates to SpatialFilter and may throw OGCException.
     */
    public Disjoint(PropertyName propertyName, Geometry geometry) throws OGCException {
        super(propertyName, geometry);
    }

    @Override
    public FilterType getFilterType() {
        return FilterType.Disjoint;
    }

    @Override
    public void accept(AbstractFilterVisitor visitor) throws OGCException {
        visitor.visitDisjoint(this);
    }
}
