/*
 * Stand-in for the GeoTools referencing API (gt-referencing, gt-metadata, gt-main), which Maven Central
 * does not serve. Only the members the project calls. It knows the coordinate reference systems
 * EPSG:4326, EPSG:4490 and EPSG:3857 and transforms between them; other codes are not found.
 */
package org.geotools.referencing.crs;

import org.opengis.referencing.cs.CoordinateSystem;
import org.opengis.referencing.datum.Datum;

public class DefaultVerticalCRS extends AbstractSingleCRS {

    public DefaultVerticalCRS(String name, int epsgCode, Datum datum, CoordinateSystem coordinateSystem) {
        super(name, epsgCode, datum, coordinateSystem);
    }
}
