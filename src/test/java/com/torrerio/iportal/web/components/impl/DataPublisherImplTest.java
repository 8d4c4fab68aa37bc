/*
 * Verifies that DataPublisherImpl's private assignTileCacheConfig gives each REST map service its
 * own MongoDB tile cache database, named after the service id. The MonitorNodesInfoUtils singleton
 * is reset and wired to a MonitorManager over a proxy Config that offers a single MongoDB tile
 * source. forgetNodes clears the singleton after each test, so the stub does not leak into other
 * tests.
 */
package com.torrerio.iportal.web.components.impl;

import static org.junit.Assert.assertEquals;

import com.torrerio.iportal.web.commontypes.DataServiceType;
import com.torrerio.iportal.web.commontypes.PublishService;
import com.torrerio.iportal.web.commontypes.PublishServiceParameter;
import com.torrerio.iportal.web.utils.datapublishment.MonitorNodesInfoUtils;
import com.torrerio.server.config.Config;
import com.torrerio.server.impl.nodemonitor.MonitorManager;
import com.torrerio.services.components.MapConfig;
import com.torrerio.services.tilesource.MongoDBTilesourceInfo;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Collections;

import org.junit.After;
import org.junit.Test;

/**
 * Publishing data through the portal's hosted nodes.
 */
public class DataPublisherImplTest {

    @After
    public void forgetNodes() {
        MonitorNodesInfoUtils.setInstance(null);
    }

    @Test
    public void eachMapServiceCachesIntoItsOwnMongoDatabase() throws Exception {
        MongoDBTilesourceInfo mongo = new MongoDBTilesourceInfo().serverAdresses(new String[] {"localhost:27017"});
        MonitorNodesInfoUtils.setInstance(null);
        // The proxy Config answers getIportalTileSourceInfos with the one MongoDB source and
        // returns null for every other method.
        MonitorNodesInfoUtils.getInstance().setMonitorManager(new MonitorManager((Config) Proxy.newProxyInstance(
                Config.class.getClassLoader(), new Class<?>[] {Config.class},
                (proxy, method, args) -> "getIportalTileSourceInfos".equals(method.getName()) ? Collections.singletonList(mongo) : null)));
        PublishServiceParameter parameter = new PublishServiceParameter();
        // Two services of the same type, map-a and map-b, in that order, so the indexes 0 and 1
        // below match them.
        for (String id : new String[] {"map-a", "map-b"}) {
            PublishService service = new PublishService();
            service.serviceId = id;
            service.serviceType = DataServiceType.RESTMAP;
            parameter.services.add(service);
        }
        // The method is private, so it is reached by reflection; setAccessible must come before
        // invoke, or invoke throws IllegalAccessException.
        Method assign = DataPublisherImpl.class.getDeclaredMethod("assignTileCacheConfig", PublishServiceParameter.class);
        assign.setAccessible(true);
        assign.invoke(new DataPublisherImpl(), parameter);

        // Both services start from the same single source, yet each ends with its own database:
        // map-a for the first and map-b for the second.
        assertEquals("map-a", ((MongoDBTilesourceInfo) ((MapConfig) parameter.services.get(0).componentConfig).getTileCacheConfig()).database);
        assertEquals("map-b", ((MongoDBTilesourceInfo) ((MapConfig) parameter.services.get(1).componentConfig).getTileCacheConfig()).database);
    }
}
