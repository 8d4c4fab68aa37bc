// Stand-in for GeoTools (org.geotools / org.opengis, not served on Maven Central): a small working
// replacement of the members this project calls, written from its callers.
package org.geotools.feature;

/** A collection of features of one schema. */
public interface FeatureCollection<T, F> {
    T getSchema();

    FeatureIterator<F> features();

    int size();
}
