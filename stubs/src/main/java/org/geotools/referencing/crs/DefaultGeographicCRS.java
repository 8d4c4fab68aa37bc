/*
 * Stand-in for the GeoTools referencing API (gt-referencing, gt-metadata, gt-main), which Maven Central
 * does not serve. Only the members the project calls. It knows the coordinate reference systems
 * EPSG:4326, EPSG:4490 and EPSG:3857 and transforms between them; other codes are not found.
 */
package org.geotools.referencing.crs;

import org.geotools.referencing.cs.AbstractCS;
import org.geotools.referencing.cs.DefaultCoordinateSystemAxis;
import org.geotools.referencing.datum.DefaultGeodeticDatum;
import org.opengis.referencing.cs.CoordinateSystem;
import org.opengis.referencing.datum.GeodeticDatum;

public class DefaultGeographicCRS extends AbstractSingleCRS implements org.opengis.referencing.crs.GeographicCRS {

    /** WGS 84 with longitude first. */
    public static final DefaultGeographicCRS WGS84 = new DefaultGeographicCRS("WGS84(DD)", 0, DefaultGeodeticDatum.WGS84,
            new AbstractCS(DefaultCoordinateSystemAxis.LONGITUDE, DefaultCoordinateSystemAxis.LATITUDE));

    public DefaultGeographicCRS(String name, int epsgCode, GeodeticDatum datum, CoordinateSystem coordinateSystem) {
        super(name, epsgCode, datum, coordinateSystem);
    }

    @Override
    public GeodeticDatum getDatum() {
        return (GeodeticDatum) super.getDatum();
    }
}
