/*
 * Leaf node that holds a CRS code and a geometry and has no sub-expressions. The constructor and
 * copy each build a new Geometry from the one given. Its accept is empty, so FilterParser rejects
 * this node if it is visited directly.
 */
package com.torrerio.services.ogc.filter;

import com.torrerio.services.components.commontypes.Geometry;

public class GeometryExpression extends Filter {
    private static final long serialVersionUID = 1012139963377017925L;
    public String crsCode;
    public Geometry geometry;

    public GeometryExpression(String crsCode, Geometry geometry) {
        super("GeometryExpression", 0);
        this.crsCode = crsCode;
        this.geometry = new Geometry(geometry);
    }

    public void accept(AbstractFilterVisitor visitor) {
    }

    public GeometryExpression() {

    }

    public FilterType getFilterType() {
        return FilterType.Geometry;
    }

    public Filter copy() {
        return new GeometryExpression(this.crsCode, new Geometry(this.geometry));
    }
}
