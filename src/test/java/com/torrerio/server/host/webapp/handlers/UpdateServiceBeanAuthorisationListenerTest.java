/*
 * Checks that removing interfaces makes the authorisation listener delete permissions for every
 * instance built on those interfaces. The configuration proxy supplies instance names of the form
 * "component/interface", and the DAO proxy collects the names handed to removeInstances.
 */
package com.torrerio.server.host.webapp.handlers;

import static org.junit.Assert.assertEquals;

import com.torrerio.server.config.InstanceInfo;
import com.torrerio.server.config.ServerConfiguration;
import com.torrerio.services.security.ServiceBeanPermissionDAO;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class UpdateServiceBeanAuthorisationListenerTest {

    /**
     * Builds an instance record with only its name set, which is all the listener is given to
     * match on.
     */
    private static InstanceInfo instance(String name) {
        InstanceInfo info = new InstanceInfo();
        info.name = name;
        return info;
    }

    @Test
    public void removedInterfacesTakeTheirInstancePermissionsAlong() {
        // Of these four names, three end in a removed interface; "map-china/rest" must survive
        // because "rest" is not removed.
        final List<InstanceInfo> instances = Arrays.asList(instance("map-china/wms"), instance("map-china/rest"),
                instance("data-world/wms"), instance("data-world/wfs"));
        ServerConfiguration configuration = (ServerConfiguration) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { ServerConfiguration.class },
                (proxy, method, args) -> "getAllInstanceInfos".equals(method.getName()) ? instances : null);
        final List<String> removed = new ArrayList<>();
        // Names from every removeInstances call are gathered, so the result holds whether the
        // listener removes them in one call or several.
        ServiceBeanPermissionDAO dao = (ServiceBeanPermissionDAO) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { ServiceBeanPermissionDAO.class }, (proxy, method, args) -> {
                    if ("removeInstances".equals(method.getName())) {
                        removed.addAll(Arrays.asList((String[]) args[0]));
                    }
                    return null;
                });

        new UpdateServiceBeanAuthorisationListener(configuration, dao).onRemoveInterfaces(Arrays.asList("wms", "wfs"));

        // Sorting makes the assertion independent of the order in which the listener passes the
        // names.
        Collections.sort(removed);
        assertEquals(Arrays.asList("data-world/wfs", "data-world/wms", "map-china/wms"), removed);
    }
}
