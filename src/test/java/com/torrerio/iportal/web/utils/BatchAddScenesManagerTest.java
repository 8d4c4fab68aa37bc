/*
 * Checks that a scene registration task whose service answers with a body that is not JSON is
 * counted as failed and still completes the batch. A local HTTP server answers every path with
 * "not json", and a BatchTaskRate for one task records the outcome.
 */
package com.torrerio.iportal.web.utils;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;
import com.torrerio.iportal.web.commontypes.BatchAddScenesSetting;

import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import org.apache.shiro.subject.Subject;
import org.apache.shiro.util.ThreadContext;
import org.junit.Test;

/** A service whose scene list cannot be read still counts towards the batch progress. */
public class BatchAddScenesManagerTest {

    @Test
    public void aSceneListThatIsNoJsonCountsAsFailed() throws Exception {
        // Port 0 lets the system pick a free loopback port, and the task's URL is built from the
        // port actually bound.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = "not json".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // Every call on the bound subject answers null.
        ThreadContext.bind((Subject) Proxy.newProxyInstance(Subject.class.getClassLoader(),
                new Class<?>[] {Subject.class}, (proxy, method, args) -> null));
        try {
            BatchTaskRate rate = new BatchTaskRate(1);
            new BatchAddScenesManager.SceneRegisterTask("http://127.0.0.1:" + server.getAddress().getPort()
                    + "/iserver/services/3D-a/rest", null, "ann", rate, new BatchAddScenesSetting()).run();
            assertEquals(1, rate.getFailedCount());
            // One failed task out of one gives a rate of 1.0, so failures count towards progress.
            assertEquals(1.0, rate.getRate(), 0);
        } finally {
            ThreadContext.unbindSubject();
            server.stop(0);
        }
    }
}
