/*
 * Works out the servlet path, publishes it and the static root as request attributes, and strips
 * the base URI. The first two remaining segments form an instance name of the form "type/name",
 * which goes to `ServerSecurityHelper`. Requests outside the base URI, paths starting with "/.",
 * or paths with fewer than two segments get the name "notinstancerequest". Finally the stripped
 * path is recorded as the request path.
 */
package com.torrerio.server.host.webapp.handlers;

import java.io.IOException;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;

public class PathHandler extends AbstractHandler {
    private ServerSecurityHelper securityHelper;

    public PathHandler(List<AbstractHandler> handlers) {
        super(handlers);
    }

    public PathHandler() {
        super();
    }

    @Override
    public void handle(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        String servletPath = request.getServletPath();
        if (servletPath == null) {
            // Falls back to path info when the container reports no servlet path.
            servletPath = request.getPathInfo();
        }

        // WebSphere下使用未解码的原始URI确定servletPath
        if (request.getAttribute("com.ibm.websphere.servlet.uri_non_decoded") != null) {
            String nonWebspherePath = request.getAttribute("com.ibm.websphere.servlet.uri_non_decoded").toString();
            // Searching for a slash from index 2 skips the leading slash of the first segment. For
            // example, "/ctx/services/x" becomes "/services/x".
            int index = nonWebspherePath.indexOf('/', 2);
            if (index != -1) {
                servletPath = nonWebspherePath.substring(index);
            }
        }

        if (servletPath == null) {
            servletPath = "/";
        }

        request.setAttribute("com.torrerio.server.host.webapp.servlet.path", servletPath);
        // The static root is built from the scheme, the Host header and the context path, with
        // "/static/" appended.
        request.setAttribute("com.torrerio.server.host.webapp.staticRoot", request.getScheme() + "://" + request.getHeader("Host") + request.getContextPath() + "/static/");

        String baseUri = (String) request.getAttribute("com.torrerio.server.host.webapp.baseuri");
        if (baseUri == null) {
            baseUri = "/";
        }


        String name = "notinstancerequest";
        if (servletPath.startsWith(baseUri)) {
            // For example, with baseUri "/" and path "/maps/world.rjson/x", the result is
            // "maps/world.rjson/x"; it splits into "maps" and "world.rjson", and the name becomes
            // "maps/world".
            servletPath = servletPath.substring(servletPath.indexOf(baseUri) + baseUri.length());

            // 以"/."开头的路径不解析实例名
            String[] splits = servletPath.startsWith("/.") ? new String[0] : StringUtils.split(servletPath, '/');
            if (splits.length >= 2) {
                splits[0] = getDecodedString(splits[0]);
                splits[1] = getDecodedString(splits[1]);
                String serviceType = splits[0];
                String serviceName = splits[1];

                // The service name is cut at its first dot, so any extension such as ".rjson" is
                // dropped.
                serviceName = serviceName.indexOf('.') == -1 ? serviceName : serviceName.substring(0, serviceName.indexOf('.'));
                if (serviceType != null && serviceName != null) {
                    // 确保serviceName中不含.号
                    if (serviceName.contains(".")) {
                        serviceName = serviceName.substring(0, serviceName.indexOf('.'));
                    }
                    name = serviceType + "/" + serviceName;
                }
            }
        }
        applyInstanceName(name, request);

        // Under the base URI the stripped path is stored; otherwise the full servlet path is
        // stored unchanged.
        RequestAttributeUtil.setRequestPath(request, servletPath);
    }

    /**
     * The helper bean is looked up lazily on the first call. If no bean is found, the instance
     * name is not applied.
     */
    private void applyInstanceName(String name, HttpServletRequest request) {
        if (securityHelper == null) {
            securityHelper = getInnerBean(ServerSecurityHelper.class);
        }
        if (securityHelper != null) {
            securityHelper.setInstanceName(name, request);
        }
    }
}
