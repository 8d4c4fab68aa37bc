/*
 * Tests whether a given geometry intersects one fixed geometry. The fixed geometry is converted to
 * the data-layer form once in the constructor and reused for every call through
 * Geometrist.hasIntersection.
 */
package com.torrerio.services.util;

import com.torrerio.data.Geometrist;
import com.torrerio.data.Geometry;
import com.torrerio.services.providers.util.CommontypesConversion;

public class GeometryTopoHelper {
    private Geometry ugoGeometry;

    public GeometryTopoHelper(com.torrerio.services.components.commontypes.Geometry geometry) {
        this.ugoGeometry = CommontypesConversion.getUGOGeometry(geometry);
    }

    /**
     * 判断两个几何对象是否相交
     *
     * @param geometry2
     * @return
     */
    public boolean hasIntersection(com.torrerio.services.components.commontypes.Geometry geometry2) {
        Geometry ugoGeo1 = this.ugoGeometry;
        if (ugoGeo1 == null) {
            //当几何对象为空时，相当于全图范围，结果认为为相交
            return true;
        }
        Geometry ugoGeo2 = CommontypesConversion.getUGOGeometry(geometry2);
        // A second geometry that cannot be converted counts as not intersecting, the opposite of a
        // missing first geometry.
        if (ugoGeo2 == null) {
            return false;
        }
        return Geometrist.hasIntersection(ugoGeo1, ugoGeo2);
    }
}
