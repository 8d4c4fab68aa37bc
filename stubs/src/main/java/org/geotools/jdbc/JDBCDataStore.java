// Stand-in for GeoTools (org.geotools / org.opengis, not served on Maven Central): a small working
// replacement of the members this project calls, written from its callers.
package org.geotools.jdbc;

import java.io.IOException;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.geotools.data.DataAccessFactory;
import org.geotools.data.DataStore;
import org.geotools.data.Transaction;
import org.geotools.data.simple.SimpleFeatureSource;
import org.opengis.feature.simple.SimpleFeatureType;
import org.opengis.feature.type.GeometryDescriptor;

/**
 * A data store over a JDBC database: its feature types are the tables of one schema, and a table
 * listed in geometry_columns has a geometry.
 */
public class JDBCDataStore implements DataStore {
    /** Makes stores for dbtype=postgis with host, port, database, user, passwd and schema. */
    public static final DataAccessFactory POSTGIS_FACTORY = new DataAccessFactory() {
        @Override
        public boolean canProcess(Map<String, Serializable> params) {
            return params != null && "postgis".equals(params.get("dbtype"));
        }

        @Override
        public DataStore createDataStore(Map<String, Serializable> params) {
            String url = "jdbc:postgresql://" + params.get("host") + ":" + params.get("port") + "/" + params.get("database");
            Object schema = params.get("schema");
            return new JDBCDataStore(url, (String) params.get("user"), (String) params.get("passwd"),
                    schema == null ? "public" : schema.toString());
        }
    };

    private final String url;
    private final String user;
    private final String password;
    private final String schema;

    /** A store not yet connected to any database. */
    public JDBCDataStore() {
        this(null, null, null, "public");
    }

    public JDBCDataStore(String url, String user, String password, String schema) {
        this.url = url;
        this.user = user;
        this.password = password;
        this.schema = schema;
    }

    public String getDatabaseSchema() {
        return schema;
    }

    public Connection getConnection(Transaction transaction) throws IOException {
        try {
            // Each call opens a new connection through DriverManager, where GeoTools takes one
            // from the store's data source and keeps a single connection for a transaction other
            // than AUTO_COMMIT, so calls with the same transaction here do not share a connection.
            Connection connection = DriverManager.getConnection(url, user, password);
            connection.setAutoCommit(transaction == Transaction.AUTO_COMMIT);
            return connection;
        } catch (SQLException e) {
            throw new IOException(e.getMessage(), e);
        }
    }

    private List<String> query(String sql) throws IOException {
        List<String> names = new ArrayList<>();
        try (Connection connection = getConnection(Transaction.AUTO_COMMIT);
             PreparedStatement statement = connection.prepareStatement(sql)) {
            statement.setString(1, schema);
            try (ResultSet rs = statement.executeQuery()) {
                while (rs.next()) {
                    names.add(rs.getString(1));
                }
            }
        } catch (SQLException e) {
            throw new IOException(e.getMessage(), e);
        }
        return names;
    }

    @Override
    public String[] getTypeNames() throws IOException {
        return query("select table_name from information_schema.tables where table_schema = ?").toArray(new String[0]);
    }

    @Override
    public SimpleFeatureSource getFeatureSource(String typeName) throws IOException {
        List<String> geometryTables = query("select f_table_name from geometry_columns where f_table_schema = ?");
        // Any type name gives a feature source here, even one that is no table of the schema,
        // unlike GeoTools, which throws IOException for a type name it does not know.
        final boolean hasGeometry = geometryTables.contains(typeName);
        final SimpleFeatureType type = new SimpleFeatureType() {
            @Override
            public String getTypeName() {
                return typeName;
            }

            @Override
            public GeometryDescriptor getGeometryDescriptor() {
                // The geometry attribute is always called geom here, unlike GeoTools, whose
                // descriptor carries the table's own geometry column name.
                return hasGeometry ? () -> "geom" : null;
            }
        };
        return () -> type;
    }

    @Override
    public void dispose() {
        // connections are opened per call; nothing stays open
    }
}
