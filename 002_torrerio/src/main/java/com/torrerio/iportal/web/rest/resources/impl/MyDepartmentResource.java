/*
 * Serves read endpoints for a department the caller belongs to or manages, plus deletion of
 * department resources. Each GET first calls checkDepartmentPermission, which fetches the caller's
 * member-or-managed department ids and rejects any other id with 401, then delegates to
 * DepartmentComponent. Resource listings have their placeholders and thumbnails expanded against
 * the request's directory-services root before being returned. DELETE reads resource ids and type
 * from URL parameters as JSON, passes them with the current user to the component, and logs only a
 * successful deletion.
 */
package com.torrerio.iportal.web.rest.resources.impl;

import com.torrerio.iportal.web.commontypes.DepartmentInfo;
import com.torrerio.iportal.web.commontypes.DepartmentMember;
import com.torrerio.iportal.web.commontypes.DepartmentNode;
import com.torrerio.iportal.web.commontypes.DepartmentResourceDelSetting;
import com.torrerio.iportal.web.commontypes.DepartmentResourceEntity;
import com.torrerio.iportal.web.commontypes.DepartmentResourceParameter;
import com.torrerio.iportal.web.commontypes.ResourceEntity;
import com.torrerio.iportal.web.components.DepartmentComponent;
import com.torrerio.iportal.web.rest.JaxrsResource;
import com.torrerio.iportal.web.rest.resources.IPortalResource;
import com.torrerio.iportal.web.utils.IportalManagerUtil;
import com.torrerio.iportal.web.utils.IportalResourceUtil;
import com.torrerio.iportal.web.utils.PlaceholderUtils;
import com.torrerio.iportal.web.utils.UrlTool;
import com.torrerio.services.components.commontypes.Page;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.MethodResult;
import com.torrerio.services.rest.util.JsonConverter;
import com.torrerio.services.security.User;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.OperationResourceManager;
import com.torrerio.services.util.ResourceManager;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.core.Context;

import org.apache.commons.collections4.CollectionUtils;
import org.json.JSONException;
import org.restlet.data.Status;
import org.slf4j.cal10n.LocLogger;
import org.springframework.beans.factory.annotation.Autowired;

@JaxrsResource
public class MyDepartmentResource extends IportalJaxrsResourceBase {

    /**
     * Names of the two required URL parameters read by deleteDepartmentResources.
     */
    private static final String resourceIdsKey = "resourceIds";
    private static final String resourceTypeKey = "resourceType";
    private static final ResourceManager resourceManager = new ResourceManager(IPortalResource.class);
    private static final OperationResourceManager operationResourceManager = new OperationResourceManager("com.torrerio.iportal.web.rest.resources.IPortalResource");
    private static LocLogger operationLogger = LogUtil.getOperationLocLogger(MyDepartmentResource.class, operationResourceManager);
    @Autowired
    DepartmentComponent department;
    /**
     * Holds the last non-null id passed to loadDepartmentInfo; it is instance state, so its value
     * depends on how resource instances are scoped.
     */
    private Integer currentDepartmentId;

    MyDepartmentResource(DepartmentComponent temp) {
        department = temp;
    }

    public MyDepartmentResource() {
    }

    @GET
    public DepartmentInfo getDepartmentInfo(@PathParam("id")Integer departId) {
        this.checkDepartmentPermission(departId);
        return this.loadDepartmentInfo(departId);
    }

    /**
     * Returns an empty DepartmentInfo rather than null for a null id or an unknown department;
     * upperDepartmentNames is filled only when the node has a parent, so a top-level department
     * leaves it unset.
     */
    private DepartmentInfo loadDepartmentInfo(Integer departId) {
        DepartmentInfo info = new DepartmentInfo();
        if (departId == null) {
            return info;
        }
        currentDepartmentId = departId;
        DepartmentNode node = department.getDepartmentById(departId);
        if (node == null) {
            return info;
        }
        info.name = node.name;
        info.id = node.id;
        info.createTime = node.createTime;
        info.orderNum = node.orderNum;
        if (node.parentId != null) {
            // The lookup starts from the parent id rather than node.id.
            List<String> upper = department.getDepartmentParents(node.parentId);
            info.upperDepartmentNames = upper;
        }

        return info;
    }

