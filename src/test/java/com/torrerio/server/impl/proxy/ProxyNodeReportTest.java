/*
 * Tests that a proxy node reported to DefaultProxyNodeReporterManager becomes visible through
 * DefaultProxyNodeManager and DefaultProxyServiceManager. None of the three instances is passed to
 * the others, so the test relies on state they share, and it checks that the node's services are
 * listed only while it is online and that removal by ID drops the node.
 */
package com.torrerio.server.impl.proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.torrerio.server.config.ProxyNodeInfo;
import com.torrerio.server.config.ProxyServiceInfo;

import org.junit.Test;

public class ProxyNodeReportTest {

    @Test
    public void reportedNodesAndTheirServicesAreKnownUntilTheySignOff() {
        DefaultProxyNodeReporterManager reporterManager = new DefaultProxyNodeReporterManager(null);
        DefaultProxyNodeManager nodeManager = new DefaultProxyNodeManager();
        DefaultProxyServiceManager serviceManager = new DefaultProxyServiceManager();

        ProxyServiceInfo service = new ProxyServiceInfo();
        service.servicesURL = "http://proxy.test:8090/iserver/services";
        ProxyNodeInfo node = new ProxyNodeInfo();
        node.proxyNodeID = "proxy-1";
        node.address = "proxy.test:8090";
        // The node arrives flagged offline; the assertions below expect it to be stored as online
        // once reported.
        node.isOffLine = true;
        node.proxyServiceInfos = new ProxyServiceInfo[] {service};
        reporterManager.updateProxyNodeInfo(node);

        assertEquals(1, nodeManager.getProxyNodes().size());
        assertFalse(nodeManager.getProxyNodes().get(0).isOffLine);
        assertEquals(1, serviceManager.getProxyServices().size());

        // The flag is changed only on the reported object, with no further call to any manager,
        // and the service list is expected to follow it.
        node.isOffLine = true;
        assertTrue(serviceManager.getProxyServices().isEmpty());

        // The node is removed by its proxyNodeID.
        reporterManager.removeProxyNodeInfo("proxy-1");
        assertTrue(nodeManager.getProxyNodes().isEmpty());
    }
}
