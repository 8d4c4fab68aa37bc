// Stand-in for GeoTools (org.geotools / org.opengis, not served on Maven Central): a small working
// replacement of the members this project calls, written from its callers.
package org.geotools.data;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;

import org.geotools.jdbc.JDBCDataStore;

/**
 * Finds the factory for connection parameters: factories registered under META-INF/services, then
 * the built-in PostGIS one (dbtype=postgis), which connects with JDBC.
 */
public final class DataStoreFinder {
    private DataStoreFinder() {
    }

    public static Iterator<DataAccessFactory> getAvailableDataStores() {
        List<DataAccessFactory> factories = new ArrayList<>();
        for (DataAccessFactory factory : ServiceLoader.load(DataAccessFactory.class)) {
            factories.add(factory);
        }
        factories.add(JDBCDataStore.POSTGIS_FACTORY);
        return factories.iterator();
    }

    /** The store the first factory that accepts the parameters makes; null when none does. */
    public static DataStore getDataStore(Map<String, Serializable> params) throws IOException {
        Iterator<DataAccessFactory> iterator = getAvailableDataStores();
        while (iterator.hasNext()) {
            DataAccessFactory factory = iterator.next();
            if (factory.canProcess(params)) {
                return factory.createDataStore(params);
            }
        }
        return null;
    }
}
