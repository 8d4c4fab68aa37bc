package com.torrerio.services.rest.resources.impl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.torrerio.iportal.web.commontypes.DataItem;
import com.torrerio.iportal.web.commontypes.DataServiceType;
import com.torrerio.iportal.web.commontypes.RemoteIserverResponseInfo;
import com.torrerio.iportal.web.components.impl.RemoteIserverMessenger;
import com.torrerio.iportal.web.utils.datapublishment.BeanSettingFactory;
import com.torrerio.iportal.web.utils.datapublishment.UrlManager;
import com.torrerio.server.config.ProviderSetting;
import com.torrerio.server.host.webapp.TestServer;
import com.torrerio.server.impl.ServerImpl;
import com.torrerio.services.components.Data;
import com.torrerio.services.components.commontypes.AuthorizeSetting;
import com.torrerio.services.components.commontypes.AuthorizeType;
import com.torrerio.services.components.commontypes.InstancesAuthorizeSetting;
import com.torrerio.services.providers.ShapeFileProvidersTest;
import com.torrerio.services.security.Manager;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The service manager under /manager as the portal's publish commands call a hosting node: the
 * URLs that UrlManager builds with a token of the node's administrator, sent as
 * RemoteIserverMessenger sends them, with the settings that BeanSettingFactory builds for a
 * shapefile.
 */
public class ServiceManagerResourcesTest {
    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();

    private static TestServer server;

    private static UrlManager urls;

    @BeforeClass
    public static void start() throws Exception {
        server = new TestServer(folder.newFolder("iserver")).start(TestServer.HANDLERS);
        Manager.getInstance().addAdminUser("admin", "Adm1n#pass");
        server.initServices();
        urls = new UrlManager(server.url(""), token());
    }

    @AfterClass
    public static void stop() throws Exception {
        if (server != null) {
            server.close();
        }
    }

    /** As the publish commands run for RESTMAP,RESTDATA: provider and component, the wait for the instance, its authorisation. */
    @Test
    public void aPublishedShapefileBecomesARunningAuthorizedService() throws Exception {
        File shpDir = folder.newFolder("shp");
        ShapeFileProvidersTest.writePoints(new File(shpDir, "cities"));
        BeanSettingFactory factory = new BeanSettingFactory();
        factory.setOutputPath(folder.newFolder("output").getAbsolutePath());
        Map<String, Object> params = new HashMap<String, Object>();
        params.put(BeanSettingFactory.FILE_ENCODING_NAME, "GBK");
        for (DataServiceType type : new DataServiceType[] {DataServiceType.RESTMAP, DataServiceType.RESTDATA}) {
            String id = type.name().toLowerCase() + "-cities";
            ok(urls.getProvidersManagerUrl(), factory.createProviderSetting(type, id,
                    new File(shpDir, "cities.shp").getAbsolutePath(), DataItem.DataItemType.SHP, params), "POST");
            ok(urls.getComponentManagerUrl(), factory.createComponentSetting(type, id, id, new HashMap<String, Object>()), "POST");

            // as WaitTillServicePublishedCommand reads it
            String status = "INITIALIZING";
            for (int i = 0; i < 120 && "INITIALIZING".equals(status); i++) {
                Thread.sleep(i == 0 ? 0 : 500);
                JSONArray instances = JSON.parseObject(ok(urls.getServiceManagerUrl(id), null, "GET")).getJSONArray("instances");
                assertEquals(id + "/rest", instances.getJSONObject(0).getString("name"));
                status = instances.getJSONObject(0).getString("status");
            }
            assertEquals(id, "OK", status);
        }
        // the services run on the shapefile, with the provider's and the component's configs in their classes
        Map<String, Object> components = ((ServerImpl) server.attribute("com.torrerio.server.host.webapp.server")).getAllComponents();
        assertEquals(List.of("shp"), ((com.torrerio.services.components.Map) components.get("restmap-cities")).getMapNames());
        assertEquals(List.of("cities"), ((Data) components.get("restdata-cities")).getDatasetNames("shp"));

        InstancesAuthorizeSetting authorize = new InstancesAuthorizeSetting();
        authorize.instances = new String[] {"restmap-cities/rest"};
        authorize.authorizeSetting = new AuthorizeSetting();
        authorize.authorizeSetting.permittedRoles = new String[] {"ADMIN"};
        authorize.authorizeSetting.type = AuthorizeType.PRIVATE;
        ok(urls.getServiceAuthorizeUrl(), authorize, "POST");
        AuthorizeSetting stored = Manager.getInstance().getInstanceAuthorisation("restmap-cities/rest");
        assertEquals(AuthorizeType.PRIVATE, stored.type);
        assertArrayEquals(new String[] {"ADMIN"}, stored.permittedRoles);
    }

    @Test
    public void anUnknownServiceOrProviderTypeIsRefused() throws Exception {
        assertEquals(404, send(urls.getServiceManagerUrl("nowhere"), null, "GET").getStatusCode());
        ProviderSetting unknown = new ProviderSetting("nothing", "com.torrerio.services.providers.NoProvider", new HashMap<String, Object>());
        RemoteIserverResponseInfo refused = send(urls.getProvidersManagerUrl(), unknown, "POST");
        assertEquals(refused.getResponseEntity(), 400, refused.getStatusCode());
    }

    /** A request as RemoteIserverMessenger makes it (its timeout comes from the portal's settings, which a node has not). */
    private static RemoteIserverResponseInfo send(String url, Object body, String method) throws Exception {
        RemoteIserverResponseInfo info = new RemoteIserverResponseInfo();
        try (CloseableHttpClient client = HttpClients.createDefault();
                CloseableHttpResponse response = client.execute(RemoteIserverMessenger.createHttpUriRequest(url, body, method))) {
            info.setStatusCode(response.getStatusLine().getStatusCode());
            info.setResponseEntity(EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8));
        }
        return info;
    }

    private static String ok(String url, Object body, String method) throws Exception {
        RemoteIserverResponseInfo response = send(url, body, method);
        assertTrue(url + " " + response.getStatusCode() + " " + response.getResponseEntity(), response.isStatusOK());
        return response.getResponseEntity();
    }

    /** The administrator's token, as the portal gets one for a node from its manager account. */
    private static String token() throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.url("/services/security/tokens.json")).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write("{\"userName\":\"admin\",\"password\":\"Adm1n#pass\",\"clientType\":\"NONE\",\"expiration\":60}"
                    .getBytes(StandardCharsets.UTF_8));
        }
        String token = IOUtils.toString(connection.getInputStream(), StandardCharsets.UTF_8);
        connection.disconnect();
        return token.replace("\"", "");
    }
}