    private void checkDepartmentPermission(Integer departId) {
        String userName = this.getCurrentUserName();
        // The same 401 and message cover a department that does not exist and one the caller
        // cannot see, so the response does not reveal which case applies.
        List<Integer> departIds = IportalManagerUtil.getInAndManagedDepartIds(department, userName);
        if (!departIds.contains(departId)) {
            throw new HttpException(Status.CLIENT_ERROR_UNAUTHORIZED, "no permission or not exist");
        }
    }

    @GET
    @Path("/members")
    public List<DepartmentMember> getDepartmentMembers(@PathParam("id") Integer departId) {
        this.checkDepartmentPermission(departId);
        return this.department.getDepartmentMembers(departId);
    }

    @GET
    @Path("/admins")
    public List<DepartmentMember> getDepartmentAdmins(@PathParam("id") Integer departId) {
        this.checkDepartmentPermission(departId);
        return this.department.getDepartmentAdmins(departId);
    }

    @GET
    @Path("/resources")
    public Page<DepartmentResourceEntity> getDepartmentResources(@Context HttpServletRequest request, @PathParam("id") Integer departId) {
        this.checkDepartmentPermission(departId);
        // Paging and filter values come from query parameters; the path id is then assigned over
        // any departmentId among them, so the listing is always for the checked department.
        DepartmentResourceParameter resourceQueryable = UrlTool.buildDepartmentResourceParameter(request);
        resourceQueryable.departmentId = departId;
        Page<DepartmentResourceEntity> departmentResources = this.department.getDepartmentResources(resourceQueryable);
        new PlaceholderUtils().replaceDepartmentResourcePH(departmentResources, request);

        //替换url中的占位符
        String serviceUrl = new PlaceholderUtils().getDirectoryServicesRootURL(request);
        // Thumbnails are resolved per resource type after the general placeholder pass; a null or
        // empty content list is skipped.
        if (CollectionUtils.isNotEmpty(departmentResources.content)) {
            departmentResources.content.forEach(resource -> {
                resource.thumbnail = IportalResourceUtil.resolveThumbnail(resourceQueryable.resourceType, resource.thumbnail, serviceUrl);
            });
        }
        return departmentResources;
    }

    @DELETE
    @Path("/resources")
    public MethodResult deleteDepartmentResources(@Context HttpServletRequest request, @PathParam("id") Integer departmentId) {
        Map<String, String> urlParameter = UrlTool.buildUrlParameter(request);
        // Both parameters are required, and a missing one gives 400 naming the key; each value
        // must be JSON, for example resourceIds=[3,7].
        if (urlParameter.get(resourceIdsKey) == null) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL, resourceIdsKey));
        }

        if (urlParameter.get(resourceTypeKey) == null) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL, resourceTypeKey));
        }

        DepartmentResourceDelSetting delResources = new DepartmentResourceDelSetting();
        delResources.departmentId = departmentId;
        try {
            // Malformed JSON in either parameter becomes a 400 carrying the parser's message.
            delResources.resourceIds = JsonConverter.parseJsonToList(urlParameter.get(resourceIdsKey), Integer.class);
            delResources.resourceType = JsonConverter.parseJson(urlParameter.get(resourceTypeKey),
                    ResourceEntity.ResourceType.class);
        } catch (JSONException e) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, e.getMessage(), e);
        }

        MethodResult result = new MethodResult();
        User user = this.getCurrentUser();
        // The component receives the current user with the ids and decides what may be removed; a
        // false result leaves succeed false and skips the log line.
        boolean flag = department.deleteDepartmentResources(delResources, user);
        if(flag) {
            operationLogger.info(operationResourceManager.getMessage(IPortalResource.IPORTAL_DEPARTMENT_RESOURCE_RESOURCES_DELETE ,
                    delResources.departmentId.toString()) + UrlTool.getOpeLogPostfix(request));
        }
        result.setSucceed(flag);

        return result;

    }
}
