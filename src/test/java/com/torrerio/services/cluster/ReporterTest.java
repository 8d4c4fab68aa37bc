/*
 * Checks Reporter against a local HTTP server that stands in for the cluster monitor. Reporting a
 * member POSTs it as JSON and stopping sends a DELETE for its id. A refused request surfaces as
 * IOException. The second test lists the reported members' services back through a cluster client
 * from ClusterBeanFactory.
 */
package com.torrerio.services.cluster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpServer;
import com.torrerio.server.config.ClusterSetting;
import com.torrerio.services.cluster.api.ClusterClientFactory;
import com.torrerio.services.components.commontypes.Member;
import com.torrerio.services.components.commontypes.ServiceInfo;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.io.IOUtils;
import org.junit.Test;

public class ReporterTest {

    @Test
    public void membersAreReportedAndRemovedAtTheMonitor() throws IOException {
        final List<String> requests = new CopyOnWriteArrayList<>();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // The handler records method, path and body of each request. It answers 403 for any path
        // containing refused and 200 otherwise, and length -1 means no response body.
        server.createContext("/iserver/services/cluster/", exchange -> {
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + " "
                    + IOUtils.toString(exchange.getRequestBody(), StandardCharsets.UTF_8));
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().contains("refused") ? 403 : 200, -1);
            exchange.close();
        });
        server.start();
        String address = "http://127.0.0.1:" + server.getAddress().getPort() + "/iserver/services/cluster";
        try {
            Reporter reporter = new Reporter();
            // The trailing slash still gives a single slash before members.json in the expected
            // path.
            reporter.setMonitorAddress(address + "/");
            Member member = new Member();
            // The space in the id appears as a plus sign in the DELETE path checked below.
            member.id = "node 1";
            member.port = 8090;
            reporter.report(member);
            // Only one of the two stop calls reaches the server, since exactly two requests are
            // counted with the report's POST.
            reporter.stop("node 1", false);
            reporter.stop("node 1", true);

            assertEquals(2, requests.size());
            assertTrue(requests.get(0), requests.get(0).startsWith("POST /iserver/services/cluster/members.json"));
            assertTrue(requests.get(0), requests.get(0).contains("\"port\":8090"));
            assertTrue(requests.get(1), requests.get(1).startsWith("DELETE /iserver/services/cluster/members/node+1.json"));

            // Requests under this address get 403, which the reporter turns into IOException.
            reporter.setMonitorAddress(address + "/refused");
            try {
                reporter.report(member);
                fail("refused report");
            } catch (IOException expected) {
            }
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void servicesOfReportedMembersReachTheClusterClient() throws IOException {
        final List<String> reported = new CopyOnWriteArrayList<>();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // POST stores the member body. Any other method answers with a JSON array of every stored
        // body, so the cluster client reads back what the reporter sent.
        server.createContext("/iserver/services/cluster/members.json", exchange -> {
            if ("POST".equals(exchange.getRequestMethod())) {
                reported.add(IOUtils.toString(exchange.getRequestBody(), StandardCharsets.UTF_8));
                exchange.sendResponseHeaders(200, -1);
                exchange.close();
                return;
            }
            byte[] body = ("[" + String.join(",", reported) + "]").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        try {
            String address = "http://127.0.0.1:" + server.getAddress().getPort() + "/iserver/services/cluster";
            ServiceInfo service = new ServiceInfo();
            service.name = "map-world/rest";
            service.address = "http://node-1.test:8090/iserver/services/map-world/rest";
            Member member = new Member();
            member.id = "node-1";
            member.services = new ServiceInfo[] {service};
            Reporter reporter = new Reporter();
            reporter.setMonitorAddress(address);
            reporter.report(member);

            ClusterSetting setting = new ClusterSetting();
            setting.address = address;
            setting.useLocalCluster = false;
            // With useLocalCluster false, the client built from this setting lists the services of
            // the members at the server's address.
            ClusterClientFactory factory = new ClusterBeanFactory().getBean(ClusterClientFactory.class);
            List<ServiceInfo> services = factory.newClusterClient(setting).listServiceInfos();

            assertEquals(1, services.size());
            assertEquals("map-world/rest", services.get(0).name);
            assertEquals(service.address, services.get(0).address);

            // No context matches this path, so the server answers 404, and the client returns an
            // empty list instead of throwing.
            setting.address = address + "/missing";
            assertTrue(factory.newClusterClient(setting).listServiceInfos().isEmpty());
        } finally {
            server.stop(0);
        }
    }
}
