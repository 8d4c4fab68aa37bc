/*
 * Serves the REST routes for one map dashboard, addressed by the path id: read, full update,
 * delete, attribute update, share settings, thumbnail upload and share pre-validation. A read
 * loads the dashboard and computes the caller's highest permission. It then swaps stored
 * placeholders for URLs built from the current request, and strips content for callers who may
 * only search. Each update first loads the stored dashboard, then runs hasManagePermission and a
 * final READWRITE/DELETE permission check, then decides an audit status of LOCKED or SUCCESSFUL,
 * persists through MapDashboardComponent, writes an operation log entry and may record audit check
 * info. The injected components and the static message managers and logger are shared by every
 * route; urlParameters is overwritten by each read.
 */
package com.torrerio.iportal.web.rest.resources.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONPath;
import com.alibaba.fastjson.TypeReference;
import com.google.common.net.MediaType;
import com.torrerio.iportal.web.commontypes.CheckStatus;
import com.torrerio.iportal.web.commontypes.IportalAuthorizeEntity;
import com.torrerio.iportal.web.commontypes.MapDashboard;
import com.torrerio.iportal.web.commontypes.MapDashboardAttributes;
import com.torrerio.iportal.web.commontypes.OperationType;
import com.torrerio.iportal.web.commontypes.ResourceCheckInfo;
import com.torrerio.iportal.web.commontypes.ResourceEntity;
import com.torrerio.iportal.web.commontypes.ResourceEntity.ResourceType;
import com.torrerio.iportal.web.commontypes.TagType;
import com.torrerio.iportal.web.components.CheckInfoComponent;
import com.torrerio.iportal.web.components.DepartmentComponent;
import com.torrerio.iportal.web.components.IportalResourceComponent;
import com.torrerio.iportal.web.components.MapDashboardComponent;
import com.torrerio.iportal.web.components.ShareRelatedResComponent;
import com.torrerio.iportal.web.rest.JaxrsResource;
import com.torrerio.iportal.web.rest.Logined;
import com.torrerio.iportal.web.rest.WebAppEditableCheck;
import com.torrerio.iportal.web.rest.resources.IPortalResource;
import com.torrerio.iportal.web.utils.IportalManagerUtil;
import com.torrerio.iportal.web.utils.IportalPermissionUtils;
import com.torrerio.iportal.web.utils.IportalResourceCheckUtil;
import com.torrerio.iportal.web.utils.IportalResourceUtil;
import com.torrerio.iportal.web.utils.OperatedResourceUtil;
import com.torrerio.iportal.web.utils.PlaceholderUtils;
import com.torrerio.iportal.web.utils.UrlTool;
import com.torrerio.server.config.PortalAppType;
import com.torrerio.server.config.ResourceAuditSetting;
import com.torrerio.services.providers.InvalidLicenseException;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.MethodResult;
import com.torrerio.services.security.User;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.OperationResourceManager;
import com.torrerio.services.util.TypedResourceManager;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

import org.apache.shiro.subject.Subject;
import org.apache.shiro.util.ThreadContext;
import org.restlet.data.Status;
import org.slf4j.cal10n.LocLogger;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * 可视化看板特有rest路由实现
 */
@JaxrsResource
public class IportalMapDashboardResource extends IportalJaxrsResourceBase {
    /**
     * Turns IPortalResource message keys into the error texts carried by the HttpExceptions thrown
     * below.
     */
    private static final TypedResourceManager<IPortalResource> ipPortalResourceManager = new TypedResourceManager<IPortalResource>(
            IPortalResource.class);
    /**
     * Looks up operation-log texts for the same resource class by its fully qualified name; used
     * together with the logger below.
     */
    private static final OperationResourceManager operationResourceManager = new OperationResourceManager(
            "com.torrerio.iportal.web.rest.resources.IPortalResource");
    /**
     * Operation logger; each successful write logs a text from operationResourceManager followed
     * by UrlTool.getOpeLogPostfix(request).
     */
    private static final LocLogger logger = LogUtil.getOperationLocLogger(IportalMapDashboardResource.class,
            operationResourceManager);
    /**
     * Label inserted into the "parameter is null" and "tag length overrun" messages.
     */
    private static final String mapDashboardLabel = "mapDashboard";

