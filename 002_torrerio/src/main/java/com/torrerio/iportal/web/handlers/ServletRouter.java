/*
 * Chooses between a primary and a fallback servlet for each request and forwards the request to it
 * under the caller's servlet path. dispatch builds ordered, lazily evaluated rules and stops at
 * the first one that holds. The fallback servlet receives JSON, RJSON and XML suffixes, download,
 * result and sprite paths matched against pathInfo, and non-GET methods. The primary servlet
 * receives extensionless and .html URIs, and anything left over is decided by the Accept header.
 */
package com.torrerio.iportal.web.handlers;

import com.torrerio.server.host.webapp.handlers.WebAppRequestDispatcher;

import java.io.IOException;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import java.util.regex.Pattern;

import javax.servlet.Servlet;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.MutablePair;

/**
 * Dispatching requests to servlets.
 */
class ServletRouter {
    private Servlet primaryServlet;
    private Servlet fallbackServlet;

    /**
     * Route to {@link #fallbackServlet fallback servlet} if the request path matches any predicate in this list.
     */
    private static final List<Predicate<String>> routingPredicates;

    static {
        // Every predicate tests pathInfo, not the full URI; a null pathInfo matches none because
        // the StringUtils checks return false for null.
        List<Predicate<String>> rs = new LinkedList<>();
        Predicate<String> downloadSuffix = path -> StringUtils.endsWith(path, "/download");
        rs.add(((Predicate<String>) path -> StringUtils.startsWith(path, "/web/builderapps/")).and(downloadSuffix));
        rs.add(((Predicate<String>) path -> StringUtils.startsWith(path, "/web/datas/"))
                .or(path -> StringUtils.startsWith(path, "/web/mycontent/datas/"))
                .and(downloadSuffix));
        Predicate<String> resultSuffix = path -> StringUtils.endsWith(path, "/result");
        rs.add(((Predicate<String>) path -> StringUtils.startsWith(path, "/web/webprinting/jobs/")).and(resultSuffix));
        rs.add(path -> {
            // /web/applyinfos/{applyId}/files
            // /web/applyinfos/{applyId}/files/{fileId}
            return StringUtils.startsWith(path, "/web/applyinfos/")
                    && (StringUtils.endsWith(path, "/files") || Pattern.matches("^\\S+/applyinfos/\\d+/files/\\d+$", path));
        });
        rs.add(((Predicate<String>) path -> StringUtils.startsWith(path, "/web/resources/export")).and(resultSuffix));
        Predicate<String> spriteSuffix = path -> StringUtils.endsWith(path, "/sprites/sprite.png");
        Predicate<String> sprite2xSuffix = path -> StringUtils.endsWith(path, "/sprites/sprite@2x.png");
        Predicate<String> mapsPrefix = path -> StringUtils.startsWith(path, "/web/maps");
        Predicate<String> mapsSprite = mapsPrefix.and(spriteSuffix);
        Predicate<String> mapsSprite2x = mapsPrefix.and(sprite2xSuffix);
        rs.add(mapsSprite);
        rs.add(mapsSprite2x);
        // Wrapped read-only since it is shared across all requests as static state.
        routingPredicates = Collections.unmodifiableList(rs);
    }

    public ServletRouter(Servlet primaryServlet, Servlet fallbackServlet) {
        this.primaryServlet = primaryServlet;
        this.fallbackServlet = fallbackServlet;
    }

    private static class ServletCandidate extends MutablePair<BooleanSupplier, Servlet> {
        private static final long serialVersionUID = 2664303870553235805L;

        ServletCandidate(BooleanSupplier rule, Servlet servlet) {
            super(rule, servlet);
        }
    }

    /**
     * Returns the servlet of the first candidate whose rule is true, so later rules are never
     * evaluated; returns null if none match.
     */
    private static Servlet selectServlet(ServletCandidate... chain) {
        for (ServletCandidate cand : chain) {
            if (cand.left.getAsBoolean()) {
                return cand.right;
            }
        }
        return null;
    }

    void dispatch(HttpServletRequest request, HttpServletResponse response, String servletPath, String pathInfo) throws ServletException, IOException {
        final String requestURI = request.getRequestURI();
        BooleanSupplier isJson = () -> StringUtils.endsWith(requestURI, ".json");
        BooleanSupplier isRjson = () -> StringUtils.endsWith(requestURI, ".rjson");
        BooleanSupplier isXml = () -> StringUtils.endsWith(requestURI, ".xml");
        // A request is routed when any predicate matches pathInfo.
        BooleanSupplier isRouted = () -> routingPredicates.stream().anyMatch(pred -> pred.test(pathInfo));
        BooleanSupplier isRootOrNoExt = () -> {
            int slashIdx = StringUtils.lastIndexOf(requestURI, "/");
            // Example: "/web/maps/1" has its last slash at index 9 and no dot (-1), so it counts
            // as extensionless; "/web/app.js" has its slash at 4 and dot at 8, so it does not;
            // "/v1.0/maps" counts because its dot is before the last slash.
            return slashIdx < 0 ? true : StringUtils.lastIndexOf(requestURI, ".") < slashIdx;
        };
        BooleanSupplier isHtml = () -> StringUtils.endsWith(requestURI, ".html");
        BooleanSupplier isNotGet = () -> !"GET".equals(request.getMethod());
        // Order decides conflicts: a POST to "/web/maps" hits isNotGet before isRootOrNoExt and
        // goes to the fallback, and a GET of "/web/maps/1/sprites/sprite.png" is routed to the
        // fallback.
        Servlet servletToUse = selectServlet(
                new ServletCandidate(isJson, fallbackServlet),
                new ServletCandidate(isRjson, fallbackServlet),
                new ServletCandidate(isXml, fallbackServlet),
                new ServletCandidate(isRouted, fallbackServlet),
                new ServletCandidate(isNotGet, fallbackServlet),
                // Primary servlet is used when:
                // URI is root. note that '/' is included.
                // URI has no file extension.
                new ServletCandidate(isRootOrNoExt, primaryServlet),
                new ServletCandidate(isHtml, primaryServlet));
        if (servletToUse == null) {
            // Example: a GET of "/app.js" with Accept "text/html,..." goes to the primary servlet;
            // a missing Accept header makes contains return false, so the fallback is used.
            servletToUse = StringUtils.contains(request.getHeader("Accept"), "text/html") ? primaryServlet : fallbackServlet;
        }
        WebAppRequestDispatcher dispatcher = new WebAppRequestDispatcher(servletPath, servletToUse);
        dispatcher.forward(request, response);
    }
}
