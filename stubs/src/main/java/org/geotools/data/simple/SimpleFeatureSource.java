// Stand-in for GeoTools (org.geotools / org.opengis, not served on Maven Central): a small working
// replacement of the members this project calls, written from its callers.
package org.geotools.data.simple;

import org.opengis.feature.simple.SimpleFeatureType;

/** The features of one type. */
public interface SimpleFeatureSource {
    SimpleFeatureType getSchema();

    /** All features of the source; sources that cannot read their features say so. */
    default SimpleFeatureCollection getFeatures() throws java.io.IOException {
        throw new java.io.IOException("the features of " + getSchema().getTypeName() + " cannot be read");
    }
}