    @Autowired
    private MapDashboardComponent mapDashboardComponent;
    @Autowired
    DepartmentComponent departmentComponent;
    @Autowired
    IportalResourceComponent resourceComponent;
    @Autowired
    ShareRelatedResComponent shareRelatedResComponent;
    @Autowired
    CheckInfoComponent checkInfoComponent;

    /**
     * Instance field that getMapDashboard replaces on every call, so it holds the parameters of
     * the most recent read request.
     */
    Map<String, String> urlParameters = null;

    public IportalMapDashboardResource() {
    }

    /**
     * Takes the two components directly instead of by injection; the department, share and
     * check-info components are not set by this constructor.
     */
    public IportalMapDashboardResource(MapDashboardComponent mapdashboardComponent,
                                       IportalResourceComponent resourceComponent) {
        this.mapDashboardComponent = mapdashboardComponent;
        this.resourceComponent = resourceComponent;
    }

    /**
     * 获取可视化看板
     *
     * @return 返回可视化看板
     */
    @GET
    public MapDashboard getMapDashboard(@Context HttpServletRequest request, @PathParam("id") Integer mapDashboardId) {

        // Builds the request's URL parameters into the shared field before any lookup or
        // permission check.
        urlParameters = UrlTool.buildUrlParameter(request);
        MapDashboard mapDashboard = null;
        String permission = null;
        User currentUser = getCurrentUser();
        try {
            // A missing dashboard becomes 404 before any permission is computed.
            mapDashboard = mapDashboardComponent.selectMapDashboardById(mapDashboardId);
            if (mapDashboard == null) {
                throw new HttpException(Status.CLIENT_ERROR_NOT_FOUND,
                        ipPortalResourceManager.getMessage(IPortalResource.ALLRESOURCE_RESOURCE_IS_NOTEXIST));
            }
            // Highest permission from the resource type, id, stored owner, stored check status and
            // current user; null means no access at all and is reported as 409 CONFLICT.
            permission = IportalPermissionUtils.calcFinalHighestPermission(ResourceType.MAP_DASHBOARD,
                    mapDashboardId, mapDashboard.userName, mapDashboard.checkStatus, currentUser, resourceComponent);
            if (permission == null) {
                throw new HttpException(Status.CLIENT_ERROR_CONFLICT,
                        ipPortalResourceManager.getMessage(IPortalResource.RESOURCE_OPERATION_DENIED));
            }
            // The visit count rises only after both the existence and the permission checks have
            // passed.
            mapDashboardComponent.updateMapDashboardVisitCount(mapDashboardId);
            IportalManagerUtil.setAuthorizeEntityRoles(mapDashboard.authorizeSetting);
            PlaceholderUtils placeholderUtils = new PlaceholderUtils();
            // Stored thumbnails hold the token ${iportalDirectoryServicesRootUrl}; it is replaced
            // by the root URL built from this request, and resolveThumbnail then receives the same
            // root URL.
            String placeholderDirectoryServicesRootURL = placeholderUtils.getDirectoryServicesRootURL(request);
            mapDashboard.thumbnail = placeholderUtils.replaceStringByPlaceholder(mapDashboard.thumbnail, "${iportalDirectoryServicesRootUrl}", placeholderDirectoryServicesRootURL);
            mapDashboard.thumbnail = IportalResourceUtil.resolveThumbnail(ResourceType.MAP_DASHBOARD, mapDashboard.thumbnail, placeholderDirectoryServicesRootURL);
            // 替换content中的占位符
            mapDashboard.content = placeholderUtils.replacePlaceholder(mapDashboard.content, request);
        } catch (InvalidLicenseException ex) {
            // License failures from the component calls above become 500 responses carrying the
            // exception message.
            throw new HttpException(Status.SERVER_ERROR_INTERNAL, ex.getMessage());
        }
        // A caller whose highest permission is SEARCH and who cannot manage the dashboard gets
        // metadata only, with content and authorizeSetting cleared and no VIEW record; any other
        // caller gets the full object and a VIEW record tagged with the Referer header.
        if (IportalAuthorizeEntity.PermissionType.SEARCH.name().equals(permission) && !resourceComponent.isPermitManageByUser(ResourceEntity.ResourceType.MAP_DASHBOARD, mapDashboardId, currentUser)) {
            mapDashboard.content = null;
            mapDashboard.authorizeSetting = null;
        } else {
            OperatedResourceUtil.recordOperatedResource(getCurrentUserName(), request.getHeader("Referer"), ResourceEntity.ResourceType.MAP_DASHBOARD,
                    mapDashboardId, OperationType.VIEW);
        }
        return mapDashboard;
    }

