/*
 * Spatial crossing node built from a property name and a geometry, which is either already wrapped
 * as a GeometryExpression or raw; accept calls visitCrosses.
 */
package com.torrerio.services.ogc.filter;

import com.torrerio.services.OGCException;
import com.torrerio.services.components.commontypes.Geometry;

public class Crosses extends SpatialFilter {
    /**
     * 用于对象输出输入流的唯一标识ID
     */
    private static final long serialVersionUID = 1837116731708153061L;

    /**
     * Two empty slots, for reflective creation in Filter.copy.
     */
    public Crosses() {
        super("Crosses", 2);
    }

    public Crosses(PropertyName property, GeometryExpression geometry) {
        super("Crosses", property, geometry);
    }

    /**
     * The raw-Geometry path declares OGCException, unlike the GeometryExpression form above.
     */
    public Crosses(PropertyName propertyName, Geometry geometry) throws OGCException {
        super(propertyName, geometry);
    }

    @Override
    public FilterType getFilterType() {
        return FilterType.Crosses;
    }

    @Override
    public void accept(AbstractFilterVisitor visitor) throws OGCException {
        visitor.visitCrosses(this);
    }
}
