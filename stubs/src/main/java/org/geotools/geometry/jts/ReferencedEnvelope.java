// Stand-in for GeoTools (org.geotools / org.opengis, not served on Maven Central): a small working
// replacement of the members this project calls, written from its callers.
package org.geotools.geometry.jts;

import org.locationtech.jts.geom.Envelope;
import org.opengis.referencing.crs.CoordinateReferenceSystem;

/** An envelope with the reference system of its coordinates (null when unknown). */
public class ReferencedEnvelope extends Envelope {

    private static final long serialVersionUID = 1L;

    private final CoordinateReferenceSystem crs;

    /** An empty envelope. */
    public ReferencedEnvelope() {
        this.crs = null;
    }

    public ReferencedEnvelope(double x1, double x2, double y1, double y2, CoordinateReferenceSystem crs) {
        super(x1, x2, y1, y2);
        this.crs = crs;
    }

    public CoordinateReferenceSystem getCoordinateReferenceSystem() {
        return crs;
    }
}
