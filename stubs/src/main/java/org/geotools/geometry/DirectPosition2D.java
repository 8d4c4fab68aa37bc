/*
 * Stand-in for the GeoTools referencing API (gt-referencing, gt-metadata, gt-main), which Maven Central
 * does not serve. Only the members the project calls. It knows the coordinate reference systems
 * EPSG:4326, EPSG:4490 and EPSG:3857 and transforms between them; other codes are not found.
 */
package org.geotools.geometry;

import org.opengis.geometry.DirectPosition;

public class DirectPosition2D extends java.awt.geom.Point2D.Double implements DirectPosition {
    private static final long serialVersionUID = 1L;

    public DirectPosition2D() {
    }

    public DirectPosition2D(double x, double y) {
        super(x, y);
    }

    @Override
    public int getDimension() {
        return 2;
    }

    @Override
    public double getOrdinate(int dimension) {
        switch (dimension) {
            case 0:
                return x;
            case 1:
                return y;
            default:
                throw new IndexOutOfBoundsException(String.valueOf(dimension));
        }
    }

    @Override
    public void setOrdinate(int dimension, double value) {
        switch (dimension) {
            case 0:
                x = value;
                break;
            case 1:
                y = value;
                break;
            default:
                throw new IndexOutOfBoundsException(String.valueOf(dimension));
        }
    }
}
