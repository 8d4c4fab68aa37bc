/*
 * Stand-in for the GeoTools referencing API (gt-referencing, gt-metadata, gt-main), which Maven Central
 * does not serve. Only the members the project calls. It knows the coordinate reference systems
 * EPSG:4326, EPSG:4490 and EPSG:3857 and transforms between them; other codes are not found.
 */
package org.geotools.referencing.datum;

import org.geotools.referencing.AbstractIdentifiedObject;
import org.opengis.referencing.datum.Ellipsoid;
import org.opengis.referencing.datum.GeodeticDatum;
import org.opengis.referencing.datum.PrimeMeridian;

public class DefaultGeodeticDatum extends AbstractIdentifiedObject implements GeodeticDatum {

    public static final DefaultGeodeticDatum WGS84 = new DefaultGeodeticDatum("World Geodetic System 1984", 6326,
            new DefaultEllipsoid("WGS 84", 7030, 6378137.0, 298.257223563), DefaultPrimeMeridian.GREENWICH, true);

    private final Ellipsoid ellipsoid;

    private final PrimeMeridian primeMeridian;

    /** Whether the datum is WGS 84 itself, so its Bursa-Wolf parameters to WGS 84 are all zero. */
    private final boolean toWgs84Zero;

    public DefaultGeodeticDatum(String name, int epsgCode, Ellipsoid ellipsoid, PrimeMeridian primeMeridian,
            boolean toWgs84Zero) {
        super(name, epsgCode);
        this.ellipsoid = ellipsoid;
        this.primeMeridian = primeMeridian;
        this.toWgs84Zero = toWgs84Zero;
    }

    @Override
    public Ellipsoid getEllipsoid() {
        return ellipsoid;
    }

    @Override
    public PrimeMeridian getPrimeMeridian() {
        return primeMeridian;
    }

    @Override
    public String toWKT() {
        return "DATUM[\"" + getName().getCode() + "\", " + ellipsoid.toWKT()
                + (toWgs84Zero ? ", TOWGS84[0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0]" : "") + authorityWkt() + "]";
    }
}
