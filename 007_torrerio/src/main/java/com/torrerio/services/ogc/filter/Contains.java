/*
 * Spatial containment node with the property and the geometry as its sub-expressions; accept calls
 * visitContains.
 */
package com.torrerio.services.ogc.filter;

import com.torrerio.services.OGCException;
import com.torrerio.services.components.commontypes.Geometry;

public class Contains extends SpatialFilter {
    /**
     * 用于对象输出输入流的唯一标识ID
     */
    private static final long serialVersionUID = 6618470657865828321L;

    public Contains() {
        super("Contains", 2);
    }

    /**
     * Takes a ready GeometryExpression and passes the node name explicitly.
     */
    public Contains(PropertyName property, GeometryExpression geometry) {
        super("Contains", property, geometry);
    }

    /**
     * Takes a raw Geometry; this path goes through a SpatialFilter constructor that may throw
     * OGCException.
     */
    public Contains(PropertyName propertyName, Geometry geometry) throws OGCException {
        super(propertyName, geometry);
    }

    @Override
    public FilterType getFilterType() {
        return FilterType.Contains;
    }

    @Override
    public void accept(AbstractFilterVisitor visitor) throws OGCException {
        visitor.visitContains(this);
    }
}
