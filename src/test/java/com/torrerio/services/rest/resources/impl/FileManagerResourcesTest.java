package com.torrerio.services.rest.resources.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.torrerio.iportal.web.components.impl.RemoteIserverMessenger;
import com.torrerio.iportal.web.utils.datapublishment.UrlManager;
import com.torrerio.server.host.webapp.TestServer;
import com.torrerio.services.components.commontypes.FileInfoItem;
import com.torrerio.services.rest.commontypes.FileUploadInfo;
import com.torrerio.services.security.Manager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.util.EntityUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The file manager under /manager as the portal's publish commands call it (UploadDataCommand,
 * CheckUploadDataCommand, SearchDataCommand): their URLs from UrlManager, with the administrator's
 * token in the query, in the requests that RemoteIserverMessenger builds.
 */
public class FileManagerResourcesTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void aZipIsUploadedToATaskUnzippedListedAndResolved() throws Exception {
        try (TestServer server = new TestServer(folder.newFolder("iserver")).start(TestServer.HANDLERS).initServices()) {
            Manager.getInstance().addAdminUser("admin", "Adm1n#pass");
            Answer token = send(server.url("/services/security/tokens.json"),
                    "{\"userName\":\"admin\",\"password\":\"Adm1n#pass\",\"clientType\":\"NONE\",\"expiration\":60}", "POST");
            UrlManager urls = new UrlManager(server.url(""), token.body);
            String toFile = "./publishPath/s1/roads.zip";

            FileUploadInfo info = new FileUploadInfo();
            info.path = toFile;
            Answer created = send(urls.getFileUploadTasksUrl(), info, "POST");
            assertEquals(created.body, 201, created.status);
            String task = JSON.parseObject(created.body).getString("newResourceLocation");
            assertTrue(task, task.startsWith(server.url("/manager/filemanager/uploadtasks/")));

            HttpEntity zip = MultipartEntityBuilder.create().addBinaryBody("file", shapefileZip()).build();
            Answer uploaded = send(urls.getUploadDataUrl(task, toFile, true, true), zip, "POST");
            assertEquals(uploaded.body, 200, uploaded.status);
            FileInfoItem file = JSON.parseObject(uploaded.body, FileInfoItem.class);
            assertEquals("roads.zip", file.fileName);
            assertEquals(toFile, file.filePath);

            // the zip is unzipped into a folder of its name, which the list shows whatever the filter
            List<FileInfoItem> folders = list(urls, "./publishPath/s1", "*.shp");
            assertEquals(1, folders.size());
            assertTrue(folders.get(0).isDirectory);
            List<FileInfoItem> shapefiles = list(urls, folders.get(0).filePath, "*.shp");
            assertEquals(1, shapefiles.size());
            assertEquals("./publishPath/s1/roads/roads.shp", shapefiles.get(0).filePath);
            assertEquals(1, list(urls, "./publishPath/s1", "*zip").stream().filter(item -> !item.isDirectory).count());

            Answer actual = send(urls.getAbsolutePathUrl(shapefiles.get(0).filePath), null, "GET");
            assertEquals(new File(server.home, "publishPath/s1/roads/roads.shp").getCanonicalPath(),
                    JSON.parseObject(actual.body).getString("result"));

            Answer unknown = send(
                    urls.getUploadDataUrl(server.url("/manager/filemanager/uploadtasks/nosuchtask"), toFile, true, true), zip, "POST");
            assertEquals(unknown.body, 404, unknown.status);
        }
    }

    private List<FileInfoItem> list(UrlManager urls, String path, String filters) throws IOException {
        Answer listed = send(urls.getFileListUrl(path, filters), null, "GET");
        assertEquals(listed.body, 200, listed.status);
        return JSON.parseArray(listed.body, FileInfoItem.class);
    }

    /** Status and body of a request as RemoteIserverMessenger builds it. */
    private static Answer send(String url, Object content, String method) throws IOException {
        try (CloseableHttpClient client = HttpClients.createDefault();
                CloseableHttpResponse response = client.execute(RemoteIserverMessenger.createHttpUriRequest(url, content, method))) {
            return new Answer(response.getStatusLine().getStatusCode(), EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8));
        }
    }

    private static class Answer {
        final int status;
        final String body;

        Answer(int status, String body) {
            this.status = status;
            this.body = body;
        }
    }

    private File shapefileZip() throws Exception {
        File zip = new File(folder.getRoot(), "roads.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (String name : new String[] {"roads.shp", "roads.shx", "roads.dbf"}) {
                out.putNextEntry(new ZipEntry(name));
                out.write(name.getBytes(StandardCharsets.UTF_8));
                out.closeEntry();
            }
        }
        return zip;
    }
}
