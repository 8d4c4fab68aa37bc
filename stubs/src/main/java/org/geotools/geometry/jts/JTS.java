/*
 * Stand-in for the GeoTools referencing API (gt-referencing, gt-metadata, gt-main), which Maven Central
 * does not serve. Only the members the project calls. It knows the coordinate reference systems
 * EPSG:4326, EPSG:4490 and EPSG:3857 and transforms between them; other codes are not found.
 */
package org.geotools.geometry.jts;

import org.geotools.geometry.DirectPosition2D;
import org.locationtech.jts.geom.CoordinateSequence;
import org.locationtech.jts.geom.CoordinateSequenceFilter;
import org.locationtech.jts.geom.Geometry;
import org.opengis.geometry.MismatchedDimensionException;
import org.opengis.referencing.operation.MathTransform;
import org.opengis.referencing.operation.TransformException;

public final class JTS {

    private JTS() {
    }

    /**
     * @return a copy of the geometry with every coordinate transformed.
     */
    public static Geometry transform(Geometry geometry, final MathTransform transform)
            throws MismatchedDimensionException, TransformException {
        Geometry result = geometry.copy();
        final TransformException[] failure = new TransformException[1];
        result.apply(new CoordinateSequenceFilter() {
            @Override
            public void filter(CoordinateSequence seq, int i) {
                if (failure[0] != null) {
                    return;
                }
                try {
                    DirectPosition2D target = new DirectPosition2D();
                    transform.transform(new DirectPosition2D(seq.getX(i), seq.getY(i)), target);
                    seq.setOrdinate(i, 0, target.x);
                    seq.setOrdinate(i, 1, target.y);
                } catch (TransformException e) {
                    failure[0] = e;
                }
            }

            @Override
            public boolean isDone() {
                return failure[0] != null;
            }

            @Override
            public boolean isGeometryChanged() {
                return true;
            }
        });
        if (failure[0] != null) {
            throw failure[0];
        }
        result.geometryChanged();
        return result;
    }
}
