/*
 * Builds GeoTools JDBC data stores from connection settings for the DatasourceTool implementations
 * that extend it. getJDBCDataStore writes the connection keys into the caller's parameter map. For
 * postgis it then asks a pluggable lookup strategy for one specific factory, and otherwise lets
 * DataStoreFinder pick a factory from the map. The default strategy scans the factories that
 * DataStoreFinder lists, and a subclass may swap it through setPostGISDataStoreFactory.
 */
package com.torrerio.server.api;

import java.io.IOException;
import java.io.Serializable;
import java.util.Iterator;
import java.util.Map;

import org.geotools.data.DataAccessFactory;
import org.geotools.data.DataStoreFinder;
import org.geotools.jdbc.JDBCDataStore;

public abstract class AbstractGeoToolsDatasourceGetter implements DatasourceTool {

    /**
     * Strategy that locates the preferred postgis factory; the constructor sets it to the scanning
     * implementation.
     */
    private PostGISDataStoreFactory postGISDataStoreFactory;

    public AbstractGeoToolsDatasourceGetter() {
        postGISDataStoreFactory = new PostGISDataStoreFactoryImp();
    }

    /**
     * Adds six connection keys to paramsMap, overwriting any entries of those names and keeping
     * others such as schema. dbType must be non-null. The result may be null when no factory
     * accepts the map. It is cast to JDBCDataStore, so a non-JDBC store would throw
     * ClassCastException. An IOException becomes a RuntimeException whose message names only the
     * dbType.
     */
    protected JDBCDataStore getJDBCDataStore(Map<String, Serializable> paramsMap, String dbType, String server, int port, String dataBase, String user, String password) {
        paramsMap.put("dbtype", dbType);
        paramsMap.put("host", server);
        paramsMap.put("port", port);
        paramsMap.put("database", dataBase);
        paramsMap.put("user", user);
        paramsMap.put("passwd", password);

        JDBCDataStore dataStore = null;
        try {
            // For postgis, a factory found by the strategy is used directly. If none is found, the
            // generic finder is used, as for every other dbType.
            if (dbType.equals("postgis")) {
                DataAccessFactory postgisDataStoreFactory = postGISDataStoreFactory.getPostGISDataStoreFactory();
                if (postgisDataStoreFactory != null) {
                    dataStore = (JDBCDataStore) postgisDataStoreFactory.createDataStore(paramsMap);
                } else {
                    dataStore = (JDBCDataStore) DataStoreFinder.getDataStore(paramsMap);
                }
            } else {
                dataStore = (JDBCDataStore) DataStoreFinder.getDataStore(paramsMap);
            }
        } catch (IOException e) {
            throw new RuntimeException("this database[" + dbType + "] connect failed");
        }
        return dataStore;
    }

    interface PostGISDataStoreFactory {
        DataAccessFactory getPostGISDataStoreFactory();
    }

    /**
     * Inner class, so each instance belongs to an enclosing getter. It compares each available
     * factory by its fully qualified class name string, so no type reference to that class is
     * needed here. It returns the first match, or null when none matches.
     */
    class PostGISDataStoreFactoryImp implements PostGISDataStoreFactory {
        @Override
        public DataAccessFactory getPostGISDataStoreFactory() {
            Iterator<? extends DataAccessFactory> iterator = DataStoreFinder.getAvailableDataStores();
            while (iterator.hasNext()) {
                DataAccessFactory dataAccessFactory = iterator.next();
                if (dataAccessFactory.getClass().getName().equals("com.torrerio.services.providers.util.PostgisDataStoreFactory")) {
                    return dataAccessFactory;
                }
            }
            return null;
        }
    }

    /**
     * Replaces the lookup used by later getJDBCDataStore calls; a strategy that returns null makes
     * postgis fall back to DataStoreFinder.
     */
    protected void setPostGISDataStoreFactory(PostGISDataStoreFactory postGISDataStoreFactory) {
        this.postGISDataStoreFactory = postGISDataStoreFactory;
    }
}
