// Stand-in for GeoTools (org.geotools / org.opengis, not served on Maven Central): a small working
// replacement of the members this project calls, written from its callers.
package org.geotools.data;

import java.io.IOException;
import java.io.Serializable;
import java.util.Map;

/** Makes a data store from connection parameters. */
public interface DataAccessFactory {
    boolean canProcess(Map<String, Serializable> params);

    DataStore createDataStore(Map<String, Serializable> params) throws IOException;
}
