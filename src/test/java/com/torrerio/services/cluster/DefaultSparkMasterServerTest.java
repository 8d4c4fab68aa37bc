/*
 * Checks that startMaster throws IllegalStateException when the Spark master cannot start, and
 * that no start timestamp is recorded.
 */
package com.torrerio.services.cluster;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import org.junit.Test;

public class DefaultSparkMasterServerTest {

    @Test
    public void startMasterReportsAFailedStart() {
        // Spark is not on this class path, so the master cannot start.
        DefaultSparkMasterServer server = new DefaultSparkMasterServer("localhost", 7077, getClass().getClassLoader());
        try {
            server.startMaster();
            fail("the master did not start");
        } catch (IllegalStateException expected) {
        } finally {
            // dispose runs in finally, so the server is released whether or not the expected
            // exception came.
            server.dispose();
        }
        assertNull(server.getStartTimestamp());
    }
}
