// Stand-in for GeoTools (org.geotools / org.opengis, not served on Maven Central): a small working
// replacement of the members this project calls, written from its callers.
package org.geotools.feature;

/** Iterates the features of a collection; close it when done. */
public interface FeatureIterator<F> extends AutoCloseable {
    boolean hasNext();

    F next();

    @Override
    void close();
}
