package com.torrerio.server.config.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.torrerio.iportal.structureddata.storage.StructureddataPostgisTest;
import com.torrerio.server.config.ComponentSetting;
import com.torrerio.server.config.Config;
import com.torrerio.server.config.ServiceStorageInfo;
import com.torrerio.server.config.ServiceStorageType;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.junit.Test;

/**
 * The server's service config kept in PostgreSQL/PostGIS (-Dpostgres.host, default 127.0.0.1): a component written
 * through the first config's writer is read back by a second start on the same storage.
 */
public class PostGisConfigStorageTest {
    @Test
    public void aWrittenComponentIsReadBackByASecondStart() throws Exception {
        ServiceStorageInfo info = new ServiceStorageInfo();
        info.type = ServiceStorageType.POSTGRESQL;
        info.connInfo = StructureddataPostgisTest.storage();
        info.schemaName = "configtest";
        info.tableName = "services";
        info.metaTableName = "services_meta";
        info.eventLogTableName = "services_events";
        try (Connection c = DriverManager.getConnection(info.connInfo.jdbcUrl, "torrerio", "torrerio");
             Statement s = c.createStatement()) {
            s.execute("drop schema if exists configtest cascade");
        }

        Config first = ConfigFactory.newInstance(info);
        ComponentSetting component = new ComponentSetting();
        component.name = "map-test";
        component.type = "com.torrerio.services.components.impl.MapImpl";
        component.providers = "ugcMapProvider-test";
        assertTrue(first.getWriter().addComponentSetting(component));
        ((SQLConfigImpl) first).dispose();

        Config second = ConfigFactory.newInstance(info);
        try {
            ComponentSetting read = second.getComponentSetting("map-test");
            assertNotNull(read);
            assertEquals("ugcMapProvider-test", read.providers);
        } finally {
            ((SQLConfigImpl) second).dispose();
        }
    }
}
