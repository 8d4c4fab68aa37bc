/*
 * Spatial node with three slots: the property name at 0, the geometry expression at 1 and the
 * Distance at 2; accept calls visitBeyond.
 */
package com.torrerio.services.ogc.filter;

import com.torrerio.services.OGCException;
import com.torrerio.services.components.commontypes.Geometry;

public class Beyond extends SpatialFilter {
    /**
     * 用于对象输出输入流的唯一标识ID
     */
    private static final long serialVersionUID = 7873278644651384176L;

    public Beyond() {
        super("Beyond", 3);
    }

    public Beyond(PropertyName property, GeometryExpression geometry, Distance distance) {
        super("Beyond", 3);
        subExpression[0] = property;
        subExpression[1] = geometry;
        subExpression[2] = distance;
    }

    /**
     * A raw Geometry is wrapped in a GeometryExpression with an empty name so slot 1 holds a
     * Filter; none of the arguments is null-checked.
     */
    public Beyond(PropertyName property, Geometry geometry, Distance distance) {
        super("Beyond", 3);
        subExpression[0] = property;
        subExpression[1] = new GeometryExpression("", geometry);
        subExpression[2] = distance;
    }

    @Override
    public FilterType getFilterType() {
        return FilterType.Beyond;
    }

    @Override
    public void accept(AbstractFilterVisitor visitor) throws OGCException {
        visitor.visitBeyond(this);
    }
}
