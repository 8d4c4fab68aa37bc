/*
 * Builds each PostgreSQL provider through open, which points the JDBC URL from
 * StructureddataPostgisTest.storage at schema restrepo and keeps the connection pool to one
 * connection. The test first removes any r1 left from an earlier run, saves a map under r1 with
 * one provider and destroys it, then opens a fresh provider that reads, updates, lists and removes
 * the same key.
 */
package com.torrerio.services.rest.repository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.torrerio.iportal.structureddata.storage.StructureddataPostgisTest;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/**
 * The REST framework's temporary result repository in PostgreSQL (at -Dpostgres.host, default 127.0.0.1): a result
 * saved by one provider is read back by another on the same database, changed, and removed.
 */
public class PostgresRepoProviderTest {
    private static PostgresRepoProvider open() {
        PostgresRepoSetting setting = new PostgresRepoSetting();
        // currentSchema makes the provider's tables live in schema restrepo; ApplicationName
        // labels the connections. Pool sizes are passed as strings.
        setting.jdbcUrl = StructureddataPostgisTest.storage().jdbcUrl + "?currentSchema=restrepo&ApplicationName=test";
        setting.username = "torrerio";
        setting.password = "torrerio";
        setting.minPoolSize = "1";
        setting.initialPoolSize = "1";
        PostgresRepoProvider provider = new PostgresRepoProvider();
        assertTrue(provider.init(setting));
        return provider;
    }

    @Test
    public void aResultIsStoredAndReturned() {
        PostgresRepoProvider first = open();
        first.getAllStatusKeys("results");
        // Clears an r1 that an earlier run may have left, so save starts from an absent key; the
        // result is ignored because the key may not exist.
        first.remove("results", "r1");
        Map<String, Object> result = new HashMap<>();
        // The apostrophe in the value checks that a quote character survives the round trip
        // through the database.
        result.put("name", "it's done");
        assertTrue(first.save("results", "r1", result, 10));
        // The first provider is destroyed before the second opens, so the value read next can only
        // come from the database.
        first.destroy();

        PostgresRepoProvider second = open();
        try {
            assertEquals("it's done", ((Map<?, ?>) second.get("results", "r1")).get("name"));
            // The same map is changed and passed to update, replacing the stored value under r1.
            result.put("name", "changed");
            assertTrue(second.update("results", "r1", result));
            assertTrue(second.getAllStatusKeys("results").contains("r1"));
            assertTrue(second.remove("results", "r1"));
            assertFalse(second.contain("results", "r1"));
        } finally {
            second.destroy();
        }
    }
}
