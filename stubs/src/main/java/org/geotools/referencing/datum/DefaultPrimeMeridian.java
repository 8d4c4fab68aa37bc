/*
 * Stand-in for the GeoTools referencing API (gt-referencing, gt-metadata, gt-main), which Maven Central
 * does not serve. Only the members the project calls. It knows the coordinate reference systems
 * EPSG:4326, EPSG:4490 and EPSG:3857 and transforms between them; other codes are not found.
 */
package org.geotools.referencing.datum;

import org.geotools.referencing.AbstractIdentifiedObject;
import org.opengis.referencing.datum.PrimeMeridian;

public class DefaultPrimeMeridian extends AbstractIdentifiedObject implements PrimeMeridian {

    public static final DefaultPrimeMeridian GREENWICH = new DefaultPrimeMeridian("Greenwich", 8901, 0.0);

    private final double greenwichLongitude;

    public DefaultPrimeMeridian(String name, int epsgCode, double greenwichLongitude) {
        super(name, epsgCode);
        this.greenwichLongitude = greenwichLongitude;
    }

    @Override
    public double getGreenwichLongitude() {
        return greenwichLongitude;
    }

    @Override
    public String toWKT() {
        return "PRIMEM[\"" + getName().getCode() + "\", " + greenwichLongitude + authorityWkt() + "]";
    }
}
