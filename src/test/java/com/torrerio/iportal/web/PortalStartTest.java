package com.torrerio.iportal.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torrerio.iportal.web.commontypes.DBColumnInfo;
import com.torrerio.iportal.web.database.DBStructureConstructor;
import com.torrerio.server.host.webapp.TestServer;
import com.torrerio.services.util.ProductTypeUtil;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The portal (iPortal=true) starts from the shipped webapp with the portal's handler tree, behind the licence
 * check: the database context creates the tables that DBStructureConstructor describes at the last version.
 */
public class PortalStartTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ProductTypeUtil.ProductType oldType;

    @Before
    public void portal() {
        oldType = ProductTypeUtil.getProductType();
        ProductTypeUtil.setProductType(ProductTypeUtil.ProductType.iPortal);
    }

    @After
    public void restore() {
        ProductTypeUtil.setProductType(oldType);
    }

    @Test
    public void freshStartCreatesTheTablesAtTheLastVersionAndASecondChangesNothing() throws Exception {
        File home = new File(folder.getRoot(), "home");
        try (TestServer server = new TestServer(home)) {
            server.start(TestServer.PORTAL_HANDLERS);
        }
        File db = new File(home, "WEB-INF/iportaldata/iportal.db");
        Map<String, Set<String>> tables = tables(db);
        Map<String, Map<String, DBColumnInfo>> expected = DBStructureConstructor.getInstance().getCurrentTablesStructure();
        for (Map.Entry<String, Map<String, DBColumnInfo>> table : expected.entrySet()) {
            assertEquals(table.getKey(), table.getValue().keySet(), tables.get(table.getKey()));
        }
        assertEquals(92, expected.size());
        String version = query(db, "SELECT propertyvalue FROM properties WHERE propertyname = 'dbVersion'");
        assertEquals(com.torrerio.iportal.web.commontypes.DBVersion.getLatestVersion().toString(), version);
        String schema = query(db, "SELECT group_concat(sql, ';') FROM sqlite_master");
        String rows = query(db, "SELECT COUNT(*) FROM properties") + "/" + query(db, "SELECT COUNT(*) FROM user_infos");

        try (TestServer server = new TestServer(home)) {
            server.start(TestServer.PORTAL_HANDLERS);
        }
        assertEquals(schema, query(db, "SELECT group_concat(sql, ';') FROM sqlite_master"));
        assertEquals(rows, query(db, "SELECT COUNT(*) FROM properties") + "/" + query(db, "SELECT COUNT(*) FROM user_infos"));
    }

    private static Map<String, Set<String>> tables(File db) throws Exception {
        Map<String, Set<String>> tables = new HashMap<>();
        try (Connection connection = DriverManager.getConnection("jdbc:sqlite:" + db.getAbsolutePath());
                ResultSet resultSet = connection.getMetaData().getColumns(null, null, null, null)) {
            while (resultSet.next()) {
                tables.computeIfAbsent(resultSet.getString("TABLE_NAME"), k -> new HashSet<>()).add(resultSet.getString("COLUMN_NAME"));
            }
        }
        return tables;
    }

    private static String query(File db, String sql) throws Exception {
        try (Connection connection = DriverManager.getConnection("jdbc:sqlite:" + db.getAbsolutePath());
                Statement statement = connection.createStatement();
                ResultSet resultSet = statement.executeQuery(sql)) {
            assertTrue(resultSet.next());
            return resultSet.getString(1);
        }
    }
}
