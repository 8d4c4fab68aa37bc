/*
 * Guards thumbnail requests under /resources/thumbnail/ with a permission check on the resource
 * each thumbnail belongs to. handle takes the resource type and numeric id from the path. It then
 * looks up the owner and check status through the resource component fetched in init and asks
 * IportalPermissionUtils for the user's highest permission. A null permission ends the request
 * with 401. Paths that match neither pattern, types or resources that are not found, and requests
 * that pass the check are not finished here.
 */
package com.torrerio.iportal.web.handlers;

import com.torrerio.iportal.search.commontypes.ResourceItem;
import com.torrerio.iportal.web.commontypes.CheckStatus;
import com.torrerio.iportal.web.commontypes.ResourceEntity;
import com.torrerio.iportal.web.components.IportalResourceComponent;
import com.torrerio.iportal.web.database.IportalDatabaseContextBuilder;
import com.torrerio.iportal.web.utils.IportalPermissionUtils;
import com.torrerio.server.host.webapp.handlers.AbstractHandler;
import com.torrerio.services.security.Manager;
import com.torrerio.services.security.User;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.EnumUtils;
import org.apache.shiro.SecurityUtils;
import org.restlet.data.Status;
import org.springframework.context.ApplicationContext;

/**
 * iportal 缩略图静态资源，经过权限校验判断限制访问
 */
public class IportalStaticContentHandler extends AbstractHandler {
    /**
     * Only paths starting with this prefix are examined; every other request returns at once.
     */
    private static final String THUMBNAIL_PREFIX = "/resources/thumbnail/";
    private IportalResourceComponent resourceComponent;
    /**
     * Maps the lower-case path segment to a resource type, ten entries in all, e.g. mapdashboard
     * to MAP_DASHBOARD; any other segment makes handle return.
     */
    private static final Map<String, ResourceEntity.ResourceType> RESOURCE_TYPES = new HashMap<>();

    static {
        RESOURCE_TYPES.put("app", ResourceEntity.ResourceType.APP);
        RESOURCE_TYPES.put("data", ResourceEntity.ResourceType.DATA);
        RESOURCE_TYPES.put("design_3d", ResourceEntity.ResourceType.DESIGN_3D);
        RESOURCE_TYPES.put("gpamodel", ResourceEntity.ResourceType.GPA_MODEL);
        RESOURCE_TYPES.put("insightsworkspace", ResourceEntity.ResourceType.INSIGHTS_WORKSPACE);
        RESOURCE_TYPES.put("map", ResourceEntity.ResourceType.MAP);
        RESOURCE_TYPES.put("mapdashboard", ResourceEntity.ResourceType.MAP_DASHBOARD);
        RESOURCE_TYPES.put("notebook", ResourceEntity.ResourceType.NOTEBOOK);
        RESOURCE_TYPES.put("scene", ResourceEntity.ResourceType.SCENE);
        RESOURCE_TYPES.put("service", ResourceEntity.ResourceType.SERVICE);
    }

    /**
     * Temporary thumbnails, e.g. /resources/thumbnail/map/temp/12/x.png gives type map and id 12;
     * the slash after the digits is required.
     */
    private static final String TEMP_PATH_REGEX = "^/resources/thumbnail/([^/]+)/temp/(\\d+)/";
    /**
     * Stored thumbnails whose name repeats the type before the digits:
     * /resources/thumbnail/map/map12.png gives type map and group 2 "map12", since \1 must match
     * the type segment again.
     */
    private static final String ID_PATH_REGEX = "^/resources/thumbnail/([^/]+)/(\\1\\d+)";
    private static final Pattern TEMP_PATH_PATTERN = Pattern.compile(TEMP_PATH_REGEX);
    private static final Pattern ID_PATH_PATTERN = Pattern.compile(ID_PATH_REGEX);

    @Override
    public void init(FilterConfig filterConfig) {
        // The bean factory is cast to ApplicationContext so the component can be fetched by bean
        // name.
        resourceComponent = (IportalResourceComponent) ((ApplicationContext) IportalDatabaseContextBuilder.getInstance().getIportalDatabaseContext().getBeanFactory())
                .getBean("iportalResourceComponent");
    }

    @Override
    public void handle(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        String path = getPathInfo(request);
        if (!path.startsWith(THUMBNAIL_PREFIX)) {
            return;
        }
        Matcher matcher = TEMP_PATH_PATTERN.matcher(path);
        Matcher idMatcher = ID_PATH_PATTERN.matcher(path);
        int resourceId;
        String resourceType = null;

        // The temp form is tried first. Both patterns start with ^ and are used with find, so they
        // only need to match a prefix of the path.
        if (matcher.find()) {
            resourceType = matcher.group(1);
            // parseInt throws NumberFormatException for a digit run beyond int range, e.g.
            // 10000000000.
            resourceId = Integer.parseInt(matcher.group(2));
        } else if (idMatcher.find()) {
            resourceType = idMatcher.group(1);
            // Removing the type text from the captured name leaves the id, e.g. "map12" becomes
            // "12".
            resourceId = Integer.parseInt(idMatcher.group(2).replace(idMatcher.group(1), ""));
        } else {
            return;
        }

        if (!RESOURCE_TYPES.containsKey(resourceType)) {
            return;
        }

        // The principal's string form is taken as the user name to load the full User for the
        // check.
        String name = SecurityUtils.getSubject().getPrincipal().toString();
        User user = Manager.getInstance().getUser(name);

        ResourceItem userNameAndCheckStatus = resourceComponent.getUserNameAndCheckStatus(RESOURCE_TYPES.get(resourceType),
                resourceId);
        // No record for this type and id, so there is nothing to check and the request is left
        // unhandled.
        if (userNameAndCheckStatus == null) {
            return;
        }
        // The stored check status string is turned into a CheckStatus, and EnumUtils.getEnum gives
        // null for unknown names. A null permission means no access, so the response gets 401 and
        // the request is marked finished.
        if (IportalPermissionUtils.calcFinalHighestPermission(RESOURCE_TYPES.get(resourceType), resourceId,
                userNameAndCheckStatus.userName, EnumUtils.getEnum(CheckStatus.class, userNameAndCheckStatus.checkStatus),
                user, resourceComponent) == null) {
            response.sendError(Status.CLIENT_ERROR_UNAUTHORIZED.getCode());
            setHandleFinished(request);
        }

    }

}
