/*
 * Through plain JDBC, creates two tables in the public schema if they are absent, one with a
 * LineString geometry column and one with only a text column. It then lists the datasets through
 * DatasourceToolFactory with the same host and credentials and checks which table appears.
 */
package com.torrerio.server.api;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.torrerio.services.components.commontypes.EngineType;
import com.torrerio.services.components.commontypes.DatasourceConnectionInfo;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.List;

import org.junit.Test;

/**
 * The datasets of a PostGIS datasource (PostgreSQL at -Dpostgres.host, default 127.0.0.1), as the datasource tool
 * of the POSTGIS engine lists them: tables with a geometry column, not the others.
 */
public class PostgisDatasetsTest {
    @Test
    public void theSpatialTablesAreListed() throws Exception {
        // The postgres.host system property wins, then the POSTGRES_HOST environment variable,
        // then the loopback default.
        String host = System.getProperty("postgres.host", System.getenv().getOrDefault("POSTGRES_HOST", "127.0.0.1"));
        try (Connection c = DriverManager.getConnection("jdbc:postgresql://" + host + ":5432/torrerio", "torrerio", "torrerio");
             Statement s = c.createStatement()) {
            // "if not exists" lets the test rerun on the same database, though a table left from
            // an earlier run keeps its earlier definition; the geometry type needs the PostGIS
            // extension installed in that database.
            s.execute("create table if not exists ds_test_roads (id serial primary key, geom geometry(LineString, 4326))");
            s.execute("create table if not exists ds_test_plain (id serial primary key, name text)");
        }
        DatasourceConnectionInfo info = new DatasourceConnectionInfo();
        // The datasource takes host and port as one server string, where JDBC takes them inside
        // the URL.
        info.server = host + ":5432";
        info.dataBase = "torrerio";
        info.user = "torrerio";
        info.password = "torrerio";
        List<String> datasets = DatasourceToolFactory.getDatasourceTool(EngineType.POSTGIS).getDatasets(info, "public");
        // The list itself is the failure message, so a miss shows which datasets were found.
        assertTrue(datasets.toString(), datasets.contains("ds_test_roads"));
        assertFalse(datasets.contains("ds_test_plain"));
    }
}
