/*
 * Spatial equality node pairing a property name with a geometry; accept calls visitEquals and
 * getFilterType reports FilterType.Equals.
 */
package com.torrerio.services.ogc.filter;

import com.torrerio.services.OGCException;
import com.torrerio.services.components.commontypes.Geometry;

public class Equals extends SpatialFilter {
    /**
     * 用于对象输出输入流的唯一标识ID
     */
    private static final long serialVersionUID = -6821820113965015675L;

    public Equals() {
        super("Equals", 2);
    }

    /**
     * Raw-Geometry path, delegated to SpatialFilter, which may throw OGCException.
     */
    public Equals(PropertyName propertyName, Geometry geometry) throws OGCException {
        super(propertyName, geometry);
    }

    /**
     * Passes the node name Equals explicitly, together with a prepared GeometryExpression.
     */
    public Equals(PropertyName property, GeometryExpression geometry) {
        super("Equals", property, geometry);
    }

    @Override
    public FilterType getFilterType() {
        return FilterType.Equals;
    }

    @Override
    public void accept(AbstractFilterVisitor visitor) throws OGCException {
        visitor.visitEquals(this);
    }
}
