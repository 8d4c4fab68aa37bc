/*
 * Bounding-box spatial node that reports FilterType.BBOX and dispatches to visitBBOX; building it
 * from a property and a geometry is left to SpatialFilter.
 */
package com.torrerio.services.ogc.filter;

import com.torrerio.services.OGCException;
import com.torrerio.services.components.commontypes.Geometry;

public class BBOX extends SpatialFilter {
    private static final long serialVersionUID = -8759617813807411367L;

    /**
     * Leaves two empty slots and an empty name.
     */
    public BBOX() {
        super("", 2);
    }

    public BBOX(PropertyName propertyName, Geometry geometry) throws OGCException {
        super(propertyName, geometry);
    }

    @Override
    public FilterType getFilterType() {
        return FilterType.BBOX;
    }

    @Override
    public void accept(AbstractFilterVisitor visitor) throws OGCException {
        visitor.visitBBOX(this);
    }
}
