package com.torrerio.iportal.web;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.torrerio.iportal.database.DatabaseContextContainer;
import com.torrerio.iportal.web.commontypes.DataCheckStatus;
import com.torrerio.iportal.web.commontypes.DataItem;
import com.torrerio.iportal.web.commontypes.DataServiceInfo;
import com.torrerio.iportal.web.commontypes.DataServiceType;
import com.torrerio.iportal.web.components.DataItemComponent;
import com.torrerio.iportal.web.components.DataPublisher;
import com.torrerio.iportal.web.components.impl.DataPublisherImpl;
import com.torrerio.iportal.web.database.IportalDatabaseContextBuilder;
import com.torrerio.iportal.web.utils.IportalSettingManager;
import com.torrerio.iportal.web.utils.ServletContextUtil;
import com.torrerio.iportal.web.utils.filestorage.StorageManager;
import com.torrerio.server.host.webapp.TestServer;
import com.torrerio.server.impl.nodemonitor.MonitorManager;
import com.torrerio.server.impl.nodemonitor.MonitoredNodesManager;
import com.torrerio.services.providers.ShapeFileDataProvider;
import com.torrerio.services.providers.ShapeFileMapProvider;
import com.torrerio.services.security.Manager;
import com.torrerio.services.util.ProductTypeUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.apache.commons.fileupload.MultipartStream;
import org.apache.commons.io.FileUtils;
import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Publishing a portal data item of shapefiles as a map and a data service, with the portal's handler tree behind
 * the licence check: DataPublisherImpl as handlers_iportal.xml wires it runs its publish commands, which upload the
 * stored file to the hosting server, find the .shp there, build the services' provider and component settings
 * through BeanSettingFactory with the shapefile providers, post them to the server's manager and wait for the
 * services. The hosting server is another host: a loopback stand-in keeps uploaded files in a folder, lists them
 * and records what its manager receives; its node entry names the manager account, with which the portal gets the
 * token that the manager asks for (a Base64 text, carried encoded in the URL). The administrator adds the data
 * item, uploads its file and publishes it through the portal's REST API; the services' rows end PUBLISHED on that
 * node.
 */
