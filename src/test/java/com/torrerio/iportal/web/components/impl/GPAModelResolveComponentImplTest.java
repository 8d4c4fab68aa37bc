/*
 * Checks that GPAModelResolveComponentImpl finds no tools for XML that is not a model. One
 * publishable iServer node, with an address and manager token, is registered in the
 * MonitorNodesInfoUtils singleton through a proxy Config. A proxy HttpClient answers every call
 * with a 200 response whose JSON holds an empty connections array and no processes. forgetNodes
 * clears the singleton after the test.
 */
package com.torrerio.iportal.web.components.impl;

import static org.junit.Assert.assertTrue;

import com.torrerio.iportal.web.utils.datapublishment.MonitorNodesInfoUtils;
import com.torrerio.server.config.Config;
import com.torrerio.server.config.MonitorNodeInfo;
import com.torrerio.server.impl.nodemonitor.MonitorManager;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;

import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHttpResponse;
import org.junit.After;
import org.junit.Test;

/**
 * Resolving the tools of a model through the geoprocessing service's modelui.json answer.
 */
public class GPAModelResolveComponentImplTest {

    @After
    public void forgetNodes() {
        MonitorNodesInfoUtils.setInstance(null);
    }

    @Test
    public void xmlThatIsNoModelHasNoTools() {
        MonitorNodeInfo node = new MonitorNodeInfo();
        node.serverType = MonitorNodeInfo.ServerType.ISERVER;
        node.servicePublishable = true;
        node.address = "http://gp.example:8090/iserver";
        node.managerToken = "token";
        MonitorNodesInfoUtils.setInstance(null);
        // Only getMonitorNodeInfos gets a value, a list with the single node; every other Config
        // method returns null.
        MonitorNodesInfoUtils.getInstance().setMonitorManager(new MonitorManager((Config) Proxy.newProxyInstance(
                Config.class.getClassLoader(), new Class<?>[] {Config.class},
                (proxy, method, args) -> "getMonitorNodeInfos".equals(method.getName()) ? Collections.singletonList(node) : null)));
        // modelui.json answers a non-model XML with an object that has no processes.
        HttpClient httpClient = (HttpClient) Proxy.newProxyInstance(HttpClient.class.getClassLoader(),
                new Class<?>[] {HttpClient.class}, (proxy, method, args) -> {
                    // A new 200 response is built on each call, whatever method or arguments the
                    // component uses.
                    BasicHttpResponse response = new BasicHttpResponse(HttpVersion.HTTP_1_1, 200, "OK");
                    response.setEntity(new StringEntity("{\"connections\":[]}"));
                    return response;
                });

        // Passes an empty list and a bare workflow element; since the stubbed answer has no
        // processes, the expected result is an empty tool list.
        assertTrue(new GPAModelResolveComponentImpl(httpClient).getAllTools(new ArrayList<>(), "<workflow/>").isEmpty());
    }
}
