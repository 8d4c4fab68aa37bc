/*
 * Stand-in for the GeoTools referencing API (gt-referencing, gt-metadata, gt-main), which Maven Central
 * does not serve. Only the members the project calls. It knows the coordinate reference systems
 * EPSG:4326, EPSG:4490 and EPSG:3857 and transforms between them; other codes are not found.
 */
package org.geotools.referencing.datum;

import org.geotools.referencing.AbstractIdentifiedObject;
import org.opengis.referencing.datum.Ellipsoid;

public class DefaultEllipsoid extends AbstractIdentifiedObject implements Ellipsoid {

    private final double semiMajorAxis;

    private final double inverseFlattening;

    public DefaultEllipsoid(String name, int epsgCode, double semiMajorAxis, double inverseFlattening) {
        super(name, epsgCode);
        this.semiMajorAxis = semiMajorAxis;
        this.inverseFlattening = inverseFlattening;
    }

    @Override
    public double getSemiMajorAxis() {
        return semiMajorAxis;
    }

    @Override
    public double getInverseFlattening() {
        return inverseFlattening;
    }

    @Override
    public String toWKT() {
        return "SPHEROID[\"" + getName().getCode() + "\", " + semiMajorAxis + ", " + inverseFlattening + authorityWkt() + "]";
    }
}
