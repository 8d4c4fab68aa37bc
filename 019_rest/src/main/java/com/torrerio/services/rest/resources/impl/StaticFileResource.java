/*
 * Serves GET requests for files under the service's "static/" path. The constructor calls
 * initialize, which maps the request path onto "staticFiles/…" and opens a stream to it, first
 * from the context class loader and then from a "staticFiles" directory under the working
 * directory. The stream doubles as the existence flag and as the response content. The media type
 * comes from the file extension in the request path, and the last-modified time and entity tag
 * come from looking up the file again through JaxrsStaticResource.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.rest.resources.ResourceBaseAdapter;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.MediaType;
import org.restlet.data.Tag;
import org.restlet.representation.Variant;
import org.slf4j.cal10n.LocLogger;

/**
 * 静态资源文件请求处理类
 */
public class StaticFileResource extends ResourceBaseAdapter {

    private static final ResourceManager resourceManager = new ResourceManager("resource/rest");
    private static final LocLogger logger = LogUtil.getLocLogger(StaticFileResource.class, resourceManager);
    /**
     * Stays null when the path leaves "staticFiles/" or no file is found, which makes
     * isResourceExist false.
     */
    private InputStream resourceStream;
    /**
     * Always starts with "staticFiles/" once initialize has run, and is used again by
     * getLastModified and getResourceTag.
     */
    private String resourcePath;

    /**
     * 要求 static 路径后的目录结构同资源文件在服务内的目录一致
     *
     * @param context  上下文
     * @param request  请求
     * @param response 响应
     */
    public StaticFileResource(Context context, Request request, Response response) {
        super(context, request, response);
        initialize();
    }

    @Override
    protected void initialize() {
        super.initialize();
        final String rootPath = getRestContext().getRestConfig().getRootPath();
        // E.g. root path "/app/rest" becomes "/app/rest/", so the static prefix is
        // "/app/rest/static/".
        String servicePath = rootPath.endsWith("/") ? rootPath : rootPath + "/";
        String staticPath = servicePath + "static/";
        // The decoded path is used, so percent-encoded names are matched against their real file
        // names.
        String resourceRefPath = getRequest().getResourceRef().getPath(true);
        int index = resourceRefPath.indexOf(staticPath);
        if (index == -1) {
            throw new IllegalStateException(resourceManager.getMessage("StaticFileResource.initialize.paramInRequestPath.notValid", staticPath));
        }
        // Everything after the first occurrence of the static prefix, e.g.
        // "/app/rest/static/js/a.js" gives "js/a.js" and then "staticFiles/js/a.js".
        resourcePath = resourceRefPath.substring(index + staticPath.length());
        resourcePath = "staticFiles/" + resourcePath;
        List<String> methods = new ArrayList<String>();
        methods.add("GET");
        // Only GET is supported, and this is set before the early return below.
        setSupportedOperations(methods);
        // Normalizing resolves "..", e.g. "staticFiles/../x" becomes "x", which fails the check
        // and leaves the stream null. A path that climbs above its root normalizes to null and is
        // rejected the same way.
        String normalizedPath = FilenameUtils.normalize(resourcePath, true);
        if (normalizedPath == null || !normalizedPath.startsWith("staticFiles/")) {
            return;
        }
        resourceStream = Thread.currentThread().getContextClassLoader().getResourceAsStream(resourcePath);
        if (resourceStream == null) {
            // 类路径中不存在时，直接从 staticFiles 目录读取文件
            File staticDir = new File("staticFiles");
            // The file is looked up relative to the working directory, with the "staticFiles/"
            // prefix mapped onto the staticFiles directory.
            File file = new File(staticDir, resourcePath.substring("staticFiles/".length()));
            if (file.exists()) {
                try {
                    resourceStream = new FileInputStream(file);
                } catch (FileNotFoundException e) {
                    logger.warn(resourceManager.getMessage("newFileInputStream.failed", file.getName()));
                }
            }
        }
    }

    @Override
    public Variant getPreferredVariant() {
        Variant variant = new Variant();
        String currentRequestPath = getRequest().getResourceRef().getPath();
        // Only the last path segment is examined, and the type comes from the text after its last
        // dot, e.g. "a.min.js" gives "js".
        currentRequestPath = currentRequestPath.substring(currentRequestPath.lastIndexOf('/') + 1);
        int indexOfSplitFlag = currentRequestPath.lastIndexOf('.');
        MediaType mediaType;
        if (indexOfSplitFlag == -1) {
            mediaType = new MediaType("application/data");
        } else {
            String fileExt = currentRequestPath.substring(indexOfSplitFlag + 1);

            // The comparisons are case sensitive, so "A.JS" falls through to application/data.
            if (fileExt.equals("js")) {
                mediaType = MediaType.TEXT_JAVASCRIPT;
            } else if (fileExt.equals("css")) {
                mediaType = MediaType.TEXT_CSS;
            } else if (fileExt.equals("png")) {
                mediaType = MediaType.IMAGE_PNG;
            } else if (fileExt.equals("bmp")) {
                mediaType = MediaType.IMAGE_BMP;
            } else if (fileExt.equals("jpg")) {
                mediaType = MediaType.IMAGE_JPEG;
            } else if (fileExt.equals("jpeg")) {
                mediaType = MediaType.IMAGE_JPEG;
            } else if (fileExt.equals("gif")) {
                mediaType = MediaType.IMAGE_GIF;
            } else if (fileExt.equals("svg")) {
                mediaType = MediaType.IMAGE_SVG;
            } else {
                mediaType = new MediaType("application/data");
            }
        }
        variant.setMediaType(mediaType);
        return variant;
    }

    @Override
    public Object getResourceContent() {
        return resourceStream;
    }

    @Override
    public boolean isResourceExist() {
        return resourceStream != null;
    }

    @Override
    public long getLastModified() {
        File file = null;
        try {
            file = JaxrsStaticResource.getStaticFile(resourcePath);
        } catch (Exception e) {
            logger.debug("StaticFileResource.getLastModified() exception", e);
        }

        // When the lookup throws or returns null, the time is taken from the relative path itself;
        // File.lastModified returns 0 when that file does not exist.
        if (file == null)
            file = new File(resourcePath);

        return file.lastModified();
    }

    @Override
    public Tag getResourceTag() {
        try {
            File file = null;
            try {
                file = JaxrsStaticResource.getStaticFile(resourcePath);
            } catch (Exception e) {
                logger.debug("StaticFileResource.getLastModified() exception", e);
            }

            // The tag is a digest of the whole content, read from the file when one is found and
            // otherwise from the stream.
            byte[] content = null;
            if (file == null) {
                InputStream is = null;
                try {
                    is = JaxrsStaticResource.getStaticFileStream(resourcePath);
                    if (is == null) {
                        // With neither a file nor a stream there is no tag.
                        return null;
                    }
                    content = IOUtils.toByteArray(is);
                } finally {
                    IOUtils.closeQuietly(is);
                }
            } else
                content = FileUtils.readFileToByteArray(file);

            // An empty digest, like an IOException while reading, gives a null tag.
            String tag = Tool.computeObjectDigest(content);
            Tag perTag = null;
            if (!StringUtils.isEmpty(tag)) {
                perTag = new Tag(tag);
            }
            return perTag;
        } catch (IOException e) {
            logger.debug(e.getMessage(), e);
            return null;
        }
    }
}
