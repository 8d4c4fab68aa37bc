// Stand-in for GeoTools (org.geotools / org.opengis, not served on Maven Central): a small working
// replacement of the members this project calls, written from its callers.
package org.geotools.data.postgis;

import org.geotools.jdbc.JDBCDataStore;

/** The SQL of PostGIS: names are quoted with double quotes. */
public class PostGISDialect {

    private final JDBCDataStore dataStore;

    public PostGISDialect(JDBCDataStore dataStore) {
        this.dataStore = dataStore;
    }

    public JDBCDataStore getDataStore() {
        return dataStore;
    }

    /** Appends the column name, quoted. */
    public void encodeColumnName(String raw, StringBuilder sql) {
        sql.append('"').append(raw.replace("\"", "\"\"")).append('"');
    }
}
