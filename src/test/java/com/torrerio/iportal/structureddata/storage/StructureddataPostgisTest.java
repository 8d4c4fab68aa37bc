package com.torrerio.iportal.structureddata.storage;

import com.torrerio.services.components.commontypes.DataSourceConnectionPoolInfo;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The structured data storage on PostgreSQL/PostGIS (its address from -Dpostgres.host, default 127.0.0.1), as
 * StorageManager opens it. The tables themselves are imported, queried and edited over HTTP in
 * PortalStructureddataRestTest.
 */
public class StructureddataPostgisTest {

    public static DataSourceConnectionPoolInfo storage() {
        DataSourceConnectionPoolInfo info = new DataSourceConnectionPoolInfo();
        info.dbType = DataSourceConnectionPoolInfo.DataBaseType.POSTGRESQL;
        info.driverClass = "org.postgresql.Driver";
        String host = System.getProperty("postgres.host", System.getenv().getOrDefault("POSTGRES_HOST", "127.0.0.1"));
        info.jdbcUrl = "jdbc:postgresql://" + host + ":5432/torrerio";
        info.username = "torrerio";
        info.password = "torrerio";
        StorageManager.getInstance().setDefaultIfNull(info);
        info.minPoolSize = "1";
        info.initialPoolSize = "1";
        return info;
    }

    @BeforeClass
    public static void open() {
        StorageManager.getInstance().resetStorage(storage());
    }

    @AfterClass
    public static void close() {
        StorageManager.getInstance().destroy();
    }

    /** The check that the handler makes at start: a read-only user can be made (and is dropped again). */
    @Test
    public void readOnlyUserMadeAndDropped() {
        StorageManager.getInstance().checkCreateUserPermission(storage());
    }
}