public class PortalDataPublishTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static final String TOKEN = "a+b/c==";
    private final ProductTypeUtil.ProductType oldType = ProductTypeUtil.getProductType();
    private final List<String> managerPosts = new ArrayList<String>();
    private final Map<String, byte[]> uploads = new ConcurrentHashMap<String, byte[]>();
    private HttpServer host;
    private File hostFiles;

    @After
    public void restore() {
        if (host != null) {
            host.stop(0);
        }
        StorageManager.getInstance().destroy();
        ProductTypeUtil.setProductType(oldType);
        DatabaseContextContainer.getInstance().destroyAndRemove(IportalDatabaseContextBuilder.IPORTAL_DATABASE_CONTEXT_NAME);
        IportalDatabaseContextBuilder.setInstance(null);
        IportalSettingManager.setInstance(null);
    }

    @Test
    public void aShapefileItemIsPublishedAsMapAndDataServicesOnTheHostingServer() throws Exception {
        ProductTypeUtil.setProductType(ProductTypeUtil.ProductType.iPortal);
        hostFiles = folder.newFolder("host");
        startHost();
        String hostRoot = "http://127.0.0.1:" + host.getAddress().getPort() + "/iserver";
        try (TestServer server = new TestServer(new File(folder.getRoot(), "home"))) {
            FileUtils.write(new File(server.config(), "iportal-storage.xml"), "<iportal-storage><storage><basePath>"
                    + folder.newFolder("storage").getAbsolutePath() + File.separator + "</basePath></storage></iportal-storage>",
                    StandardCharsets.UTF_8);
            // the hosting server is a node of the monitor's settings, as README says, and reports to the portal
            FileUtils.write(new File(server.config(), "iportal-monitor.xml"), "<monitor><nodes><node><id>host1</id><alias>host1</alias><address>" + hostRoot
                    + "</address><enabled>true</enabled><servicePublishable>true</servicePublishable><managerAccount>admin</managerAccount>"
                    + "<managerPassword>Adm1n#pass</managerPassword></node></nodes></monitor>", StandardCharsets.UTF_8);
            server.start(TestServer.PORTAL_HANDLERS).initServices();
            MonitoredNodesManager nodes = ((MonitorManager) server.attribute("com.torrerio.server.impl.monitor.MonitorManager")).getMonitoredNodesManager();
            nodes.reported(hostRoot);

            // the administrator, made as the setup page makes it (the default folders counted as made), logs in
            PortalTestSite.markDefaultDirsMade(server);
            Manager.getInstance().addAdminUser("admin", "Admin@2026x");
            assertTrue(server.request("POST", "/web/login.json", "{\"username\":\"admin\",\"password\":\"Admin@2026x\"}").text().contains("\"succeed\":true"));

            // adds the data item, uploads its zip of shapefiles and publishes it as a map and a data service
            TestServer.Response response = server.request("POST", "/web/mycontent/datas.json", "{\"fileName\":\"roads.zip\",\"type\":\"SHP\"}");
            assertEquals(response.text(), 200, response.status);
            int id = Integer.parseInt(JSON.parseObject(response.text()).getString("childID"));
            byte[] zip = shapefileZip();
            HttpEntity upload = MultipartEntityBuilder.create().addBinaryBody("file", zip, ContentType.APPLICATION_OCTET_STREAM, "roads.zip").build();
            ByteArrayOutputStream uploadBody = new ByteArrayOutputStream();
            upload.writeTo(uploadBody);
            response = server.requestBytes("POST", "/web/mycontent/datas/" + id + "/upload.json", uploadBody.toByteArray(),
                    "Content-Type", upload.getContentType().getValue());
            assertEquals(response.text(), 200, response.status);
            response = server.request("PUT", "/web/mycontent/datas/" + id + "/publishstatus.json?serviceType=RESTMAP,RESTDATA", "true");
            assertEquals(response.text(), 200, response.status);
            String[] serviceIds = JSON.parseObject(response.text()).getString("customResult").split(",");
            DataItemComponent items = ((DataPublisherImpl) ServletContextUtil.getAtt(server.servletContext(), DataPublisher.class))
                    .getDataItemComponent();
            DataItem item = items.getDataItemByDataId(id);
            assertEquals(2, serviceIds.length);
            // the commands run on their own thread; at the end the services are PUBLISHED or PUBLISH_FAILED
            long deadline = System.currentTimeMillis() + 60000;
            while (items.getDataServiceInfosByDataId(item.id).stream().anyMatch(s -> s.serviceStatus == DataItem.ServiceStatus.PUBLISHING)
                    && System.currentTimeMillis() < deadline) {
                Thread.sleep(100);
            }

            assertArrayEquals(zip, uploads.get("./publishPath/" + item.storageId + "/roads.zip"));
            synchronized (managerPosts) {
                assertEquals(managerPosts.toString(), 4, managerPosts.size());
                String shpDir = new File(hostFiles, "publishPath/" + item.storageId + "/roads").getCanonicalPath();
                JSONObject mapProvider = post(0, "providers.json");
                assertEquals(ShapeFileMapProvider.class.getName(), mapProvider.getString("type"));
                assertEquals(serviceIds[0], mapProvider.getString("name"));
                assertEquals(shpDir, mapProvider.getJSONObject("config").getString("shpDir"));
                assertEquals(serviceIds[0], post(1, "components.json").getString("providers"));
                JSONObject dataProvider = post(2, "providers.json");
                assertEquals(ShapeFileDataProvider.class.getName(), dataProvider.getString("type"));
                assertEquals(shpDir, dataProvider.getJSONObject("config").getString("shpDir"));
                assertEquals(serviceIds[1], post(3, "components.json").getString("providers"));
            }
            for (String serviceId : serviceIds) {
                DataServiceInfo published = items.getDataServiceInfoByServiceId(serviceId);
                assertEquals(DataItem.ServiceStatus.PUBLISHED, published.serviceStatus);
                assertEquals("host1", published.serviceNode);
            }
            assertEquals(DataCheckStatus.SUCCESS, items.getDataItemCheckInfo(item.MD5, item.type).checkStatus);
        }
    }

    private JSONObject post(int index, String path) {
        String post = managerPosts.get(index);
        assertTrue(post, post.startsWith(path + " "));
        return JSON.parseObject(post.substring(path.length() + 1));
    }

    private static byte[] shapefileZip() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (String name : new String[] {"roads/roads.shp", "roads/roads.shx", "roads/roads.dbf"}) {
                zip.putNextEntry(new ZipEntry(name));
                zip.write(name.getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    /** The hosting server's file manager, service manager and authorisation, as the publish commands call them. */
    private void startHost() throws IOException {
        host = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        host.createContext("/iserver", exchange -> {
            try {
                answer(exchange);
            } catch (RuntimeException | IOException e) {
                e.printStackTrace();
                reply(exchange, 500, "{}");
            }
        });
        host.start();
    }

    private void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/iserver".length());
        Map<String, String> query = new HashMap<String, String>();
        if (exchange.getRequestURI().getRawQuery() != null) {
            for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
                String[] parts = pair.split("=", 2);
                query.put(parts[0], parts.length > 1 ? URLDecoder.decode(parts[1], "UTF-8") : "");
            }
        }
        byte[] body;
        try (InputStream in = exchange.getRequestBody()) {
            body = in.readAllBytes();
        }
        if (path.equals("/services/security/tokens.json")) {
            boolean account = JSON.parseObject(new String(body, StandardCharsets.UTF_8)).getString("password").equals("Adm1n#pass");
            reply(exchange, account ? 200 : 401, account ? "\"" + TOKEN + "\"" : "{}");
        } else if (path.startsWith("/manager/") && !TOKEN.equals(query.get("token"))) {
            reply(exchange, 401, "{\"error\":\"The token in the request cannot be read\"}");
        } else if (path.equals("/manager/filemanager/list.json")) {
            reply(exchange, 200, list(query.get("path"), query.get("filters")).toJSONString());
        } else if (path.equals("/manager/filemanager.json")) {
            reply(exchange, 200, "{\"result\":" + JSON.toJSONString(new File(hostFiles, query.get("path")).getCanonicalPath()) + "}");
        } else if (path.equals("/manager/filemanager/uploadtasks.json")) {
            reply(exchange, 201, "{\"newResourceLocation\":\"http://127.0.0.1:" + host.getAddress().getPort()
                    + "/iserver/manager/filemanager/uploadtasks/1\"}");
        } else if (path.equals("/manager/filemanager/uploadtasks/1.json")) {
            String toFile = query.get("toFile");
            byte[] file = filePart(exchange.getRequestHeaders().getFirst("Content-Type"), body);
            uploads.put(toFile, file);
            File target = new File(hostFiles, toFile);
            FileUtils.writeByteArrayToFile(target, file);
            if (Boolean.parseBoolean(query.get("unzip"))) {
                unzip(file, target.getParentFile());
            }
            reply(exchange, 200, "{\"fileName\":\"" + target.getName() + "\",\"filePath\":\"" + toFile + "\",\"isDirectory\":false}");
        } else if (path.startsWith("/manager/services/")) {
            String serviceId = path.substring("/manager/services/".length(), path.length() - ".json".length());
            boolean published;
            synchronized (managerPosts) {
                published = managerPosts.stream().anyMatch(p -> p.startsWith("components.json ") && p.contains("\"" + serviceId + "\""));
            }
            reply(exchange, published ? 200 : 404, published ? "{\"instances\":[{\"status\":\"OK\"}]}" : "{}");
        } else if (path.startsWith("/manager/") && exchange.getRequestMethod().equals("POST")) {
            synchronized (managerPosts) {
                managerPosts.add(path.substring("/manager/".length()) + " " + new String(body, StandardCharsets.UTF_8));
            }
            reply(exchange, 201, "{\"succeed\":true}");
        } else {
            reply(exchange, 200, "{}");
        }
    }

    private JSONArray list(String path, String filters) {
        JSONArray items = new JSONArray();
        File[] files = new File(hostFiles, path).listFiles();
        for (File file : files == null ? new File[0] : files) {
            boolean matches = file.isDirectory() || filters == null || filters.isEmpty()
                    || Arrays.stream(filters.split(";")).anyMatch(f -> file.getName().endsWith(f.replace("*", "")));
            if (matches) {
                JSONObject item = new JSONObject();
                item.put("fileName", file.getName());
                item.put("filePath", path + "/" + file.getName());
                item.put("isDirectory", file.isDirectory());
                items.add(item);
            }
        }
        return items;
    }

    private static byte[] filePart(String contentType, byte[] body) throws IOException {
        String boundary = contentType.substring(contentType.indexOf("boundary=") + "boundary=".length()).split(";")[0];
        MultipartStream parts = new MultipartStream(new ByteArrayInputStream(body), boundary.getBytes(StandardCharsets.ISO_8859_1), 4096, null);
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        boolean next = parts.skipPreamble();
        while (next) {
            String headers = parts.readHeaders();
            if (headers.contains("name=\"file\"")) {
                parts.readBodyData(file);
            } else {
                parts.discardBodyData();
            }
            next = parts.readBoundary();
        }
        return file.toByteArray();
    }

    private static void unzip(byte[] zip, File folder) throws IOException {
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
                File file = new File(folder, entry.getName());
                if (!entry.isDirectory()) {
                    FileUtils.writeByteArrayToFile(file, in.readAllBytes());
                }
            }
        }
    }

    private static void reply(HttpExchange exchange, int status, String text) throws IOException {
        byte[] answer = text.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }
}
