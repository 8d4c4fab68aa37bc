/*
 * Forwards requests under the configured output folder to the same path inside the application
 * through the servlet dispatcher. The folder name is the last segment of the server's `outputSite`
 * property, cached until `update` clears it. A path that resolves outside the folder raises a 400
 * error instead of being forwarded.
 */
package com.torrerio.server.host.webapp.handlers;

import com.torrerio.server.api.Server;
import com.torrerio.server.common.ServerContainer;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.util.FilePathUtils;
import com.torrerio.services.util.Tool;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;
import java.util.Map;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.restlet.data.Status;

public class OutputPathHandler extends AbstractHandler {
    /**
     * Raw `outputSite` value, fetched lazily from the current server and reset to null by
     * `update`, so the next request reads the config again.
     */
    private String outputSiteCache = null;
    private static final String outputSiteKey = "outputSite";

    public OutputPathHandler(List<AbstractHandler> handlers) {
        super(handlers);
    }

    public OutputPathHandler() {
        super();
    }

    @Override
    public void handle(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        String pathInfo = getPathInfo(request);
        String requestURI = request.getRequestURI();
        // Falls back to the handler's path info when the container gives no request URI.
        if (requestURI == null) {
            requestURI = pathInfo;
        }
        requestURI = resolveOutputPath(request.getContextPath(), requestURI);
        // Non-output requests resolve to null and are left unmarked for later handlers.
        if (requestURI != null) {
            RequestDispatcher dispatcher = request.getRequestDispatcher(requestURI);
            dispatcher.forward(request, response);
            super.setHandleFinished(request);
        }
    }

    @Override
    public void update(Map config) {
        outputSiteCache = null;
    }

    private String resolveOutputPath(String contextPath, String requestURI) {
        String resultPath = null;
        String outputFolderName = getOutputFolderName();
        // Both "/output/…" and "output/…" forms after the context path are accepted. For example,
        // with context "/app", the URI "/app/output/a.png" gives "/output/a.png", and
        // "output/a.png" is checked against the folder.
        if (requestURI.startsWith(contextPath)) {
            String server = requestURI.substring(contextPath.length());
            if ((server.startsWith("/" + outputFolderName) && isWithinApplicationPath(outputFolderName, server.substring(1))) ||
                    (server.startsWith(outputFolderName + "/") && isWithinApplicationPath(outputFolderName, server))) {
                // The path passes through `getDecodedString` and then is URL-decoded again as
                // UTF-8. Without UTF-8 support the result is null and nothing is forwarded.
                String tempURI = getDecodedString(server);
                try {
                    resultPath = URLDecoder.decode(tempURI, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    resultPath = null;
                }
            }
        }
        return resultPath;
    }

    /**
     * Never returns false: a path that escapes the output folder turns into an `HttpException`
     * with status 400.
     */
    private boolean isWithinApplicationPath(String outputFolderName, String server) {
        File file = new File(Tool.getApplicationPath(outputFolderName));
        File file2 = new File(Tool.getApplicationPath(server));
        try {
            FilePathUtils.ensureFileWithinPath(file, file2);
        } catch (IllegalArgumentException e) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, "Invalid path.");
        }
        return true;
    }

    /**
     * The folder is the last path segment after any trailing slash is removed. For example,
     * "/data/site/" gives "site". A value without a slash, or no value at all, falls back to
     * "output".
     */
    private String getOutputFolderName() {
        String outputFolderName = null;
        if (outputSiteCache == null) {
            Server server = ServerContainer.getCurrent();
            if (server != null) {
                outputSiteCache = server.getConfig().getProperties().get(outputSiteKey);
            }
        }
        if (outputSiteCache != null) {
            String outputSite = outputSiteCache;
            if (outputSite.endsWith("/")) {
                outputSite = outputSite.substring(0, outputSite.length() - 1);
            }
            int lastSlash = outputSite.lastIndexOf('/');
            if (lastSlash != -1) {
                outputFolderName = outputSite.substring(lastSlash + 1);
            }
        }
        if (outputFolderName == null) {
            outputFolderName = "output";
        }
        return outputFolderName;
    }
}
