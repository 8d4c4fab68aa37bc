/*
 * Runs against a live PostgreSQL with PostGIS, using the connection info from
 * StructureddataPostgisTest.storage() and the torrerio user. Each database test first drops its
 * own schema so it starts empty. It then builds the config or DAO and disposes of it in a finally
 * block, so the resource is released even when an assertion fails. The last test needs no
 * database: a proxy SqlSession hands the change scanner a fixed timestamp to show how fractional
 * seconds are kept.
 */
package com.torrerio.server.config.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.torrerio.iportal.structureddata.storage.StructureddataPostgisTest;
import com.torrerio.server.commontypes.ServiceConfigEventLog;
import com.torrerio.server.config.ComponentSetting;
import com.torrerio.server.config.Config;
import com.torrerio.server.config.ServiceStorageInfo;
import com.torrerio.server.config.ServiceStorageType;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.apache.ibatis.session.SqlSession;
import org.junit.Test;

/**
 * The server's service config kept in PostgreSQL/PostGIS (-Dpostgres.host, default 127.0.0.1): a component written
 * through the first config's writer is read back by a second start on the same storage, and the config monitor sees
 * another server's change; the services' instance records are kept there too.
 */
public class PostGisConfigStorageTest {
    @Test
    public void aWrittenComponentIsReadBackByASecondStart() throws Exception {
        // All table names are given here so the raw insert later can address configtest.services
        // and configtest.services_events directly.
        ServiceStorageInfo info = new ServiceStorageInfo();
        info.type = ServiceStorageType.POSTGRESQL;
        info.connInfo = StructureddataPostgisTest.storage();
        info.schemaName = "configtest";
        info.tableName = "services";
        info.metaTableName = "services_meta";
        info.eventLogTableName = "services_events";
        try (Connection c = DriverManager.getConnection(info.connInfo.jdbcUrl, "torrerio", "torrerio");
             Statement s = c.createStatement()) {
            // cascade drops the tables in the schema too, so the first start must create the
            // schema and its tables itself.
            s.execute("drop schema if exists configtest cascade");
        }

        Config first = ConfigFactory.newInstance(info);
        ComponentSetting component = new ComponentSetting();
        component.name = "map-test";
        component.type = "com.torrerio.services.components.impl.MapImpl";
        component.providers = "ugcMapProvider-test";
        // The first config is disposed before the second start, so the component must be read back
        // from the database.
        assertTrue(first.getWriter().addComponentSetting(component));
        ((SQLConfigImpl) first).dispose();

        Config second = ConfigFactory.newInstance(info);
        try {
            ComponentSetting read = second.getComponentSetting("map-test");
            assertNotNull(read);
            assertEquals("ugcMapProvider-test", read.providers);

            // The monitor sees a change that another server logged after the database's current time.
            SQLConfigMonitor.SQLRecentChangeScanner scanner = new SQLConfigMonitor.SQLRecentChangeScanner(
                    SQLServiceSettingParser.stringInstance, "configtest", "services_events", ((SQLConfigImpl) second)::getSqlSession);
            // The scanner's starting point is taken from the database. The event inserted next is
            // stamped one second after the database's localtimestamp, so it falls after this
            // point.
            Date since = scanner.getLastModified();
            try (Connection c = DriverManager.getConnection(info.connInfo.jdbcUrl, "torrerio", "torrerio");
                 Statement s = c.createStatement()) {
                // The row copies map-test's type, enabled flag and setting under a new name and
                // another server id.
                s.execute("insert into configtest.services_events (type, name, enabled, setting, event_type, iserverid, timestamp)"
                        + " select type, 'map-other', enabled, setting, 'Update', 'other-server', localtimestamp + interval '1 second'"
                        + " from configtest.services where name = 'map-test'");
            }
            List<ServiceConfigEventLog> events = scanner.queryRecentChangeEvents(since);
            // Exactly one event must come back, and it is the inserted one, so nothing logged
            // before the starting point is returned.
            assertEquals(1, events.size());
            assertEquals("map-other", events.get(0).name);
        } finally {
            ((SQLConfigImpl) second).dispose();
        }
    }

