package com.torrerio.iportal.web.components.impl.publish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpServer;
import com.torrerio.iportal.web.commontypes.DataItem;
import com.torrerio.iportal.web.commontypes.DataServiceType;
import com.torrerio.iportal.web.commontypes.PublishData;
import com.torrerio.iportal.web.commontypes.PublishService;
import com.torrerio.iportal.web.commontypes.PublishServiceParameter;
import com.torrerio.iportal.web.components.impl.RemoteIserverMessenger;
import com.torrerio.iportal.web.utils.IportalSettingManager;
import com.torrerio.iportal.web.utils.datapublishment.BeanSettingFactory;
import com.torrerio.server.config.IportalSetting;
import com.torrerio.server.config.MonitorNodeInfo;
import com.torrerio.services.providers.ShapeFileDataProvider;
import com.torrerio.services.providers.ShapeFileMapProvider;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Publishing a portal data item of shapefiles as a map and a data service (behind the portal's licence check): the command
 * builds each service's provider and component settings through BeanSettingFactory, with the shapefile providers, and the
 * messenger posts them to the hosting server's manager, provider first. The hosting server is another host; a loopback
 * server records what its manager receives.
 */
public class PublishServiceCommandTest {

    private final List<String> posts = new ArrayList<String>();
    private HttpServer host;

    @Before
    public void startHost() throws Exception {
        IportalSettingManager.setInstance(new IportalSettingManager() {
            @Override
            public IportalSetting getIportalSetting() {
                return new IportalSetting();
            }

            @Override
            public int getInnerRequestConfigHostedServerConnectTimeout() {
                return 10000;
            }
        });
        host = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        host.createContext("/iserver/manager/", exchange -> {
            try (InputStream in = exchange.getRequestBody()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                in.transferTo(body);
                synchronized (posts) {
                    posts.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + " " + body.toString(StandardCharsets.UTF_8.name()));
                }
            }
            byte[] answer = "{\"succeed\":true}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(201, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        host.start();
    }

    @After
    public void stopHost() {
        host.stop(0);
        IportalSettingManager.setInstance(null);
    }

    private static PublishService service(DataServiceType type, String id) {
        PublishService service = new PublishService();
        service.serviceType = type;
        service.serviceId = id;
        return service;
    }

    private JSONObject post(int index, String path) {
        String post = posts.get(index);
        assertTrue(post, post.startsWith("POST /iserver/manager/" + path + " "));
        return JSON.parseObject(post.substring(post.indexOf(' ', 5) + 1));
    }

    @Test
    public void shapefileItemIsPublishedAsMapAndDataServicesOfTheShapefileProviders() {
        PublishServiceParameter parameter = new PublishServiceParameter();
        parameter.data = new PublishData();
        parameter.data.dataType = DataItem.DataItemType.SHP;
        parameter.data.fileEncoding = "UTF-8";
        parameter.services = Arrays.asList(service(DataServiceType.RESTMAP, "map-roads"), service(DataServiceType.RESTDATA, "data-roads"));
        MonitorNodeInfo node = new MonitorNodeInfo();
        node.address = "http://" + host.getAddress().getHostString() + ":" + host.getAddress().getPort() + "/iserver";
        node.managerToken = "token";
        ServiceCommandArgument argument = new ServiceCommandArgument(parameter, node);
        argument.addComponent(new RemoteIserverMessenger());
        BeanSettingFactory factory = new BeanSettingFactory();
        factory.setOutputPath("/tmp/output");
        factory.setOutputSite(node.address + "/output");
        argument.addComponent(factory);
        PublishServiceCommand command = new PublishServiceCommand(argument);
        command.toPublishedFilePath = "/data/roads/roads.shp";

        command.excute();

        assertEquals(posts.toString(), 4, posts.size());
        JSONObject mapProvider = post(0, "providers.json");
        assertEquals(ShapeFileMapProvider.class.getName(), mapProvider.getString("type"));
        assertEquals("map-roads", mapProvider.getString("name"));
        assertEquals("/data/roads", mapProvider.getJSONObject("config").getString("shpDir"));
        assertEquals("UTF-8", mapProvider.getJSONObject("config").getString("charset"));
        assertEquals("map-roads", post(1, "components.json").getString("providers"));
        JSONObject dataProvider = post(2, "providers.json");
        assertEquals(ShapeFileDataProvider.class.getName(), dataProvider.getString("type"));
        assertEquals("/data/roads", dataProvider.getJSONObject("config").getString("shpDir"));
        assertEquals("data-roads", post(3, "components.json").getString("providers"));
        assertTrue(parameter.services.get(0).published && parameter.services.get(1).published);
    }
}
