/*
 * Checks that WorkerStartParamFactory hands out worker ports from a configured range. It skips
 * ports already bound on the loopback address and takes back ports that are released or held by a
 * failed create. It also checks that its start params become the workers of
 * WorkersInfoContainerImpl.
 */
package com.torrerio.server.master;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.common.collect.Sets;
import com.torrerio.server.commontypes.CheckedWorkerStartParam;
import com.torrerio.server.commontypes.WorkerInfo;
import com.torrerio.server.commontypes.WorkerPortRange;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

public class WorkerStartParamFactoryTest {
    private WorkerStartParamFactory factory;
    private int start;

    @Before
    public void setUp() throws Exception {
        factory = new WorkerStartParamFactory();
        factory.setContextPath("/iserver");
        factory.setWorkerBaseDir(Files.createTempDirectory("workers").toString());
        // Binding port 0 lets the system pick a free port, which becomes the start of each range.
        // The socket closes at the end of the block, so the port is normally free again.
        try (ServerSocket probe = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            start = probe.getLocalPort();
        }
        // The widest range used ends at start + 3, so capping start at 65527 keeps that top at
        // 65530.
        if (start > 65530) {
            start = 65530 - 3;
        }
    }

    @Test
    public void startParamsBecomeTheWorkersOfTheContainer() {
        factory.setWorkerPortRange(new WorkerPortRange(start, start + 3));
        // Two workers are asked for with a heap size of 512m, which is expected back as the xmx of
        // their JVM parameter.
        CheckedWorkerStartParam[] params = factory.create(2, "512m");

        WorkersInfoContainerImpl container = new WorkersInfoContainerImpl();
        container.setWorkerStartParams(params);
        container.prepare();
        List<WorkerInfo> workers = container.getWorkers();

        assertEquals(2, workers.size());
        assertNotEquals(params[0].port, params[1].port);
        assertEquals(params[0].workerId, workers.get(0).getId());
        assertEquals(Integer.parseInt(params[0].port), workers.get(0).getPort());
        // The base URL joins the loopback address, the worker port and the context path set in
        // setUp.
        assertEquals("http://127.0.0.1:" + params[0].port + "/iserver", workers.get(0).getBaseURL());
        assertEquals("512m", params[0].jvmParam.xmx);
        assertTrue(new File(params[0].workerOutFilePath).getParentFile().isDirectory());
        assertEquals(1, container.getWorkers(w -> w.getId().equals(params[1].workerId)).size());
    }

    @Test
    public void portsInUseAreSkippedAndReleasedPortsComeBack() throws Exception {
        factory.setWorkerPortRange(new WorkerPortRange(start, start + 1));
        // Holding start bound leaves only start + 1 usable in this two-port range.
        try (ServerSocket busy = new ServerSocket(start, 1, InetAddress.getByName("127.0.0.1"))) {
            CheckedWorkerStartParam[] params = factory.create(1, null);
            assertEquals(String.valueOf(start + 1), params[0].port);
            try {
                // With start busy and start + 1 handed out, no port is left and create throws
                // IllegalStateException.
                factory.create(1, null);
                fail("range exhausted");
            } catch (IllegalStateException expected) {
            }
            // After start + 1 is released it is handed out again, but to a new worker id.
            factory.releasePort(Sets.newHashSet(start + 1));
            CheckedWorkerStartParam[] again = factory.create(1, null);
            assertEquals(String.valueOf(start + 1), again[0].port);
            assertNotEquals(params[0].workerId, again[0].workerId);
        }
    }

    @Test
    public void portsOfAFailedCreateComeBack() {
        factory.setWorkerPortRange(new WorkerPortRange(start, start + 1));
        try {
            // Three workers cannot fit in two ports. The closing assertion shows that the ports
            // taken before the failure were returned, since two workers then fit.
            factory.create(3, null);
            fail("range too small");
        } catch (IllegalStateException expected) {
        }
        assertEquals(2, factory.create(2, null).length);
    }
}
