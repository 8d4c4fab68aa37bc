/*
 * Stand-in for the GeoTools referencing API (gt-referencing, gt-metadata, gt-main), which Maven Central
 * does not serve. Only the members the project calls. It knows the coordinate reference systems
 * EPSG:4326, EPSG:4490 and EPSG:3857 and transforms between them; other codes are not found.
 */
package org.geotools.referencing.crs;

import org.geotools.referencing.AbstractIdentifiedObject;
import org.opengis.referencing.crs.CoordinateReferenceSystem;
import org.opengis.referencing.cs.CoordinateSystem;
import org.opengis.referencing.datum.Datum;

public abstract class AbstractSingleCRS extends AbstractIdentifiedObject implements CoordinateReferenceSystem {

    private final Datum datum;

    private final CoordinateSystem coordinateSystem;

    protected AbstractSingleCRS(String name, int epsgCode, Datum datum, CoordinateSystem coordinateSystem) {
        super(name, epsgCode);
        this.datum = datum;
        this.coordinateSystem = coordinateSystem;
    }

    public Datum getDatum() {
        return datum;
    }

    @Override
    public CoordinateSystem getCoordinateSystem() {
        return coordinateSystem;
    }

    /**
     * With compareMetadata false, two systems are equal when they are of the same kind, on the same
     * datum and with the same axes, whatever their names and identifiers.
     */
    public boolean equals(Object object, boolean compareMetadata) {
        if (object == this) {
            return true;
        }
        if (object == null || object.getClass() != getClass()) {
            return false;
        }
        AbstractSingleCRS that = (AbstractSingleCRS) object;
        if (compareMetadata && !getName().getCode().equals(that.getName().getCode())) {
            return false;
        }
        if (datum != that.datum || coordinateSystem.getDimension() != that.coordinateSystem.getDimension()) {
            return false;
        }
        for (int i = 0; i < coordinateSystem.getDimension(); i++) {
            if (coordinateSystem.getAxis(i) != that.coordinateSystem.getAxis(i)) {
                return false;
            }
        }
        return true;
    }
}
