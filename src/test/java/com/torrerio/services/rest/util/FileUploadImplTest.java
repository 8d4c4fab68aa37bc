/*
 * Builds an HttpServletRequest with java.lang.reflect.Proxy that answers only the methods a
 * multipart parse needs, over an in-memory body, and hands it to FileUploadImpl with its other two
 * constructor arguments null. The body puts a file field with an empty filename before a real file
 * part. upload must skip the empty field, write data.zip into the target folder and report that
 * name.
 */
package com.torrerio.services.rest.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;

import javax.servlet.ReadListener;
import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * FileUploadImpl writes the files of a multipart form into a folder; the request is a stand-in over a fixed body.
 */
public class FileUploadImplTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static HttpServletRequest multipart(String body) {
        // The body is encoded once; the same bytes give both the content length and the stream, so
        // they always agree.
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ByteArrayInputStream in = new ByteArrayInputStream(bytes);
        // read delegates to the byte array, isFinished is true once no bytes remain, isReady is
        // always true because the data is in memory, and the read listener is ignored.
        ServletInputStream stream = new ServletInputStream() {
            @Override
            public int read() {
                return in.read();
            }

            @Override
            public boolean isFinished() {
                return in.available() == 0;
            }

            @Override
            public boolean isReady() {
                return true;
            }

            @Override
            public void setReadListener(ReadListener listener) {
            }
        };
        return (HttpServletRequest) Proxy.newProxyInstance(FileUploadImplTest.class.getClassLoader(),
                new Class<?>[] {HttpServletRequest.class}, (p, m, a) -> {
                    switch (m.getName()) {
                        case "getContentType":
                            // Boundary XB matches the --XB delimiters in the test body.
                            return "multipart/form-data; boundary=XB";
                        case "getCharacterEncoding":
                            return "UTF-8";
                        case "getContentLength":
                            return bytes.length;
                        // Both the int and the long length methods are answered from the same byte
                        // count.
                        case "getContentLengthLong":
                            return (long) bytes.length;
                        case "getMethod":
                            return "POST";
                        case "getInputStream":
                            return stream;
                        default:
                            return null;
                    }
                });
    }

    @Test
    public void emptyOptionalFileFieldIsSkipped() throws Exception {
        // Tracing the body: part extra has filename "" and empty content, part file is data.zip
        // with content PK, and --XB-- closes the form.
        String body = "--XB\r\nContent-Disposition: form-data; name=\"extra\"; filename=\"\"\r\n"
                + "Content-Type: application/octet-stream\r\n\r\n\r\n"
                + "--XB\r\nContent-Disposition: form-data; name=\"file\"; filename=\"data.zip\"\r\n"
                + "Content-Type: application/zip\r\n\r\nPK\r\n--XB--\r\n";
        File target = folder.newFolder("upload");
        FileUploadImpl upload = new FileUploadImpl(null, multipart(body), null);
        // The folder path is passed with a trailing separator; the returned JSON's Name must be
        // data.zip, and that file must exist in the folder.
        JSONObject result = upload.upload(target.getAbsolutePath() + File.separator);
        assertEquals("data.zip", result.getString("Name"));
        assertTrue(new File(target, "data.zip").isFile());
    }
}
