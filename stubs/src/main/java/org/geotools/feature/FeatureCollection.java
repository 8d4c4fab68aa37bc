// Stand-in for GeoTools (org.geotools / org.opengis, not served on Maven Central): a small working
// replacement of the members this project calls, written from its callers.
package org.geotools.feature;

import org.geotools.geometry.jts.ReferencedEnvelope;
import org.locationtech.jts.geom.Geometry;
import org.opengis.feature.simple.SimpleFeature;

/** A collection of features of one schema. */
public interface FeatureCollection<T, F> {
    T getSchema();

    FeatureIterator<F> features();

    int size();

    /** The envelope of the features' default geometries (empty when there are none), with no reference system. */
    default ReferencedEnvelope getBounds() {
        ReferencedEnvelope bounds = new ReferencedEnvelope();
        try (FeatureIterator<F> iterator = features()) {
            while (iterator.hasNext()) {
                F feature = iterator.next();
                Object geometry = feature instanceof SimpleFeature ? ((SimpleFeature) feature).getDefaultGeometry() : null;
                if (geometry instanceof Geometry) {
                    bounds.expandToInclude(((Geometry) geometry).getEnvelopeInternal());
                }
            }
        }
        return bounds;
    }
}
