// Stand-in for GeoTools (org.geotools / org.opengis, not served on Maven Central): a small working
// replacement of the members this project calls, written from its callers.
package org.geotools.data;

import java.io.IOException;
import org.geotools.data.simple.SimpleFeatureSource;

/** A data store of one file holding one feature type. */
public interface FileDataStore {
    SimpleFeatureSource getFeatureSource() throws IOException;

    void dispose();
}
