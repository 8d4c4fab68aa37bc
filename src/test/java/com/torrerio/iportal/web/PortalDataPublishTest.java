package com.torrerio.iportal.web;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.torrerio.iportal.database.DatabaseContextContainer;
import com.torrerio.iportal.web.commontypes.DataCheckStatus;
import com.torrerio.iportal.web.commontypes.DataItem;
import com.torrerio.iportal.web.commontypes.DataServiceInfo;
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
import com.torrerio.services.providers.ShapeFileProvidersTest;
import com.torrerio.services.security.Manager;
import com.torrerio.services.util.ProductTypeUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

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
 * services. The hosting server is a second server of this repository in a JVM of its own (TestServer's main); its
 * node entry names the manager account, with which the portal gets the token that the manager asks for. The
 * administrator adds the data item, uploads its file and publishes it through the portal's REST API; the services'
 * rows end PUBLISHED on that node, which runs them.
 */
public class PortalDataPublishTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final ProductTypeUtil.ProductType oldType = ProductTypeUtil.getProductType();
    private Process node;

    @After
    public void restore() throws InterruptedException {
        if (node != null) {
            node.destroy();
            node.waitFor();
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
        File nodeHome = new File(folder.getRoot(), "node");
        String hostRoot = startNode(nodeHome);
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

            assertArrayEquals(zip, FileUtils.readFileToByteArray(new File(nodeHome, "publishPath/" + item.storageId + "/roads.zip")));
            for (String serviceId : serviceIds) {
                DataServiceInfo published = items.getDataServiceInfoByServiceId(serviceId);
                assertEquals(DataItem.ServiceStatus.PUBLISHED, published.serviceStatus);
                assertEquals("host1", published.serviceNode);
            }
            assertEquals(DataCheckStatus.SUCCESS, items.getDataItemCheckInfo(item.MD5, item.type).checkStatus);
            // the node keeps the services over the unzipped shapefiles and runs them
            String services = FileUtils.readFileToString(new File(nodeHome, "WEB-INF/iserver-services.xml"), StandardCharsets.UTF_8);
            assertTrue(services, services.contains(ShapeFileMapProvider.class.getName()) && services.contains(ShapeFileDataProvider.class.getName()));
            assertTrue(services, services.contains(new File(nodeHome, "publishPath/" + item.storageId).getCanonicalPath()));
        }
    }

    /** Starts the hosting server (TestServer's main) and answers its address once it serves. */
    private String startNode(File home) throws Exception {
        node = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "--add-exports", "java.xml/com.sun.org.apache.xml.internal.serialize=ALL-UNNAMED",
                "--add-exports", "java.base/sun.reflect.generics.reflectiveObjects=ALL-UNNAMED",
                "--add-opens", "java.base/java.lang=ALL-UNNAMED", "--add-opens", "java.base/java.util=ALL-UNNAMED",
                "-cp", System.getProperty("java.class.path"), TestServer.class.getName(), home.getPath()).inheritIO().start();
        File address = new File(home, "address");
        long deadline = System.currentTimeMillis() + 120000;
        while (!address.isFile() && node.isAlive() && System.currentTimeMillis() < deadline) {
            Thread.sleep(200);
        }
        return FileUtils.readFileToString(address, StandardCharsets.UTF_8);
    }

    /** A zip of the folder roads holding a shapefile of points. */
    private byte[] shapefileZip() throws IOException {
        File roads = folder.newFolder("roads");
        ShapeFileProvidersTest.writePoints(new File(roads, "roads"));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (File file : roads.listFiles()) {
                zip.putNextEntry(new ZipEntry("roads/" + file.getName()));
                zip.write(FileUtils.readFileToByteArray(file));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }
}
