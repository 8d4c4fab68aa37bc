/*
 * Checks that starting the portal with a monitor records pool in iportal-monitor.xml adds the
 * monitor tables to an existing SQLite database and keeps a table and row already there. The test
 * writes the monitor config and builds the database file with a two-column nodebaseinfo table and
 * one row before the site starts. After the start, it reads the file back over plain JDBC through
 * the query helper.
 */
package com.torrerio.iportal.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The portal's node monitor database: with the monitor records' pool in iportal-monitor.xml, the portal's start
 * starts that database and creates the monitor tables that it lacks, keeping those it has.
 */
public class PortalMonitorDatabaseTest {
    /**
     * Each test gets a fresh home that is deleted afterwards, so no monitor.db carries over from
     * an earlier run.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void theStartCreatesTheMonitorTablesThatTheDatabaseLacks() throws Exception {
        // The site is created here but started only after the config and the database are written,
        // so the portal reads both at its start.
        PortalTestSite site = PortalTestSite.create(new File(folder.getRoot(), "home"));
        try {
            // The relative jdbcUrl has to name the same file as db below; the assertions after the
            // start only hold if the portal opens that file.
            FileUtils.writeStringToFile(new File(site.server.config(), "iportal-monitor.xml"),
                    "<monitor><dataSourceConnectionPoolInfo><dbType>SQLITE</dbType>"
                            + "<jdbcUrl>jdbc:sqlite:./WEB-INF/iportaldata/monitor.db</jdbcUrl></dataSourceConnectionPoolInfo></monitor>",
                    StandardCharsets.UTF_8);
            File db = new File(site.server.config(), "iportaldata/monitor.db");
            // SQLite creates a missing database file but not its missing parent folders, so
            // iportaldata is made first.
            db.getParentFile().mkdirs();
            // The table gets only two columns, so the expected column list after the start shows
            // that it was kept as it is rather than rebuilt.
            query(db, "CREATE TABLE nodebaseinfo (id TEXT PRIMARY KEY, address TEXT)");
            // This row is read back at the end to show that the start kept an existing table's
            // data.
            query(db, "INSERT INTO nodebaseinfo VALUES ('node1', 'http://localhost:8090/iserver')");

            site.start();
            // The expected text gives every table except SQLite's own, each column as
            // table.column: nodebaseinfo still has only id and address, and monitorrecords,
            // instanceaccessrecords and monitorexceptioninfos have been added.
            assertEquals("nodebaseinfo.id,nodebaseinfo.address,monitorrecords.nodeId,monitorrecords.contentType,"
                    + "monitorrecords.time,monitorrecords.cpuRatio,monitorrecords.memoryRatio,instanceaccessrecords.userName,"
                    + "instanceaccessrecords.proxyNode,instanceaccessrecords.remoteAddress,instanceaccessrecords.accessTime,"
                    + "instanceaccessrecords.method,instanceaccessrecords.requestURL,instanceaccessrecords.queryString,"
                    + "instanceaccessrecords.instanceName,instanceaccessrecords.responseCode,instanceaccessrecords.componentType,"
                    + "instanceaccessrecords.interfaceType,monitorexceptioninfos.id,monitorexceptioninfos.nodeId,"
                    + "monitorexceptioninfos.type,monitorexceptioninfos.level,monitorexceptioninfos.content,"
                    + "monitorexceptioninfos.status,monitorexceptioninfos.occurTime",
                    query(db, "SELECT group_concat(m.name || '.' || p.name) FROM sqlite_master m, pragma_table_info(m.name) p"
                            + " WHERE m.type = 'table' AND m.name NOT LIKE 'sqlite_%'"));
            assertEquals("node1", query(db, "SELECT id FROM nodebaseinfo"));
        } finally {
            // Closing the site in finally shuts the started portal down even when an assertion
            // fails.
            site.close();
        }
    }

    /** The first column of the statement's first row, or null for a statement without rows. */
    private static String query(File db, String sql) throws Exception {
        // Each call opens its own connection and closes it together with the statement, so no
        // handle stays open on the file while the portal starts.
        try (Connection connection = DriverManager.getConnection("jdbc:sqlite:" + db.getAbsolutePath());
                Statement statement = connection.createStatement()) {
            // For CREATE and INSERT, execute returns false because they give no result set, so
            // those calls answer null.
            if (!statement.execute(sql)) {
                return null;
            }
            try (ResultSet resultSet = statement.getResultSet()) {
                // A statement that gives a result set must give at least one row; an empty result
                // fails the test instead of returning null.
                assertTrue(resultSet.next());
                return resultSet.getString(1);
            }
        }
    }
}
