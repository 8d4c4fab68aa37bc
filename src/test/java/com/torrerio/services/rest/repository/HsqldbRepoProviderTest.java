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
        HsqldbRepoSetting setting = HsqldbRepoSetting.defaultSetting().startServer(true);
        setting.host = "127.0.0.1";
        try (ServerSocket socket = new ServerSocket(0)) {
            setting.port = socket.getLocalPort();
        }
        HsqldbRepoProvider owner = new HsqldbRepoProvider();
        assertTrue(owner.init(setting));
        try {
            assertTrue(owner.save("results", "a", "first", 0));
            HsqldbRepoSetting client = HsqldbRepoSetting.defaultSetting();
            client.host = setting.host;
            client.port = setting.port;
            HsqldbRepoProvider other = new HsqldbRepoProvider();
            assertTrue(other.init(client));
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
}
