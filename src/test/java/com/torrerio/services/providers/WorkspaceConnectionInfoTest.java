package com.torrerio.services.providers;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * WorkspaceConnectionInfo reads a database connection string of key=value pairs separated by semicolons.
 */
public class WorkspaceConnectionInfoTest {

    @Test
    public void parseKeepsEqualsSignsInsideAValue() {
        WorkspaceConnectionInfo info = WorkspaceConnectionInfo
                .parse("server=localhost;username=postgres;password=c2VjcmV0==;type=PGSQL;database=gis");
        assertEquals("c2VjcmV0==", info.password);
        assertEquals("PGSQL", info.type);
        assertEquals("gis", info.database);
    }
}
