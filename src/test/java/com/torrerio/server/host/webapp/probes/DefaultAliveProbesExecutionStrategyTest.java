/*
 * Exercises the alive-probe machinery against real sockets on the loopback address. The first test
 * points two cluster-master probes at a small HTTP server and at a port nothing listens on. It
 * then runs the execution strategy twice to see which probes are re-checked. The second test
 * parses a detection section from a temporary system XML file and feeds it, with a database URL on
 * a closed port, to the start-up dependency check.
 */
package com.torrerio.server.host.webapp.probes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.torrerio.server.config.Config;
import com.torrerio.server.config.DependencyServiceDetectionConfig;
import com.torrerio.server.config.ReporterSetting;
import com.torrerio.server.config.ServiceStorageInfo;
import com.torrerio.server.config.impl.SystemConfigParser;
import com.torrerio.server.host.webapp.DetectResult;
import com.torrerio.services.components.commontypes.DataSourceConnectionPoolInfo;

import java.io.File;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class DefaultAliveProbesExecutionStrategyTest {

    /**
     * Builds a cluster-master probe with one enabled reporter setting at the given address. The
     * Config proxy answers only getRepoterSettings (spelled as the interface names it) and returns
     * null for everything else.
     */
    private static ClusterMasterProbes probeFor(String address) {
        ReporterSetting setting = new ReporterSetting();
        setting.address = address;
        setting.enabled = true;
        List<ReporterSetting> settings = Collections.singletonList(setting);
        Config config = (Config) Proxy.newProxyInstance(Config.class.getClassLoader(), new Class[]{Config.class},
                (proxy, method, args) -> "getRepoterSettings".equals(method.getName()) ? settings : null);
        ClusterMasterProbes probe = new ClusterMasterProbes();
        probe.init(config);
        return probe;
    }

    @Test
    public void reportsReachableAndUnreachableDependency() throws Exception {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        // Port 0 lets the system choose a free port, read back later through getAddress().
        HttpServer master = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
        // The probe addresses below end in "/iserver/services/cluster". The reachable probe can
        // only count as alive if it requests this ".rjson" path.
        master.createContext("/iserver/services/cluster.rjson", exchange -> {
            // A length of -1 sends the 200 status with no response body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        master.start();
        int closedPort;
        // Binding to a free port and closing the socket at once leaves a port with no listener, so
        // connections to it are refused.
        try (ServerSocket socket = new ServerSocket(0, 1, loopback)) {
            closedPort = socket.getLocalPort();
        }
        try {
            String host = "http://" + loopback.getHostAddress() + ":";
            ClusterMasterProbes reachable = probeFor(host + master.getAddress().getPort() + "/iserver/services/cluster");
            ClusterMasterProbes unreachable = probeFor(host + closedPort + "/iserver/services/cluster");
            assertTrue(reachable.isEnabled());

            DependencyServiceDetectionConfig detectionConfig = new DependencyServiceDetectionConfig();
            // Two seconds bounds how long a detection round waits on the probe that cannot
            // connect.
            detectionConfig.setTimeoutSeconds(2);
            DefaultAliveProbesExecutionStrategy strategy = new DefaultAliveProbesExecutionStrategy(detectionConfig,
                    Arrays.<AliveProbes>asList(reachable, unreachable));

            List<DetectResult> results = strategy.detect();
            assertEquals(2, results.size());
            // Of the two results, only the probe aimed at the running server should report a true
            // status.
            long alive = results.stream().filter(DetectResult::getStatus).count();
            assertEquals(1, alive);
            // the probe that answered is not asked again; the next round only retries the failed one
            List<DetectResult> retry = strategy.detect();
            assertEquals(1, retry.size());
            assertFalse(retry.get(0).getStatus());
        } finally {
            // A delay of 0 stops the server at once, so the test does not wait for open exchanges.
            master.stop(0);
        }
    }

    @Test
    public void theStartCheckFindsTheRegisteredProbesAndReportsAFailingOne() throws Exception {
        int closedPort;
        // Same closed-port trick as above, this time used as the database port in the JDBC URL.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = socket.getLocalPort();
        }
        // The service storage points at PostgreSQL on the closed port, so a database probe
        // registered for start-up cannot connect.
        ServiceStorageInfo storage = new ServiceStorageInfo();
        storage.connInfo = new DataSourceConnectionPoolInfo();
        storage.connInfo.dbType = DataSourceConnectionPoolInfo.DataBaseType.POSTGRESQL;
        storage.connInfo.jdbcUrl = "jdbc:postgresql://127.0.0.1:" + closedPort + "/torrerio";
        File system = File.createTempFile("iserver-system", ".xml");
        system.deleteOnExit();
        // Enables detection with a failure threshold of 1 and a 2-second timeout, and leaves out
        // the period so that its default applies.
        Files.write(system.toPath(), ("<server><dependencyServiceDetection><enabled>true</enabled><failureThreshold>1"
                + "</failureThreshold><timeoutSeconds>2</timeoutSeconds></dependencyServiceDetection></server>")
                .getBytes(StandardCharsets.UTF_8));
        SystemConfigParser parser = new SystemConfigParser(system);
        parser.parse();
        DependencyServiceDetectionConfig detection = parser.getDSPConfig();
        // the period that the element lacks keeps its default
        assertEquals(5, detection.getPeriodSeconds());
        // The Config proxy returns the parsed detection settings for getDSDConfig and the storage
        // info for getServiceStorageConfigInfo. All other methods return null.
        Config config = (Config) Proxy.newProxyInstance(Config.class.getClassLoader(), new Class[]{Config.class},
                (proxy, method, args) -> "getDSDConfig".equals(method.getName()) ? detection
                        : "getServiceStorageConfigInfo".equals(method.getName()) ? storage : null);

        // as BasicHandler runs it at the start: the probes come from META-INF/extensions/aliveprobes
        DependencyDetectionImpl detectionAtStart = new DependencyDetectionImpl();
        detectionAtStart.init(config);
        // false is expected because at least one registered probe, the one for the database,
        // cannot reach its target.
        assertFalse(detectionAtStart.execute());
    }
}