    /**
     * 更新可视化看板
     *
     * @return 返回可视化看板更新结果
     */
    @PUT
    @Logined
    @WebAppEditableCheck(PortalAppType.MAPDASHBOARD)
    public MethodResult updateMapDashboard(@Context HttpServletRequest request, @PathParam("id") Integer mapDashboardId,
                                           MapDashboard mapdashboard) {
        User currentUser = getCurrentUser();
        //  修改之前
        MapDashboard beforeUpdate = mapDashboardComponent.selectMapDashboardById(mapDashboardId);
        if (beforeUpdate == null) {
            throw new HttpException(Status.CLIENT_ERROR_NOT_FOUND,
                    ipPortalResourceManager.getMessage(IPortalResource.ALLRESOURCE_RESOURCE_IS_NOTEXIST));
        }
        // Owner name, used both for the manage check and to keep the creator unchanged on save.
        String iportalDashboardUsername = mapDashboardComponent.getUsernameById(mapDashboardId);
        if (!hasManagePermission(mapDashboardId, currentUser, iportalDashboardUsername)) {
            throw new HttpException(Status.CLIENT_ERROR_UNAUTHORIZED,
                    ipPortalResourceManager.getMessage(IPortalResource.IPORTALRESOURCE_USER_IS_NOT_AUTHORIZED));
        }
        // The body is checked only after both permission checks, so a caller without rights gets
        // 401 even when the body is empty.
        if (null == mapdashboard) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    ipPortalResourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL, mapDashboardLabel));
        }
        // Besides manage rights, the final permission computed from the stored owner and check
        // status must be READWRITE or DELETE; otherwise 409.
        if (!IportalPermissionUtils.hasAnyExpectedFinalPermission(ResourceEntity.ResourceType.MAP_DASHBOARD, mapDashboardId, beforeUpdate.userName, beforeUpdate.checkStatus, currentUser,
                resourceComponent, IportalAuthorizeEntity.PermissionType.READWRITE.name(), IportalAuthorizeEntity.PermissionType.DELETE.name())) {
            throw new HttpException(Status.CLIENT_ERROR_CONFLICT, ipPortalResourceManager.getMessage(IPortalResource.RESOURCE_OPERATION_DENIED));
        }
        //资源名称长度验证
        IportalResourceUtil.checkResourceNameLength(mapdashboard.name);
        // 验证标签长度
        if (UrlTool.isTagLengthOverrun(mapdashboard.tags)) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    ipPortalResourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_TAG_LENGTH_IS_OVERRUN, mapDashboardLabel));
        }
        // The id from the path replaces any id sent in the body.
        mapdashboard.id = mapDashboardId;
        //管理员更新资源接口，不更新资源的创建者
        mapdashboard.userName = iportalDashboardUsername;
        // Update time in epoch milliseconds.
        mapdashboard.updateTime = System.currentTimeMillis();
        // 授权设置
        mapdashboard.authorizeSetting = IportalPermissionUtils.addDefaultPermission(mapdashboard.authorizeSetting, mapdashboard.userName);
        PlaceholderUtils placeholderUtils = new PlaceholderUtils();
        // Turns real paths in the thumbnail back into placeholders, the reverse of what
        // getMapDashboard does on read.
        mapdashboard.thumbnail = placeholderUtils.replaceRealPathWithPlaceholder(request, mapdashboard.thumbnail);

        //标签交给统一接口处理
        mapdashboard.tags = dealWithPickedTags(TagType.MAPDASHBOARD, mapDashboardId, mapdashboard.tags, "portal:admin:updateDeleteDashboards");

        // 处理Content中的url,替换为占位符
        mapdashboard.content = placeholderUtils.replaceUrlInJsonContentToPlaceholder(request, mapdashboard.content);
        // LOCKED only when audit applies to map dashboards and the new object fails the check
        // rules against the stored one; both sides are converted to JSON objects first. With audit
        // off, the result is SUCCESSFUL whatever the content.
        mapdashboard.checkStatus = (IportalResourceCheckUtil.isResourceNeedCheck(ResourceType.MAP_DASHBOARD) &&
                !IportalResourceCheckUtil.passResourceCheckRules(ResourceType.MAP_DASHBOARD, JSON.parseObject(JSON.toJSONString(mapdashboard)), JSON.parseObject(JSON.toJSONString(beforeUpdate)))) ? CheckStatus.LOCKED : CheckStatus.SUCCESSFUL;
        MethodResult methodResult = new MethodResult();
        try {
            // On success the update is logged, the id is returned as the new resource id, an EDIT
            // is recorded and check info is written; on failure only succeed=false is returned.
            boolean result = mapDashboardComponent.updateMapDashboard(mapdashboard, currentUser);
            if (result) {
                logger.info(operationResourceManager.getMessage(IPortalResource.IPORTAL_MAPDASHBOARD_RESOURCE_PUT,
                        mapdashboard.id.toString()) + UrlTool.getOpeLogPostfix(request));
                methodResult.setNewResourceID(mapDashboardId.toString());
                OperatedResourceUtil.recordOperatedResource(getCurrentUserName(), request.getHeader("Referer"), ResourceEntity.ResourceType.MAP_DASHBOARD,
                        mapDashboardId, OperationType.EDIT);
                recordCheckInfo(mapdashboard, beforeUpdate);
            }
            methodResult.setSucceed(result);
            // The chosen check status is returned so the client can tell whether the saved
            // dashboard is locked.
            Map<String, Object> customResult = new HashMap<>();
            customResult.put("checkStatus", mapdashboard.checkStatus);
            methodResult.setCustomResult(customResult);
        } catch (InvalidLicenseException ex) {
            throw new HttpException(Status.SERVER_ERROR_INTERNAL, ex.getMessage());
        }
        return methodResult;
    }

    /**
     * Acts only when the saved status is UNCHECKED. It clears content on the passed object itself
     * before storing it. A previous status of null or UNCHECKED updates the pending check record;
     * any other previous status, for example SUCCESSFUL, adds a new record.
     */
    private void recordCheckInfo(MapDashboard currentResult, MapDashboard beforeUpdate) {
        if (CheckStatus.UNCHECKED.equals(currentResult.checkStatus)) {
            currentResult.content = null;
            if (beforeUpdate.checkStatus == null || beforeUpdate.checkStatus.equals(CheckStatus.UNCHECKED)) {
                checkInfoComponent.updateUnCheckedResourceObjectInfo(new ResourceCheckInfo(ResourceEntity.ResourceType.MAP_DASHBOARD, currentResult.id, currentResult));
            } else {
                checkInfoComponent.addResourceCheckInfo(new ResourceCheckInfo(ResourceEntity.ResourceType.MAP_DASHBOARD, currentResult.id, currentResult));
            }
        }
    }

    /**
     * 删除可视化看板
     *
     * @return 返回删除结果
     */
    @DELETE
    @Logined
    public MethodResult deleteMapDashboardById(@Context HttpServletRequest request,
                                               @PathParam("id") Integer mapDashboardId) {
        // Ownership and permission for deletion are left to the component, which receives the
        // current user; a false result is returned as succeed=false with no log entry.
        User currentUser = getCurrentUser();
        MethodResult methodResult = new MethodResult();
        try {
            boolean result = mapDashboardComponent.deleteMapDashboardById(mapDashboardId, currentUser);
            if (result) {
                logger.info(operationResourceManager.getMessage(IPortalResource.IPORTAL_MAPDASHBOARDS_RESOURCE_DELETE,
                        mapDashboardId.toString()) + UrlTool.getOpeLogPostfix(request));
            }
            methodResult.setSucceed(result);
        } catch (InvalidLicenseException ex) {
            throw new HttpException(Status.SERVER_ERROR_INTERNAL, ex.getMessage());
        }
        return methodResult;
    }

    /**
     * 修改可视化看板属性
     *
     * @return 返回可视化看板更新结果
     */
    @PUT
    @Path("/attributes")
    @Logined
    public MethodResult updateAttributes(@Context HttpServletRequest request,
                                         @PathParam("id") Integer mapDashboardId, MapDashboardAttributes attributes) {
        // Unlike the full update, the body is validated here before any lookup or permission
        // check.
        if (null == attributes) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    ipPortalResourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL, mapDashboardLabel));
        }
        // 资源名称验证
        IportalResourceUtil.checkResourceNameLength(attributes.name);

        // 验证标签长度
        if (UrlTool.isTagLengthOverrun(attributes.tags)) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    ipPortalResourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_TAG_LENGTH_IS_OVERRUN, mapDashboardLabel));
        }
        User currentUser = getCurrentUser();
        // Owner name, used for the manage check and passed to the component so the creator is
        // kept.
        String iportalDashboardUsername = mapDashboardComponent.getUsernameById(mapDashboardId);
        if (!hasManagePermission(mapDashboardId, currentUser, iportalDashboardUsername)) {
            throw new HttpException(Status.CLIENT_ERROR_UNAUTHORIZED,
                    ipPortalResourceManager.getMessage(IPortalResource.IPORTALRESOURCE_USER_IS_NOT_AUTHORIZED));
        }
        int result = 0;
        attributes.id = mapDashboardId;
        // Update time in epoch milliseconds.
        attributes.updateTime = System.currentTimeMillis();
        PlaceholderUtils placeholderUtils = new PlaceholderUtils();
        // Real paths in the thumbnail are stored as placeholders, as in the full update.
        attributes.thumbnail = placeholderUtils.replaceRealPathWithPlaceholder(request, attributes.thumbnail);
        // The stored dashboard is loaded only after the manage check; a missing one then gives
        // 404.
        MapDashboard beforeUpdate = mapDashboardComponent.selectMapDashboardById(mapDashboardId);
        if (beforeUpdate == null) {
            throw new HttpException(Status.CLIENT_ERROR_NOT_FOUND,
                    ipPortalResourceManager.getMessage(IPortalResource.ALLRESOURCE_RESOURCE_IS_NOTEXIST));
        }
        // Same final-permission rule as the full update: READWRITE or DELETE, otherwise 409.
        if (!IportalPermissionUtils.hasAnyExpectedFinalPermission(ResourceEntity.ResourceType.MAP_DASHBOARD, mapDashboardId, beforeUpdate.userName, beforeUpdate.checkStatus, currentUser,
                resourceComponent, IportalAuthorizeEntity.PermissionType.READWRITE.name(), IportalAuthorizeEntity.PermissionType.DELETE.name())) {
            throw new HttpException(Status.CLIENT_ERROR_CONFLICT, ipPortalResourceManager.getMessage(IPortalResource.RESOURCE_OPERATION_DENIED));
        }

        // Must run before saving: it sets attributes.checkStatus, which recordAttributeCheckInfo
        // dereferences and the response returns.
        updateCheckStatus(attributes, beforeUpdate);
        //标签交给统一接口处理
        attributes.tags = dealWithPickedTags(TagType.MAPDASHBOARD, mapDashboardId, attributes.tags,
                "portal:admin:updateDeleteDashboards");
        MethodResult methodResult = new MethodResult();
        try {
            //更新可视化看板属性
            boolean isSucceed = mapDashboardComponent.updateMapDashboardAttributes(attributes, iportalDashboardUsername);
            if (isSucceed) {
                logger.info(operationResourceManager.getMessage(IPortalResource.IPORTAL_MAPDASHBOARD_RESOURCE_ATTRIBUTE_UPDATE,
                        mapDashboardId.toString()) + UrlTool.getOpeLogPostfix(request));
                // Check info is written only after a successful save.
                recordAttributeCheckInfo(attributes, beforeUpdate);
            }
            methodResult.setSucceed(isSucceed);
            // The computed check status is returned to the client.
            Map<String, Object> customResult = new HashMap<>();
            customResult.put("checkStatus", attributes.checkStatus);
            methodResult.setCustomResult(customResult);
        } catch (InvalidLicenseException ex) {
            throw new HttpException(Status.SERVER_ERROR_INTERNAL, ex.getMessage());
        }
        return methodResult;
    }

    /**
     * A JSON round-trip copy of the stored dashboard receives the new name, description,
     * thumbnail, tags and status, so beforeUpdate itself is not modified; content is dropped.
     * Record selection matches recordCheckInfo: a previous null or UNCHECKED status updates the
     * pending record, any other status adds one.
     */
    private void recordAttributeCheckInfo(MapDashboardAttributes attributes, MapDashboard beforeUpdate) {
        if (attributes.checkStatus.equals(CheckStatus.UNCHECKED)) {
            MapDashboard currentResult = JSON.parseObject(JSON.toJSONString(beforeUpdate), MapDashboard.class);
            currentResult.name = attributes.name;
            currentResult.description = attributes.description;
            currentResult.thumbnail = attributes.thumbnail;
            currentResult.tags = attributes.tags;
            currentResult.checkStatus = attributes.checkStatus;
            currentResult.content = null;
            if (beforeUpdate.checkStatus == null || beforeUpdate.checkStatus.equals(CheckStatus.UNCHECKED)) {
                checkInfoComponent.updateUnCheckedResourceObjectInfo(new ResourceCheckInfo(ResourceEntity.ResourceType.MAP_DASHBOARD, currentResult.id, currentResult));
            } else {
                checkInfoComponent.addResourceCheckInfo(new ResourceCheckInfo(ResourceEntity.ResourceType.MAP_DASHBOARD, currentResult.id, currentResult));
            }
        }
    }

    private void updateCheckStatus(MapDashboardAttributes attributes, MapDashboard beforeUpdate) {
        // Two gates apply: the audit setting's enableAudit flag, then isResourceNeedCheck; both
        // must hold for LOCKED to be possible.
        ResourceAuditSetting resourceAuditSetting = IportalResourceCheckUtil.getResourceAuditSetting(ResourceType.MAP_DASHBOARD);
        // The baseline is a copy of the stored dashboard without content, so only metadata is
        // compared.
        MapDashboard mapDashboard = JSON.parseObject(JSON.toJSONString(beforeUpdate), MapDashboard.class);
        mapDashboard.content = null;
        if (resourceAuditSetting.enableAudit) {
            // The candidate carries only the four editable fields; every other field stays at its
            // default, so the rules compare metadata against metadata.
            MapDashboard currentResult = new MapDashboard();
            currentResult.name = attributes.name;
            currentResult.description = attributes.description;
            currentResult.tags = attributes.tags;
            currentResult.thumbnail = attributes.thumbnail;
            attributes.checkStatus = (IportalResourceCheckUtil.isResourceNeedCheck(ResourceType.MAP_DASHBOARD) &&
                    !IportalResourceCheckUtil.passResourceCheckRules(ResourceType.MAP_DASHBOARD, JSON.parseObject(JSON.toJSONString(currentResult)), JSON.parseObject(JSON.toJSONString(mapDashboard)))) ? CheckStatus.LOCKED : CheckStatus.SUCCESSFUL;
        } else {
            // With audit disabled, attribute updates are always SUCCESSFUL.
            attributes.checkStatus = CheckStatus.SUCCESSFUL;
        }
    }

    private boolean hasManagePermission(Integer mapDashboardId, User currentUser, String iportalDashboardUsername) {
        // READWRITE permission on the dashboard is enough by itself; otherwise the admin path
        // below is tried.
        if (mapDashboardComponent.hasMapDashboardPermission(mapDashboardId, currentUser,
                IportalAuthorizeEntity.PermissionType.READWRITE)) {
            return true;
        } else {
            Subject subject = ThreadContext.getSubject();
            boolean hasPermission = false;
            boolean enable = false;
            // Null-guarded read: missing settings count as the department restriction being
            // disabled.
            if (this.settingManager != null && this.settingManager.getIportalSetting() != null
                    && this.settingManager.getIportalSetting().departmentSetting != null) {
                enable = this.settingManager.getIportalSetting().departmentSetting.enable;
            }
            // Admin path: the Shiro subject needs the dashboard admin permission, and when
            // departments are enabled the owner must also be among the users the caller may
            // manage. Example: enable=false gives true on the permission alone; enable=true with
            // an owner missing from the managed list gives false.
            if (subject.isPermitted("portal:admin:updateDeleteDashboards")
                    && (!enable || IportalManagerUtil.getCanManagedUserNames(departmentComponent, currentUser.name)
                    .contains(iportalDashboardUsername))) {
                hasPermission = true;
            }
            return hasPermission;
        }
    }

    /**
     * 修改可视化看板权限
     *
     * @return 修改可视化看板权限结果
     */
    @PUT
    @Path("/sharesetting")
    @Logined
    public MethodResult updateShareSetting(@Context HttpServletRequest request,
                                           @PathParam("id") Integer mapDashboardId,
                                           IportalAuthorizeEntity[] authorizeEntities) {
        // The array is validated before Arrays.asList wraps it as a fixed-size list view.
        IportalResourceUtil.singleUpdateCheckParameter(authorizeEntities);
        List<IportalAuthorizeEntity> authorizeSetting = Arrays.asList(authorizeEntities);
        User currentUser = getCurrentUser();
        MethodResult methodResult = new MethodResult();
        // Permission enforcement for the share change is left to the component, which receives the
        // current user and a one-element id list.
        boolean isSucceed = resourceComponent.updateShareSettings(ResourceType.MAP_DASHBOARD,
                Arrays.asList(mapDashboardId), authorizeSetting, currentUser);

        // Only successful share updates are logged.
        if (isSucceed) {
            logger.info(operationResourceManager.getMessage(IPortalResource.IPORTAL_MAPDASHBOARDS_RESOURCE_SHARESETTING_PUT,
                    mapDashboardId.toString()) + UrlTool.getOpeLogPostfix(request));
        }
        methodResult.setSucceed(isSucceed);
        return methodResult;
    }

    /**
     * 获取可视化看板权限
     *
     * @return 可视化看板权限
     */
    @GET
    @Path("/sharesetting")
    public List<IportalAuthorizeEntity> getShareSetting(@PathParam("id") Integer mapDashboardId) {
        // Existence is checked through a one-element id list; an unknown id gives 404 before the
        // share setting is read.
        if (!resourceComponent.areResourcesExist(ResourceType.MAP_DASHBOARD, Arrays.asList(mapDashboardId))) {
            throw new HttpException(Status.CLIENT_ERROR_NOT_FOUND,
                    ipPortalResourceManager.getMessage(IPortalResource.ALLRESOURCE_RESOURCE_IS_NOTEXIST));
        }
        return resourceComponent.getShareSetting(ResourceType.MAP_DASHBOARD, mapDashboardId);
    }

    @PUT
    @Path("/thumbnail")
    public MethodResult updateThumbnail(@Context HttpServletRequest request,
                                        @PathParam("id") Integer mapdashboardId,
                                        String base64) {
        // Same manage check as the updates: READWRITE, or admin permission within department
        // scope.
        String iportalDashboardUsername = mapDashboardComponent.getUsernameById(mapdashboardId);
        User currentUser = getCurrentUser();
        if (!hasManagePermission(mapdashboardId, currentUser, iportalDashboardUsername)) {
            throw new HttpException(Status.CLIENT_ERROR_UNAUTHORIZED,
                    ipPortalResourceManager.getMessage(IPortalResource.IPORTALRESOURCE_USER_IS_NOT_AUTHORIZED));
        }
        MethodResult methodResult = new MethodResult();
        // The base64 body is passed to the component unchanged, and its boolean result becomes the
        // response status.
        methodResult.setSucceed(this.resourceComponent.updateThumbnail(ResourceType.MAP_DASHBOARD, mapdashboardId, base64));
        if (methodResult.isSucceed()) {
            logger.info(operationResourceManager.getMessage(IPortalResource.IPORTAL_MAPDASHBOARD_RESOURCE_THUMBNAIL_PUT,
                    mapdashboardId) + UrlTool.getOpeLogPostfix(request));
        }
        return methodResult;
    }


    /**
     * 可视化看板分享预校验
     */
    @POST
    @Path("/sharevalidation")
    public Response validateResourceShareScope(@PathParam("id") Integer mdId, @Context HttpServletRequest request, String authorizeEntities) {
        User currentUser = getCurrentUser();
        // Access is granted on DELETE permission, or through the pre-check path: the body contains
        // preCheckResources and the caller has READWRITE.
        boolean isManage = mapDashboardComponent.hasMapDashboardPermission(mdId, currentUser, IportalAuthorizeEntity.PermissionType.DELETE)
                || checkPreCheckPermission(mdId, currentUser, authorizeEntities);
        if (!isManage) {
            throw new HttpException(Status.CLIENT_ERROR_UNAUTHORIZED,
                    ipPortalResourceManager.getMessage(IPortalResource.ALLRESOURCE_RESOURCE_IS_NOTEXIST));
        }
        List<IportalAuthorizeEntity> authorizeEntityList;
        Map<String, Set<Object>> preCheckMap;
        try {
            // The body is parsed once for each JSONPath lookup. A missing
            // shareSetting.authorizedEntities gives an empty list, a missing preCheckResources
            // gives a null map, and any parse error gives 400.
            Object authorizeEntitiesObj = JSONPath.eval(JSON.parseObject(authorizeEntities), "$.shareSetting.authorizedEntities");
            authorizeEntityList = authorizeEntitiesObj == null ? new ArrayList<>() : JSON.parseArray(authorizeEntitiesObj.toString(), IportalAuthorizeEntity.class);
            Object preCheckObj = JSONPath.eval(JSON.parseObject(authorizeEntities), "$.preCheckResources");
            preCheckMap = preCheckObj == null ? null : JSON.parseObject(preCheckObj.toString(), new TypeReference<Map<String, Set<Object>>>() {
            });
        } catch (Exception ex) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    ipPortalResourceManager.getMessage(IPortalResource.RESOURCE_PARAM_IS_ILLEGAL));
        }
        // The component compares the requested scope with current sharing, using the pre-check map
        // when present.
        Object resource = shareRelatedResComponent.getResSimpleInfoAndDifferShareScope(authorizeEntityList,
                mdId, ResourceEntity.ResourceType.MAP_DASHBOARD, currentUser, preCheckMap);
        // Serialized with fastjson to UTF-8 bytes and sent with an explicit JSON UTF-8 content
        // type.
        return Response.ok(JSON.toJSONString(resource).getBytes(StandardCharsets.UTF_8))
                .header("Content-Type", MediaType.JSON_UTF_8.toString())
                .build();
    }

    /**
     * 校验预校验资源的权限(是否拥有修改权限)
     */
    protected boolean checkPreCheckPermission(Integer mdId, User currentUser, String authorizeEntities) {
        try {
            // Short-circuits: READWRITE is checked only when the key is present. Any parse error
            // returns false, so with a body of "{}" or malformed text the result is false, and
            // without DELETE permission the caller gets 401.
            return JSONPath.contains(JSON.parseObject(authorizeEntities), "$.preCheckResources")
                    && mapDashboardComponent.hasMapDashboardPermission(mdId, currentUser, IportalAuthorizeEntity.PermissionType.READWRITE);
        } catch (Exception ex) {
            return false;
        }
    }
}
