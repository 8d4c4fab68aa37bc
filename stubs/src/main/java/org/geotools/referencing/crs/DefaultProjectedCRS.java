/*
 * Stand-in for the GeoTools referencing API (gt-referencing, gt-metadata, gt-main), which Maven Central
 * does not serve. Only the members the project calls. It knows the coordinate reference systems
 * EPSG:4326, EPSG:4490 and EPSG:3857 and transforms between them; other codes are not found.
 */
package org.geotools.referencing.crs;

import org.opengis.referencing.cs.CoordinateSystem;
import org.opengis.referencing.datum.GeodeticDatum;
import org.opengis.referencing.operation.Projection;

public class DefaultProjectedCRS extends AbstractSingleCRS {

    private final DefaultGeographicCRS baseCRS;

    private final Projection conversionFromBase;

    public DefaultProjectedCRS(String name, int epsgCode, DefaultGeographicCRS baseCRS, Projection conversionFromBase,
            CoordinateSystem coordinateSystem) {
        super(name, epsgCode, baseCRS.getDatum(), coordinateSystem);
        this.baseCRS = baseCRS;
        this.conversionFromBase = conversionFromBase;
    }

    public DefaultGeographicCRS getBaseCRS() {
        return baseCRS;
    }

    public Projection getConversionFromBase() {
        return conversionFromBase;
    }

    @Override
    public GeodeticDatum getDatum() {
        return (GeodeticDatum) super.getDatum();
    }
}
