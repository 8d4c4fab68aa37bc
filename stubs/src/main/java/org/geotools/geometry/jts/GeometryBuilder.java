// Stand-in for GeoTools (org.geotools / org.opengis, not served on Maven Central): a small working
// replacement of the members this project calls, written from its callers.
package org.geotools.geometry.jts;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.Polygon;

/** Builds JTS geometries from plain numbers. */
public class GeometryBuilder {
    private final GeometryFactory factory;

    public GeometryBuilder() {
        this(new GeometryFactory());
    }

    public GeometryBuilder(GeometryFactory factory) {
        this.factory = factory;
    }

    /** The rectangle with the two corners (x1, y1) and (x2, y2). */
    public Polygon box(double x1, double y1, double x2, double y2) {
        return factory.createPolygon(new Coordinate[] {new Coordinate(x1, y1), new Coordinate(x1, y2),
                new Coordinate(x2, y2), new Coordinate(x2, y1), new Coordinate(x1, y1)});
    }

    /** The polygon of the ring x0, y0, x1, y1, ...; empty without ordinates. */
    public Polygon polygon(double... ordinates) {
        if (ordinates == null || ordinates.length == 0) {
            return factory.createPolygon();
        }
        int n = ordinates.length / 2;
        boolean closed = ordinates[0] == ordinates[2 * n - 2] && ordinates[1] == ordinates[2 * n - 1];
        Coordinate[] ring = new Coordinate[closed ? n : n + 1];
        for (int i = 0; i < n; i++) {
            ring[i] = new Coordinate(ordinates[2 * i], ordinates[2 * i + 1]);
        }
        if (!closed) {
            ring[n] = new Coordinate(ring[0]);
        }
        return factory.createPolygon(ring);
    }
}
