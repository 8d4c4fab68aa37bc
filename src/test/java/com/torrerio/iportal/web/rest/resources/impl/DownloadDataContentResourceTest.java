package com.torrerio.iportal.web.rest.resources.impl;

import static org.junit.Assert.assertEquals;

import com.torrerio.iportal.web.commontypes.DataItem;
import com.torrerio.iportal.web.commontypes.StoredItemInfo;
import com.torrerio.iportal.web.components.HttpServletFileStreamStorageHelper;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.Test;

/**
 * A stored file of ten bytes downloaded whole or by a byte range: the headers announce what the
 * body holds.
 */
public class DownloadDataContentResourceTest {
    private static final byte[] STORED = "0123456789".getBytes(StandardCharsets.US_ASCII);

    private final Map<String, String> headers = new HashMap<>();
    private final ByteArrayOutputStream body = new ByteArrayOutputStream();
    private int status;

    @Test
    public void headersMatchTheBytesSent() throws Exception {
        download(10, "bytes=2-5");
        assertEquals(206, status);
        assertEquals("2345", body.toString("US-ASCII"));
        assertEquals("4", headers.get("Content-Length"));
        assertEquals("bytes 2-5/10", headers.get("Content-Range"));

        // The item's recorded size is out of date; the stored size counts.
        download(8, null);
        assertEquals(200, status);
        assertEquals("0123456789", body.toString("US-ASCII"));
        assertEquals("10", headers.get("Content-Length"));
        assertEquals("bytes 0-9/10", headers.get("Content-Range"));
    }

    private void download(long itemSize, String range) {
        headers.clear();
        body.reset();
        DataItem item = new DataItem();
        item.storageId = "s1";
        item.fileName = "roads.zip";
        item.size = itemSize;
        new DownloadDataContentResource(storage(), item, null, "alice").get(request(range), response());
    }

    private static HttpServletFileStreamStorageHelper storage() {
        return (HttpServletFileStreamStorageHelper) Proxy.newProxyInstance(DownloadDataContentResourceTest.class.getClassLoader(),
                new Class<?>[] {HttpServletFileStreamStorageHelper.class}, (proxy, m, args) -> {
                    switch (m.getName()) {
                    case "getStoredItemInfo":
                        StoredItemInfo info = new StoredItemInfo();
                        info.status = StoredItemInfo.Status.OK;
                        info.size = STORED.length;
                        return info;
                    case "output":
                        int start = (int) (long) args[2];
                        long length = (long) args[3];
                        ((OutputStream) args[1]).write(STORED, start, length < 0 ? STORED.length - start : (int) length);
                        return null;
                    default:
                        throw new UnsupportedOperationException(m.getName());
                    }
                });
    }

    private static HttpServletRequest request(String range) {
        return (HttpServletRequest) Proxy.newProxyInstance(DownloadDataContentResourceTest.class.getClassLoader(),
                new Class<?>[] {HttpServletRequest.class}, (proxy, m, args) -> {
                    switch (m.getName()) {
                    case "getHeader":
                        return "Range".equals(args[0]) ? range : null;
                    case "getParameter":
                        return null;
                    default:
                        throw new UnsupportedOperationException(m.getName());
                    }
                });
    }

    private HttpServletResponse response() {
        ServletOutputStream out = new ServletOutputStream() {
            @Override
            public void write(int b) {
                body.write(b);
            }

            @Override
            public boolean isReady() {
                return true;
            }

            @Override
            public void setWriteListener(WriteListener writeListener) {
            }
        };
        return (HttpServletResponse) Proxy.newProxyInstance(DownloadDataContentResourceTest.class.getClassLoader(),
                new Class<?>[] {HttpServletResponse.class}, (proxy, m, args) -> {
                    switch (m.getName()) {
                    case "setStatus":
                        status = (int) args[0];
                        return null;
                    case "setHeader":
                        headers.put((String) args[0], (String) args[1]);
                        return null;
                    case "getOutputStream":
                        return out;
                    default:
                        throw new UnsupportedOperationException(m.getName());
                    }
                });
    }
}
