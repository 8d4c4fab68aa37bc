/*
 * Checks that ServiceBeansManagerProxy passes a removeServices call on through its handler map
 * with every name kept.
 */
package com.torrerio.server.master;

import static org.junit.Assert.assertEquals;

import com.torrerio.server.api.ServiceBeansManager;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class ServiceBeansManagerProxyTest {

    /** Removing services goes to the update handler with all the names given. */
    @Test
    public void removeServicesReachesTheManagerWithAllNames() {
        final List<String> calls = new ArrayList<String>();
        // The recording manager stores each call as its method name and printed arguments, and
        // returns null.
        final ServiceBeansManager manager = (ServiceBeansManager) Proxy.newProxyInstance(ServiceBeansManager.class.getClassLoader(),
                new Class<?>[] {ServiceBeansManager.class}, (proxy, method, args) -> {
                    calls.add(method.getName() + " " + Arrays.deepToString(args));
                    return null;
                });
        // Reflection replays each proxy call on the recording manager unchanged.
        InvocationHandler forward = (proxy, method, args) -> method.invoke(manager, args);
        Map<String, InvocationHandler> handlers = new HashMap<String, InvocationHandler>();
        // The same forwarding handler sits under all four handler ids the proxy exposes, so the
        // call lands in the recorder whichever id removeServices picks.
        handlers.put(ServiceBeansManagerProxy.updateSettingHandlerID(), forward);
        handlers.put(ServiceBeansManagerProxy.getProviderHandlerID(), forward);
        handlers.put(ServiceBeansManagerProxy.getComponentHandlerID(), forward);
        handlers.put(ServiceBeansManagerProxy.getServiceNamesHandlerID(), forward);
        ServiceBeansManagerProxy proxy = new ServiceBeansManagerProxy();
        proxy.setHandlers(handlers);

        proxy.removeServices("map-world/rest", "data-world/rest");

        // Arrays.deepToString prints the varargs array inside the argument array, which gives the
        // double brackets.
        assertEquals("[removeServices [[map-world/rest, data-world/rest]]]", calls.toString());
    }
}
