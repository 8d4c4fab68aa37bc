/*
 * Serves files under /static/. It derives a lookup key and a media type from the path's extension,
 * streams JaxrsStaticResource's content to the response, and answers 304 when that resource
 * reports not-modified. Paths under /resources/sprites/ get a plain 404. Both cases mark the
 * request finished, and any other path is left untouched.
 */
package com.torrerio.server.host.webapp.handlers;

import com.torrerio.services.rest.ScNotModifiedException;
import com.torrerio.services.rest.resources.impl.JaxrsStaticResource;
import com.torrerio.services.rest.util.UrlpostfixMapping;

import java.io.IOException;
import java.io.InputStream;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;

public class StaticContentHandler extends AbstractHandler {


    private static final String staticPathPrefix = "/static/";
    private static final String spritesPathPrefix = "/resources/sprites/";
    private static final int staticPrefixLength = staticPathPrefix.length();

    private JaxrsStaticResource staticResource = new JaxrsStaticResource();

    @Override
    public void handle(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        String pathInfo = getPathInfo(request);

        if (pathInfo.startsWith(staticPathPrefix)) {
            int lastSlashIndex = pathInfo.lastIndexOf('/');
            int lastDotIndex = pathInfo.lastIndexOf('.');

            String urlPostfix;

            // A path with no dot, or a dot only in a directory name, defaults the type to html.
            if (lastDotIndex < lastSlashIndex || lastDotIndex == -1) {
                urlPostfix = "html";
            } else {
                urlPostfix = pathInfo.substring(lastDotIndex + 1);
            }

            int prefixIndex = pathInfo.indexOf(staticPathPrefix) + staticPrefixLength;

            // Example: /static/css/main.css has its last slash at 11 and last dot at 16, giving
            // postfix css and key css/main (substring 8 to 16). /static/page gives html and page,
            // and /static/v1.2/page gives html and v1.2/page.
            String relativePathKey = lastDotIndex < lastSlashIndex ?
                    pathInfo.substring(prefixIndex) : pathInfo.substring(prefixIndex, lastDotIndex);

            InputStream in = null;
            ServletOutputStream out = null;

            try {
                request.setAttribute("urlPostfix", urlPostfix);

                in = staticResource.get(relativePathKey, request, response);
                response.setContentType(UrlpostfixMapping.getMediaType(urlPostfix));

                out = response.getOutputStream();

                IOUtils.copy(in, out);
            } catch (ScNotModifiedException scNMEx) {
                response.setStatus(HttpServletResponse.SC_NOT_MODIFIED);
            } finally {
                // Output is closed before input, and the nested finally still closes input if
                // closing output throws.
                try {
                    IOUtils.closeQuietly(out);
                } finally {
                    IOUtils.closeQuietly(in);
                }
            }
            setHandleFinished(request);
        } else if (pathInfo.startsWith(spritesPathPrefix)) {
            response.setStatus(404);
            response.getWriter().println("File not found");
            setHandleFinished(request);
        }
    }
}
