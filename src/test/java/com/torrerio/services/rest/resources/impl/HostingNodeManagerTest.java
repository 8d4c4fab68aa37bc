/*
 * Starts one embedded server for the whole class in a class-level temporary folder, adds an
 * administrator through the security Manager, gets a token from tokens.json, and builds a
 * UrlManager on the server's root URL with that token. Each test sends requests made by
 * RemoteIserverMessenger.createHttpUriRequest through send, then checks the status and body, or
 * the state kept by Manager. The server and its home are shared by all tests, so the tests work
 * under separate paths such as publishPath/s1 and publishPath/s2. stop closes the server after the
 * last test.
 */
package com.torrerio.services.rest.resources.impl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.torrerio.iportal.web.commontypes.RemoteIserverResponseInfo;
import com.torrerio.iportal.web.components.impl.RemoteIserverMessenger;
import com.torrerio.iportal.web.utils.datapublishment.UrlManager;
import com.torrerio.server.config.ProviderSetting;
import com.torrerio.server.host.webapp.TestServer;
import com.torrerio.services.components.commontypes.AuthorizeSetting;
import com.torrerio.services.components.commontypes.AuthorizeType;
import com.torrerio.services.components.commontypes.FileInfoItem;
import com.torrerio.services.components.commontypes.InstancesAuthorizeSetting;
import com.torrerio.services.security.Manager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.io.FileUtils;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The rules of a hosting node's manager that the portal's publishing (PortalDataPublishTest) rests on, through the
 * URLs that UrlManager builds with a token of the node's administrator, in the requests that RemoteIserverMessenger
 * builds: the file list's filters, the instances' authorisation, and what the manager refuses.
 */
public class HostingNodeManagerTest {
    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();

    private static TestServer server;
    private static UrlManager urls;

    @BeforeClass
    public static void start() throws Exception {
        // The server home is a fresh folder from the class rule and is shared by every test in the
        // class.
        server = new TestServer(folder.newFolder("iserver")).start(TestServer.HANDLERS).initServices();
        Manager.getInstance().addAdminUser("admin", "Adm1n#pass");
        RemoteIserverResponseInfo token = send(server.url("/services/security/tokens.json"),
                "{\"userName\":\"admin\",\"password\":\"Adm1n#pass\",\"clientType\":\"NONE\"}", "POST");
        // The token comes back as a JSON string in quotes; replace strips them before the token is
        // handed to UrlManager.
        urls = new UrlManager(server.url(""), token.getResponseEntity().replace("\"", ""));
    }

    @AfterClass
    public static void stop() throws Exception {
        server.close();
    }

    /** Folders are always listed (the search goes down them); files only where a glob matches, with or without its dot. */
    @Test
    public void theFileListKeepsFoldersAndFiltersFilesByTheirGlobs() throws Exception {
        // touch creates the parent folders and empty files: roads.zip at the top, and in folder
        // roads a shapefile with an upper-case extension beside a dbf file.
        for (String name : new String[] {"roads.zip", "roads/roads.SHP", "roads/roads.dbf"}) {
            FileUtils.touch(new File(server.home, "publishPath/s1/" + name));
        }
        // Tracing the globs: "*.shp" matches nothing directly in s1, so only folder roads is
        // listed; "*zip" without a dot still matches roads.zip.
        assertEquals(List.of("./publishPath/s1/roads"), list("./publishPath/s1", "*.shp"));
        assertEquals(List.of("./publishPath/s1/roads", "./publishPath/s1/roads.zip"), list("./publishPath/s1", "*zip"));
        // Globs are separated by a semicolon; roads.SHP matches "*.shp" despite the case,
        // roads.dbf matches neither glob, and "*.shx" matches nothing.
        assertEquals(List.of("./publishPath/s1/roads/roads.SHP"), list("./publishPath/s1/roads", "*.shp;*.shx"));
        // A folder that does not exist yields an empty list.
        assertEquals(List.of(), list("./publishPath/nothing", "*.shp"));
    }

    @Test
    public void anAuthorizationIsKeptForEachInstanceNamed() throws Exception {
        InstancesAuthorizeSetting authorize = new InstancesAuthorizeSetting();
        authorize.instances = new String[] {"map-roads/rest", "data-roads/rest"};
        authorize.authorizeSetting = new AuthorizeSetting();
        authorize.authorizeSetting.permittedRoles = new String[] {"ADMIN"};
        authorize.authorizeSetting.type = AuthorizeType.PRIVATE;
        // The setting object is the request body; createHttpUriRequest serialises it.
        assertTrue(send(urls.getServiceAuthorizeUrl(), authorize, "POST").isStatusOK());
        for (String instance : authorize.instances) {
            // The result is read back from Manager directly, not over HTTP: each named instance
            // must hold PRIVATE with exactly the ADMIN role.
            AuthorizeSetting stored = Manager.getInstance().getInstanceAuthorisation(instance);
            assertEquals(AuthorizeType.PRIVATE, stored.type);
            assertArrayEquals(new String[] {"ADMIN"}, stored.permittedRoles);
        }
    }

    @Test
    public void anUnknownUploadTaskServiceOrProviderTypeIsRefused() throws Exception {
        // An upload task URL whose task id does not exist goes into getUploadDataUrl with a target
        // path and both flags true; the body is a multipart form with a one-byte file.
        String task = server.url("/manager/filemanager/uploadtasks/nosuchtask");
        assertEquals(404, send(urls.getUploadDataUrl(task, "./publishPath/s2/roads.zip", true, true),
                MultipartEntityBuilder.create().addBinaryBody("file", new byte[1]).build(), "POST").getStatusCode());
        // A service name that is not deployed answers 404 to a GET with no body.
        assertEquals(404, send(urls.getServiceManagerUrl("nowhere"), null, "GET").getStatusCode());
        // The provider names a class that does not exist and has an empty configuration map; the
        // response body serves as the assertion message when the status is not 400.
        ProviderSetting unknown = new ProviderSetting("nothing", "com.torrerio.services.providers.NoProvider", new HashMap<String, Object>());
        RemoteIserverResponseInfo refused = send(urls.getProvidersManagerUrl(), unknown, "POST");
        assertEquals(refused.getResponseEntity(), 400, refused.getStatusCode());
    }

    private static List<String> list(String path, String filters) throws Exception {
        // The file list is fetched, parsed into FileInfoItem objects, and reduced to sorted paths,
        // so the assertions do not depend on the order the server lists entries in.
        String listed = send(urls.getFileListUrl(path, filters), null, "GET").getResponseEntity();
        return JSON.parseArray(listed, FileInfoItem.class).stream().map(item -> item.filePath).sorted().collect(Collectors.toList());
    }

    /** A request as RemoteIserverMessenger makes it (its timeout comes from the portal's settings, which a node has not). */
    private static RemoteIserverResponseInfo send(String url, Object body, String method) throws Exception {
        // A new default client is made per call and closed with the response by
        // try-with-resources; the status and the UTF-8 body are copied out first, so they stay
        // available after the connection closes.
        RemoteIserverResponseInfo info = new RemoteIserverResponseInfo();
        try (CloseableHttpClient client = HttpClients.createDefault();
                CloseableHttpResponse response = client.execute(RemoteIserverMessenger.createHttpUriRequest(url, body, method))) {
            info.setStatusCode(response.getStatusLine().getStatusCode());
            info.setResponseEntity(EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8));
        }
        return info;
    }
}
