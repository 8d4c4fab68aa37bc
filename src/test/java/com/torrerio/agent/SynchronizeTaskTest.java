/*
 * Runs SynchronizeTask against a local HTTP server that serves a directory listing and file
 * contents. It checks that a file listed under a subdirectory is written under the save folder,
 * subdirectory included, and that success is reported. The server is started before and stopped
 * after each test. The test must set listing before the task runs, and the handler records each
 * requested file path.
 */
package com.torrerio.agent;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.torrerio.server.commontypes.DirectoryInfo;
import com.torrerio.server.commontypes.FileInfo;
import com.torrerio.services.util.XMLTransformUtils;

/**
 * Synchronizes a save directory from a listing served over HTTP.
 */
public class SynchronizeTaskTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private HttpServer server;
    private String listing;
    private final List<String> requestedPaths = new ArrayList<String>();

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system pick a free port, which the test reads back through getAddress.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", (HttpExchange exchange) -> {
            String path = exchange.getRequestURI().getPath();
            byte[] body;
            // Listing requests arrive at /root.xml, built from the task's base URL /root.
            if (path.equals("/root.xml")) {
                body = listing.getBytes(StandardCharsets.UTF_8);
            } else {
                String query = exchange.getRequestURI().getRawQuery();
                // Every other request must carry path=... followed by &token=...; the value
                // between them is URL-decoded, e.g. path=templates%2Fa.txt&token=t gives
                // templates/a.txt.
                String filePath = URLDecoder.decode(query.substring("path=".length(), query.indexOf("&token=")), "utf-8");
                requestedPaths.add(filePath);
                // The body names the path, so the test can tell which download ended up in which
                // file.
                body = ("content of " + filePath).getBytes(StandardCharsets.UTF_8);
            }
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(body);
            }
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void filesInSubdirectoriesAreDownloaded() throws Exception {
        FileInfo file = new FileInfo();
        file.path = "templates/a.txt";
        file.digest = "0";
        file.length = 1;
        DirectoryInfo directoryInfo = new DirectoryInfo();
        directoryInfo.files = new FileInfo[] { file };
        listing = XMLTransformUtils.toString(XMLTransformUtils.toNode(directoryInfo));

        File saveDir = folder.newFolder("save");
        final List<String> results = new ArrayList<String>();
        SynchronizeTask task = new SynchronizeTask("http://127.0.0.1:" + server.getAddress().getPort() + "/root", "t",
                saveDir, new SynchronizeTask.Callback() {
                    @Override
                    public void success() {
                        results.add("success");
                    }

                    @Override
                    public void failed() {
                        results.add("failed");
                    }
                });
        task.run();

        // Exactly one callback, success, must have fired.
        assertEquals("[success]", results.toString());
        // The file lands at the listed relative path under the save folder, with the templates
        // directory created.
        assertEquals("content of templates/a.txt",
                new String(Files.readAllBytes(new File(saveDir, "templates/a.txt").toPath()), StandardCharsets.UTF_8));
    }
}
