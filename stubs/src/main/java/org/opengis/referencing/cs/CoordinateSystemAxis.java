/*
 * Stand-in for the GeoTools / GeoAPI referencing API (gt-referencing, gt-opengis), which Maven Central
 * does not serve. Only the members the project calls. It knows the coordinate reference systems
 * EPSG:4326, EPSG:4490 and EPSG:3857 and transforms between them; other codes are not found.
 */
package org.opengis.referencing.cs;

public interface CoordinateSystemAxis {
    /**
     * @return the unit; its toString() is the unit symbol ("°" or "m").
     */
    Object getUnit();

    String getAbbreviation();
}
