/*
 * Serves static files under the /static path of a Jersey application and answers repeat requests
 * through ETags. get builds a file path from the path parameter and the optional urlPostfix
 * request attribute. getStaticFileStream looks that path up on the context class loader, then in
 * the working directory through getStaticFile. The whole content is read into memory so that its
 * digest can serve as the ETag. A matching If-None-Match raises ScNotModifiedException, which is
 * handled by the mapper class that register adds.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.ScNotModifiedException;
import com.torrerio.services.rest.resources.JaxrsResourceBase;
import com.torrerio.services.util.Tool;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.core.Context;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.glassfish.jersey.server.ResourceConfig;
import org.restlet.data.Status;

/**
 * 静态文件资源：/static/ 之后的路径对应 staticFiles/ 下的文件，先在类路径中找，再在工作目录的 staticFiles
 * 目录中找。请求的 URL 后缀（扩展名）由请求属性 urlPostfix 给出。内容未变（If-None-Match 与文件摘要相同）时应答 304。
 */
@Path("/static")
public class JaxrsStaticResource extends JaxrsResourceBase {
    /**
     * After normalization, every looked-up path must begin with this prefix.
     */
    private static final String STATIC_FILES = "staticFiles/";

    /** Registers this resource and the 304 mapping with a Jersey application. */
    public static void register(ResourceConfig resourceConfig) {
        resourceConfig.register(JaxrsStaticResource.class);
        resourceConfig.register(com.torrerio.services.rest.ScNotModifiedExceptionMapper.class);
    }

    /** The static file under the working directory, or null when there is none. */
    public static File getStaticFile(String resourcePath) {
        // Unix-style normalization resolves .. segments first: staticFiles/../conf/x becomes
        // conf/x and fails the prefix check, while staticFiles/../../x climbs above the root, so
        // FilenameUtils returns null.
        String normalized = FilenameUtils.normalize(resourcePath, true);
        if (normalized == null || !normalized.startsWith(STATIC_FILES)) {
            return null;
        }
        File file = new File(normalized);
        // A directory and a missing path both give null; the path is relative to the working
        // directory.
        return file.isFile() ? file : null;
    }

    /** The static file from the class path, else from the working directory; null when there is none. */
    public static InputStream getStaticFileStream(String resourcePath) throws IOException {
        String normalized = FilenameUtils.normalize(resourcePath, true);
        if (normalized == null || !normalized.startsWith(STATIC_FILES)) {
            return null;
        }
        // When both places hold the file, the class path copy is used.
        InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream(normalized);
        if (in == null) {
            // The working directory is tried only when the class loader has no such resource.
            File file = getStaticFile(normalized);
            if (file != null) {
                in = new FileInputStream(file);
            }
        }
        // Null means not found; otherwise the caller must close the stream.
        return in;
    }

    @GET
    @Path("{path: .+}")
    public InputStream get(@PathParam("path") String path, @Context HttpServletRequest request,
            @Context HttpServletResponse response) throws IOException {
        Object postfix = request.getAttribute("urlPostfix");
        // Example: path app/main with urlPostfix js gives staticFiles/app/main.js, while
        // app/main.js with the same postfix stays as it is rather than becoming main.js.js.
        String resourcePath = STATIC_FILES + path + (postfix == null || path.endsWith("." + postfix) ? "" : "." + postfix);
        InputStream in = getStaticFileStream(resourcePath);
        if (in == null) {
            // The 404 message carries the resolved path.
            throw new HttpException(Status.CLIENT_ERROR_NOT_FOUND, resourcePath);
        }
        // Reading everything first lets the digest and the response body use the same bytes.
        byte[] content = IOUtils.toByteArray(in);
        IOUtils.closeQuietly(in);
        // Quoted because HTTP entity tags are quoted strings.
        String tag = "\"" + Tool.computeObjectDigest(content) + "\"";
        String ifNoneMatch = request.getHeader("If-None-Match");
        // contains rather than equals also matches a header listing several tags, such as "a",
        // "b".
        if (ifNoneMatch != null && ifNoneMatch.contains(tag)) {
            throw new ScNotModifiedException();
        }
        // The tag is sent only with a full answer, so the client can revalidate on its next
        // request.
        response.setHeader("ETag", tag);
        return new java.io.ByteArrayInputStream(content);
    }
}
