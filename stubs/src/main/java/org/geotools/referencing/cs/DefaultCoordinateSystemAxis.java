/*
 * Stand-in for the GeoTools referencing API (gt-referencing, gt-metadata, gt-main), which Maven Central
 * does not serve. Only the members the project calls. It knows the coordinate reference systems
 * EPSG:4326, EPSG:4490 and EPSG:3857 and transforms between them; other codes are not found.
 */
package org.geotools.referencing.cs;

import org.opengis.referencing.cs.CoordinateSystemAxis;

public class DefaultCoordinateSystemAxis implements CoordinateSystemAxis {

    public static final DefaultCoordinateSystemAxis LONGITUDE = new DefaultCoordinateSystemAxis("Lon", "\u00b0");

    public static final DefaultCoordinateSystemAxis LATITUDE = new DefaultCoordinateSystemAxis("Lat", "\u00b0");

    public static final DefaultCoordinateSystemAxis EASTING = new DefaultCoordinateSystemAxis("E", "m");

    public static final DefaultCoordinateSystemAxis NORTHING = new DefaultCoordinateSystemAxis("N", "m");

    private final String abbreviation;

    private final String unit;

    public DefaultCoordinateSystemAxis(String abbreviation, String unit) {
        this.abbreviation = abbreviation;
        this.unit = unit;
    }

    @Override
    public Object getUnit() {
        return unit;
    }

    @Override
    public String getAbbreviation() {
        return abbreviation;
    }
}
