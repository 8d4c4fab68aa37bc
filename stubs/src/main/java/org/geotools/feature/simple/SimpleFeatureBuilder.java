// Stand-in for GeoTools (org.geotools / org.opengis, not served on Maven Central): a small working
// replacement of the members this project calls, written from its callers.
package org.geotools.feature.simple;

import java.util.Arrays;

import org.opengis.feature.simple.SimpleFeature;
import org.opengis.feature.simple.SimpleFeatureType;

/** Builds features. */
public class SimpleFeatureBuilder {

    /** A feature of the type (made by DataUtilities or FeatureJSON) with the values in attribute order. */
    public static SimpleFeature build(SimpleFeatureType type, Object[] values, String id) {
        return new SimpleFeatureImpl(Arrays.asList(values), (SimpleFeatureTypeImpl) type, id);
    }
}
