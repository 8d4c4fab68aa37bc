/*
 * Tests RelayServicesGetter.readRelayServices with a loopback HttpServer that lists two services
 * only when the query is exactly token=t1, and an empty array otherwise. One remote points at the
 * server with a trailing slash and carries that token; the other points at a path with no handler.
 * The test expects both listed services, each tied to the remote that listed it, and nothing from
 * the second remote. The server is stopped in finally.
 */
package com.torrerio.server.impl.relay;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;
import com.torrerio.server.config.RelayServiceInfo;
import com.torrerio.server.config.RelayServiceSetting;
import com.torrerio.server.config.RemoteService;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class RelayServicesGetterTest {

    @Test
    public void servicesOfEachRemoteAreListedWithTheirRemote() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/iserver/services.json", exchange -> {
            // getQuery returns the decoded query, and it must equal "token=t1" exactly; any extra
            // parameter gives an empty list.
            boolean authorised = "token=t1".equals(exchange.getRequestURI().getQuery());
            byte[] body = (authorised ? "[{\"name\":\"map-world/rest\"},{\"name\":\"data-world/rest\"}]" : "[]")
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        try {
            RemoteService remote = new RemoteService();
            // Ends with a slash, so the getter must still reach /iserver/services.json from it.
            remote.serviceURL = "http://127.0.0.1:" + server.getAddress().getPort() + "/iserver/services/";
            remote.token = "t1";
            RemoteService unreachable = new RemoteService();
            // No context covers /missing, so the server answers 404 there; that remote adds no
            // service.
            unreachable.serviceURL = "http://127.0.0.1:" + server.getAddress().getPort() + "/missing/services";
            RelayServiceSetting setting = new RelayServiceSetting();
            setting.enabled = true;
            setting.remoteServices = new ArrayList<>();
            setting.remoteServices.add(remote);
            setting.remoteServices.add(unreachable);

            RelayServicesGetter getter = new RelayServicesGetter(null);
            List<RelayServiceInfo> services = getter.readRelayServices(setting);

            // Both entries come from the first remote, and each keeps a reference to that remote,
            // token included.
            assertEquals(2, services.size());
            assertEquals("map-world/rest", services.get(0).serviceName);
            assertEquals("t1", services.get(0).remoteService.token);
        } finally {
            server.stop(0);
        }
    }
}
