// Stand-in for GeoTools (org.geotools / org.opengis, not served on Maven Central): a small working
// replacement of the members this project calls, written from its callers.
package org.geotools.data.simple;

import org.opengis.feature.simple.SimpleFeatureType;

/** The features of one type. */
public interface SimpleFeatureSource {
    SimpleFeatureType getSchema();
}