    @Test
    public void instanceRecordsAreKept() throws Exception {
        ServiceStorageInfo info = new ServiceStorageInfo();
        info.type = ServiceStorageType.POSTGRESQL;
        info.connInfo = StructureddataPostgisTest.storage();
        info.schemaName = "recordtest";
        try (Connection c = DriverManager.getConnection(info.connInfo.jdbcUrl, "torrerio", "torrerio");
             Statement s = c.createStatement()) {
            s.execute("drop schema if exists recordtest cascade");
        }
        InstanceRecordInfoDao records = new InstanceRecordInfoDao();
        // init gets the storage info with only its type, connection and schema set.
        records.init(info);
        try {
            records.addInfo("map-world/rest", "map-world", false, "2026-01-01 10:00:00", null, null);
            records.updateLabel("[\"a\"]", "map-world/rest", "map-world", false);
            // The record holds the time at index 0, the label JSON at 2 and the flag as the text
            // "false" at 3.
            String[] record = records.selectInfo("map-world/rest");
            assertEquals("2026-01-01 10:00:00", record[0]);
            assertEquals("[\"a\"]", record[2]);
            assertEquals("false", record[3]);
            assertEquals(1, records.selectAll().size());
            // removeInfo takes the component name and flag rather than the instance name, and the
            // single record goes with it.
            records.removeInfo("map-world", false);
            assertTrue(records.selectAll().isEmpty());
        } finally {
            records.dispose();
        }
    }

    @Test
    public void startsWithOnlyTheConnectionGiven() throws Exception {
        // The system config holds only the storage type, the schema and the connection, and the
        // file is deleted when the JVM exits.
        File system = File.createTempFile("iserver-system", ".xml");
        system.deleteOnExit();
        Files.write(system.toPath(), ("<server><serviceStorage><type>POSTGRESQL</type><schemaName>connonlytest</schemaName>"
                + "<connInfo><dbType>POSTGRESQL</dbType><jdbcUrl>" + StructureddataPostgisTest.storage().jdbcUrl
                + "</jdbcUrl><username>torrerio</username><password>torrerio</password></connInfo></serviceStorage></server>")
                .getBytes(StandardCharsets.UTF_8));
        SystemConfigParser parser = new SystemConfigParser(system);
        parser.parse();
        // No table names are given, so ConfigFactory must open a session from the parsed
        // connection and schema alone.
        Config config = ConfigFactory.newInstance(parser.getServiceStorageInfo());
        try {
            assertNotNull(((SQLConfigImpl) config).getSqlSession());
            // as the server's start does
            config.getMonitor().start();
        } finally {
            // stop runs in the finally block even if start threw, and always before dispose.
            config.getMonitor().stop();
            ((SQLConfigImpl) config).dispose();
        }
    }

    @Test
    public void theDatabaseTimeWithMicrosecondsIsReadToTheMillisecond() throws Exception {
        // The value has six fractional digits, 123456 microseconds; the expected value keeps .123,
        // so the remaining 456 microseconds do not show in the Date.
        Timestamp now = Timestamp.valueOf("2026-01-01 10:00:00.123456");
        // The proxy answers selectList with one row mapping "timestamp" to that value and returns
        // null for every other method, so getLastModified can only get its value from a selectList
        // call.
        SqlSession session = (SqlSession) Proxy.newProxyInstance(SqlSession.class.getClassLoader(),
                new Class<?>[] {SqlSession.class}, (proxy, method, args) -> "selectList".equals(method.getName())
                        ? Collections.singletonList(Collections.singletonMap("timestamp", now)) : null);
        SQLConfigMonitor.SQLRecentChangeScanner scanner = new SQLConfigMonitor.SQLRecentChangeScanner(
                SQLServiceSettingParser.stringInstance, "configtest", "services_events", () -> session);

        Date since = scanner.getLastModified();

        // Comparing getTime values checks at millisecond precision, so the .123 fraction must
        // survive rather than be cut to whole seconds.
        assertEquals(Timestamp.valueOf("2026-01-01 10:00:00.123").getTime(), since.getTime());
    }
}
