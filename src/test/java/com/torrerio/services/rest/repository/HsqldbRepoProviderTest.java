/*
 * Runs the HSQLDB-backed repository provider against a database server that the provider starts
 * itself, on a loopback port found free just before. The first test opens a second provider as a
 * plain client on the same host and port and checks that saves, updates and removals by either
 * side are seen by the other. The second checks that an Integer and a Character come back as those
 * boxed types, from get and from getAllStatusObject. Each test calls destroy on the provider that
 * started the server in a finally block, so it runs even when an assertion fails.
 */
package com.torrerio.services.rest.repository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.net.ServerSocket;

import org.junit.Test;

public class HsqldbRepoProviderTest {

    @Test
    public void objectsAreSharedThroughTheStartedDatabaseServer() throws IOException {
        HsqldbRepoSetting setting = startedServerSetting();
        HsqldbRepoProvider owner = new HsqldbRepoProvider();
        assertTrue(owner.init(setting));
        try {
            assertTrue(owner.save("results", "a", "first", 0));
            // The client setting is the default one with only host and port copied and no
            // startServer, so it depends on the owner's server already running.
            HsqldbRepoSetting client = HsqldbRepoSetting.defaultSetting();
            client.host = setting.host;
            client.port = setting.port;
            HsqldbRepoProvider other = new HsqldbRepoProvider();
            assertTrue(other.init(client));
            // The checks alternate sides: other reads what owner saved, owner reads what other
            // updated, and other sees owner's removal.
            assertEquals("first", other.get("results", "a"));
            assertTrue(other.update("results", "a", "second"));
            assertEquals("second", owner.get("results", "a"));
            assertTrue(owner.remove("results", "a"));
            assertFalse(other.contain("results", "a"));
            assertNull(other.get("results", "a"));
        } finally {
            owner.destroy();
        }
    }

    @Test
    public void boxedValuesComeBackAsTheSavedType() throws IOException {
        HsqldbRepoSetting setting = startedServerSetting();
        HsqldbRepoProvider provider = new HsqldbRepoProvider();
        assertTrue(provider.init(setting));
        try {
            assertTrue(provider.save("counters", "hits", 42, 0));
            assertTrue(provider.save("counters", "grade", 'A', 0));
            // get returns Object, so assertEquals(Object, Object) is used and the boxed Integer 42
            // matches only an Integer; a Long or a String 42 would fail, and the same holds for
            // Character 'A'.
            assertEquals(42, provider.get("counters", "hits"));
            assertEquals('A', provider.get("counters", "grade"));
            assertEquals(42, provider.getAllStatusObject("counters").get("hits"));
        } finally {
            provider.destroy();
        }
    }

    private static HsqldbRepoSetting startedServerSetting() throws IOException {
        // startServer(true) makes init start the database server; the host is pinned to loopback.
        HsqldbRepoSetting setting = HsqldbRepoSetting.defaultSetting().startServer(true);
        setting.host = "127.0.0.1";
        // Port 0 asks the operating system for a free port; the socket is closed by
        // try-with-resources before the setting is returned, so the port is released for the
        // database server to bind.
        try (ServerSocket socket = new ServerSocket(0)) {
            setting.port = socket.getLocalPort();
        }
        return setting;
    }
}
