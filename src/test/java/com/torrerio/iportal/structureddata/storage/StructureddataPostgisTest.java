/*
 * Opens the PostgreSQL storage once for the class through the StorageManager singleton, and checks
 * that read-only database roles can be made and removed. storage() builds the connection
 * description that both the class setup and the test use. Each call returns a fresh object for the
 * same database. The test asks PostgreSQL's pg_roles catalogue itself, over a plain JDBC
 * connection, instead of relying on the manager's own answer.
 */
package com.torrerio.iportal.structureddata.storage;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.torrerio.services.components.commontypes.DataSourceConnectionPoolInfo;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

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
        // The system property wins over the POSTGRES_HOST environment variable, which wins over
        // loopback. The environment lookup runs on every call, even when the property is set.
        String host = System.getProperty("postgres.host", System.getenv().getOrDefault("POSTGRES_HOST", "127.0.0.1"));
        info.jdbcUrl = "jdbc:postgresql://" + host + ":5432/torrerio";
        info.username = "torrerio";
        info.password = "torrerio";
        // The two pool sizes are assigned after this call, so whatever it fills in for them is
        // replaced by 1.
        StorageManager.getInstance().setDefaultIfNull(info);
        info.minPoolSize = "1";
        info.initialPoolSize = "1";
        return info;
    }

    @BeforeClass
    public static void open() {
        // The manager is a singleton, so this storage is shared by every test here until destroy
        // runs after the last one.
        StorageManager.getInstance().resetStorage(storage());
    }

    @AfterClass
    public static void close() {
        StorageManager.getInstance().destroy();
    }

    /** What the handler's check at start rests on: a read-only user is made in the database and dropped again. */
    @Test
    public void readOnlyUserMadeAndDropped() throws SQLException {
        DataSourceConnectionPoolInfo storage = storage();
        // The returned description carries the name of the new role, which is used both to check
        // the role and to drop it.
        DataSourceConnectionPoolInfo user = StorageManager.getInstance().createReadOnlyUser(storage, null);
        assertTrue(user.username, roleExists(storage, user.username));
        StorageManager.getInstance().deleteReadonlyUser(storage, user.username);
        assertFalse(user.username, roleExists(storage, user.username));
    }

    /**
     * Opens its own short-lived connection with the owner's login instead of going through the
     * pool. It returns true when at least one pg_roles row matches the name.
     */
    private static boolean roleExists(DataSourceConnectionPoolInfo storage, String name) throws SQLException {
        try (Connection connection = DriverManager.getConnection(storage.jdbcUrl, storage.username, storage.password);
             PreparedStatement statement = connection.prepareStatement("select 1 from pg_roles where rolname = ?")) {
            statement.setString(1, name);
            try (ResultSet rs = statement.executeQuery()) {
                return rs.next();
            }
        }
    }
}
