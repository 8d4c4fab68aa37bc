/*
 * Lists the vector dataset names in a PostGIS database. getDatasets parses host and port from the
 * connection info and builds a JDBC data store through the inherited getJDBCDataStore. It then
 * checks over an auto-commit connection that the requested schema exists. Finally it filters the
 * store's type names twice: first it drops names in a fixed system-table list, then it keeps only
 * types whose schema has a geometry attribute. Once the data store has been created, it is
 * disposed on every path.
 */
package com.torrerio.server.api;

import com.google.common.collect.Lists;
import com.torrerio.services.components.commontypes.DatasourceConnectionInfo;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.io.IOException;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.geotools.data.DefaultTransaction;
import org.geotools.data.simple.SimpleFeatureSource;
import org.geotools.jdbc.JDBCDataStore;
import org.slf4j.cal10n.LocLogger;

public class GeoToolsPostgisDatasourceGetter extends AbstractGeoToolsDatasourceGetter {
    /**
     * Resource bundle used to build the localized logger below.
     */
    protected static final ResourceManager message = ResourceManager.getCommontypesResource();
    protected static final LocLogger locLogger = LogUtil.getLocLogger(GeoToolsPostgisDatasourceGetter.class, message);

    /**
     * Reads every schema row, although checkPostgisSchemaExist uses only the schema_name column.
     */
    protected final static String QUERY_POSTGIS_SCHEMAS = "select * from information_schema.schemata;";

    public GeoToolsPostgisDatasourceGetter() {
        super();
    }


    /**
     * Errors of any kind surface as RuntimeException. A failure inside the connection block is
     * wrapped once there and again by the outer catch, so the final message is the inner
     * exception's toString text.
     */
    @Override
    public List<String> getDatasets(DatasourceConnectionInfo datasourceConnectionInfo, String schemaName) {
        String server = datasourceConnectionInfo.server;
        server = server.replace("http://", "").replace("https://", "");
        String[] split = server.split(":");
        String s = split[0];
        int port = 5432;
        if (split.length >= 2) {
            port = Integer.parseInt(split[1]);
        }
        Map<String, Serializable> params = new HashMap<>();
        // A blank schema name selects public for the data store. The existence check below then
        // passes without querying, because it also treats blank as valid.
        if (StringUtils.isBlank(schemaName)) {
            params.put("schema", "public");
        } else {
            params.put("schema", schemaName);
        }
        JDBCDataStore jdbcDataStore = null;
        try {
            jdbcDataStore = getJDBCDataStore(params, "postgis", s, port, datasourceConnectionInfo.dataBase, datasourceConnectionInfo.user, datasourceConnectionInfo.password);
            // Null means no factory accepted the parameters.
            if (jdbcDataStore == null) {
                throw new RuntimeException("no postgis data store could be created for the connection parameters");
            }
            // The connection serves only the schema check and is closed before the type names are
            // read.
            try (Connection connect = jdbcDataStore.getConnection(DefaultTransaction.AUTO_COMMIT)) {
                if (!checkPostgisSchemaExist(connect, schemaName)) {
                    throw new RuntimeException("schema does not exist");
                }
            } catch (SQLException | IOException | RuntimeException e) {
                throw new RuntimeException(e);
            }
            // Both filters are independent, so their order does not change the result. The name
            // filter is cheap, and isVectorDataset opens a feature source for each remaining name.
            return filterFeatureType(filterTypeNames(jdbcDataStore.getTypeNames()), jdbcDataStore);
        } catch (IOException | RuntimeException e) {
            throw new RuntimeException(e.getMessage(), e);
        } finally {
            // Runs on success and on failure, releasing the store's resources.
            if (jdbcDataStore != null) jdbcDataStore.dispose();
        }
    }

    /**
     * Keeps the input order. A name whose feature source cannot be read is dropped rather than
     * failing the whole listing.
     */
    public static List<String> filterFeatureType(List<String> typeNames, JDBCDataStore dataStore) {
        List<String> result = new ArrayList<>();
        for (String typeName : typeNames) {
            if (isVectorDataset(dataStore, typeName)) {
                result.add(typeName);
            }
        }
        return result;
    }

    /**
     * A type counts as vector only if it has a feature source, a schema and a geometry descriptor,
     * so a table without a geometry column returns false. Any exception is logged at debug level
     * and yields false.
     */
    public static boolean isVectorDataset(JDBCDataStore dataStore, String typeName) {
        try {
            SimpleFeatureSource featureSource = dataStore.getFeatureSource(typeName);
            return featureSource != null && featureSource.getSchema() != null && featureSource.getSchema().getGeometryDescriptor() != null;
        } catch (Exception e) {
            locLogger.debug("Failed to get feature source of " + typeName, e);
            return false;
        }
    }

    /**
     * A blank name returns true without querying. Otherwise the name must match a schema_name
     * value exactly and case-sensitively, so "Public" does not match "public". An SQLException is
     * rethrown as RuntimeException.
     */
    public static boolean checkPostgisSchemaExist(Connection conn, String schemaName) {
        if (StringUtils.isBlank(schemaName)) {
            return true;
        }
        try (Statement statement = conn.createStatement()) {
            if (statement == null) return false;
            ResultSet resultSet = statement.executeQuery(QUERY_POSTGIS_SCHEMAS);
            List<String> schemas = new ArrayList<>();
            while (resultSet.next()) {
                schemas.add(resultSet.getString("schema_name"));
            }
            if (!schemas.contains(schemaName)) {
                return false;
            }
            return true;
        } catch (SQLException e) {
            throw new RuntimeException("failed to query postgis schemas: " + e.getMessage(), e);
        }
    }

    /**
     * Returns the names that are not in the system list, in their original order.
     */
    protected List<String> filterTypeNames(String[] typeNames) {
        List<String> filteredTypeNames = Lists.newArrayList();
        for (String typeName : typeNames) {
            if (!systemName(typeName)) {
                filteredTypeNames.add(typeName);
            }
        }
        return filteredTypeNames;
    }


    /**
     * Lower-cases with Locale.ROOT so the match doesn't depend on the default locale: "SmRegister"
     * and "SMREGISTER" both match. A null name throws NullPointerException.
     */
    public static boolean systemName(String name) {
        switch (name.toLowerCase(Locale.ROOT)) {
            case "smbandregister":
            case "smcodedomains":
            case "smdatasourceinfo":
            case "smdomainfield":
            case "smdomains":
            case "smfieldinfo":
            case "smrangedomains":
            case "smimgregister":
            case "smtoporelation":
            case "smsequencemanage":
            case "smtoporules":
            case "smuserinfo":
            case "packet_metadatas":
            case "smregister":
            case "smentityrelation":
            case "smddrdynseg":
            case "smworkspace":
            case "smdatasetgroup":
            case "smversionconflicts":
            case "smversiondtitems":
            case "smversionitems":
            case "smversions":
            case "smhistoricalmoments":
            case "smhistoricalversions":
            case "pointcloud_formats":
            case "pointcloud_columns":
                return true;
        }
        return false;
    }
}
