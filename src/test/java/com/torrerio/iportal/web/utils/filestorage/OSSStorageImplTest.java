/*
 * Checks how the OSS storage behaves against endpoints on the local machine. A delete sent to an
 * endpoint that the test treats as having no server must reach the caller as a plain IOException,
 * not as a StoredItemStatusException. Two storages built from settings with different endpoints
 * must each reach their own endpoint. The second test starts a JDK HttpServer on a free port that
 * answers every request with status 200 and an ETag header, and expects the item status read
 * through it to be OK.
 */
package com.torrerio.iportal.web.utils.filestorage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpServer;
import com.torrerio.iportal.web.commontypes.StoredItemInfo;

import com.torrerio.iportal.web.utils.filestorage.exception.StoredItemStatusException;
import com.torrerio.server.config.DataStorageSetting;

import java.io.IOException;
import java.net.InetSocketAddress;

import org.junit.Test;

public class OSSStorageImplTest {

    @Test
    public void unreachableServerIsReportedAsIOException() {
        DataStorageSetting setting = new DataStorageSetting();
        setting.endPoint = "http://127.0.0.1:1";
        setting.bucketName = "bucket";
        setting.keyId = "key";
        setting.keySecure = "secret";
        OSSStorageImpl storage = new OSSStorageImpl(setting);
        try {
            storage.delete("a_b_c");
            fail("delete succeeded without a server");
        } catch (StoredItemStatusException e) {
            fail("the connection failure was reported as " + e);
        } catch (IOException expected) {
            // the declared exception reaches the caller
        }
    }

    /** A second storage, set up for another OSS server, talks to that server and not to the first one's. */
    @Test
    public void eachStorageUsesItsOwnServer() throws IOException {
        // Port 0 lets the system pick a free port, read back later through getAddress; a backlog
        // of 0 takes the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            exchange.getResponseHeaders().add("ETag", "\"abc\"");
            // A response length of -1 sends no body, so the status and the ETag header are all the
            // storage gets back.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        try {
            // The storage on the endpoint without a server is used first and then dropped. Its
            // getStoredItemInfo call must return rather than throw, since any IOException would
            // end the test before the second storage is tried.
            new OSSStorageImpl(setting("http://127.0.0.1:1")).getStoredItemInfo("a_b_c");
            OSSStorageImpl storage = new OSSStorageImpl(setting("http://127.0.0.1:" + server.getAddress().getPort()));
            assertEquals(StoredItemInfo.Status.OK, storage.getStoredItemInfo("a_b_c").status);
        } finally {
            // stop(0) closes the server without waiting for open exchanges, and the finally block
            // runs it even when an assertion fails.
            server.stop(0);
        }
    }

    /**
     * The settings differ only in the endpoint, so the two storages in the second test differ in
     * nothing else.
     */
    private static DataStorageSetting setting(String endPoint) {
        DataStorageSetting setting = new DataStorageSetting();
        setting.endPoint = endPoint;
        setting.bucketName = "bucket";
        setting.keyId = "key";
        setting.keySecure = "secret";
        return setting;
    }
}
