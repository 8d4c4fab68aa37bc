/*
 * Serves a single insights workspace, addressed by the path id, over JAX-RS: it reads, fully
 * updates, updates attributes, deletes, reads and writes share settings, and previews how a share
 * change alters the resource's scope. Both update paths follow the same order: the caller's update
 * right, validation of the body, server-owned fields, tag picking, a reload of the stored record,
 * a second final-permission check, an audit check status, placeholder substitution, then
 * persistence and an operation log. Reads run the other way: stored placeholders become
 * request-based URLs, and only search-level viewers lose content and share settings. Permission
 * evaluation relies on the injected components together with the Shiro subject bound to the
 * current thread.
 */
package com.torrerio.iportal.web.rest.resources.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.JSONPath;
import com.google.common.net.MediaType;
import com.torrerio.iportal.security.IportalSecurityUtil;
import com.torrerio.iportal.web.commontypes.CheckStatus;
import com.torrerio.iportal.web.commontypes.InsightsWorkspace;
import com.torrerio.iportal.web.commontypes.InsightsWorkspaceAttributes;
import com.torrerio.iportal.web.commontypes.IportalAuthorizeEntity;
import com.torrerio.iportal.web.commontypes.OperationType;
import com.torrerio.iportal.web.commontypes.ResourceEntity;
import com.torrerio.iportal.web.commontypes.TagType;
import com.torrerio.iportal.web.components.CheckInfoComponent;
import com.torrerio.iportal.web.components.DepartmentComponent;
import com.torrerio.iportal.web.components.InsightsWorkspaceComponent;
import com.torrerio.iportal.web.components.IportalResourceComponent;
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
 * Exposed as a REST resource; every method takes the workspace id from the path parameter "id",
 * which is bound by an enclosing path.
 */
@JaxrsResource
public class IportalInsightsWorkspaceResource extends IportalJaxrsResourceBase {

    /**
     * Loads, updates and deletes workspaces, reports their owner and checks per-user permissions;
     * every endpoint except share-setting reads depends on it.
     */
    @Autowired
    private InsightsWorkspaceComponent insightsWorkspaceComponent;
    /**
     * Resolves the localized messages carried by the HttpExceptions thrown here.
     */
    private static final TypedResourceManager<IPortalResource> portalResourceManager = new TypedResourceManager<>(IPortalResource.class);

    /**
     * Used only by hasUpdatePermission, to list the users an admin may manage when departments are
     * enabled.
     */
    @Autowired
    DepartmentComponent departmentComponent;

    /**
     * Computes final permissions and holds share settings; passed to IportalPermissionUtils as the
     * source of granted rights.
     */
    @Autowired
    IportalResourceComponent resourceComponent;
    @Autowired
    ShareRelatedResComponent shareRelatedResComponent;
    @Autowired
    CheckInfoComponent checkInfoComponent;

    /**
     * Message bundle for operation-log lines, kept apart from the error messages in
     * portalResourceManager.
     */
    private static final OperationResourceManager operationResourceManager = new OperationResourceManager("com.torrerio.iportal.web.rest.resources.IPortalResource");
    private static LocLogger operationLogger = LogUtil.getOperationLocLogger(IportalInsightsWorkspaceResource.class, operationResourceManager);
    /**
     * Parameter name inserted into the null-body and tag-length error messages of both update
     * endpoints.
     */
    private static final String insightsWorkspaceParamName = "insightsWorkspace";

    /**
     * 当前请求的洞察工作空间id
     */
    private Integer insightsId = null;
    private static final String isEditParamName ="isEdit";
    Map<String, String> urlParameters = null;

    public IportalInsightsWorkspaceResource() {
    }
    /**
     * Injects only the two components passed in; department, share-related and check-info
     * components stay null, so paths that use them (department-restricted admin updates, share
     * validation) need the autowired constructor.
     */
    public IportalInsightsWorkspaceResource(InsightsWorkspaceComponent insightsWorkspacesComponent, IportalResourceComponent resourceComponent)
    {
        this.insightsWorkspaceComponent = insightsWorkspacesComponent;
        this.resourceComponent=resourceComponent;
    }


    /**
     * 获取单个洞察工作空间信息
     */
    @GET
    public InsightsWorkspace getInsightsWorkspace(@Context HttpServletRequest request, @PathParam("id") Integer insightsId) {
        // Records the requested id and the request's parameter map on the instance for this
        // request.
        this.insightsId = insightsId;
        this.urlParameters = UrlTool.buildUrlParameter(request);
        InsightsWorkspace insights = null;
        User user = getCurrentUser();
        String permission = null;
        try {
            insights = insightsWorkspaceComponent.selectInsightsWorkspaceById(insightsId);
            // A missing workspace gives 404 before any permission is computed.
            if (insights == null) {
                throw new HttpException(Status.CLIENT_ERROR_NOT_FOUND, portalResourceManager.getMessage(IPortalResource.ALLRESOURCE_RESOURCE_IS_NOTEXIST));
            }
            // Combines owner, check status and the user's grants into the highest permission name;
            // null means the user may not see the workspace at all, which is reported as 409.
            permission = IportalPermissionUtils.calcFinalHighestPermission(ResourceEntity.ResourceType.INSIGHTS_WORKSPACE,
                    insightsId, insights.userName,insights.checkStatus, user, resourceComponent);
            if (permission == null) {
                throw new HttpException(Status.CLIENT_ERROR_CONFLICT, portalResourceManager.getMessage(IPortalResource.RESOURCE_OPERATION_DENIED));
            }
            // The visit count rises only after existence and permission pass, so denied requests
            // are not counted, but search-only viewers are.
            insightsWorkspaceComponent.updateInsightsWorkspaceVisitCount(insightsId);
            IportalManagerUtil.setAuthorizeEntityRoles(insights.authorizeSetting);
            // Placeholders stored on save are swapped for URLs built from this request, and the
            // thumbnail is then resolved against the directory-services root of the same request.
            PlaceholderUtils placeholderUtils= new PlaceholderUtils();
            placeholderUtils.replaceInsightsWorkspacePlaceholder(insights,request);
            insights.thumbnail = IportalResourceUtil.resolveThumbnail(ResourceEntity.ResourceType.INSIGHTS_WORKSPACE, insights.thumbnail, placeholderUtils.getDirectoryServicesRootURL(request));
        } catch (InvalidLicenseException e) {
            throw new HttpException(Status.SERVER_ERROR_INTERNAL, e.getMessage());
        }
        // All three tests must hold to strip the body: for example, a user holding only SEARCH,
        // with no manage right on this id and no Shiro read permission for it, receives name and
        // metadata but null content and share settings, and no view is recorded.
        if (IportalAuthorizeEntity.PermissionType.SEARCH.name().equals(permission)
                && !resourceComponent.isPermitManageByUser(ResourceEntity.ResourceType.INSIGHTS_WORKSPACE, insightsId, user)
                && !ThreadContext.getSubject().isPermitted(IportalSecurityUtil.readInsights(insightsId))) {
            //仅有检索权限时，不返回内容和分享设置
            insights.content=null;
            insights.authorizeSetting=null;
        } else {
            // Any fuller access logs a VIEW operation, with the Referer header as its source.
            OperatedResourceUtil.recordOperatedResource(getCurrentUserName(), request.getHeader("Referer"), ResourceEntity.ResourceType.INSIGHTS_WORKSPACE, insightsId, OperationType.VIEW);
        }
        return insights;
    }


    @Logined
    @PUT
    @WebAppEditableCheck(PortalAppType.DATAINSIGHTS)
    public MethodResult updateInsightsWorkspace(@Context HttpServletRequest request, @PathParam("id") Integer insightsWorkspaceId, InsightsWorkspace insights) {
        User user = getCurrentUser();
        // The creator's name is looked up before the existence check, so it also feeds
        // hasUpdatePermission's department test.
        String createdUser = insightsWorkspaceComponent.getUsernameById(insightsWorkspaceId);
        if (!hasUpdatePermission(insightsWorkspaceId, user, createdUser)) {
            throw new HttpException(Status.CLIENT_ERROR_UNAUTHORIZED, portalResourceManager.getMessage(IPortalResource.IPORTALRESOURCE_USER_IS_NOT_AUTHORIZED));
        }
        // The null-body check runs after the permission check, so an unauthorized caller gets 401
        // even with an empty body.
        if (insights == null) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, portalResourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL, insightsWorkspaceParamName));
        }
        IportalResourceUtil.checkResourceNameLength(insights.name);
        if (UrlTool.isTagLengthOverrun(insights.tags)){
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, portalResourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_TAG_LENGTH_IS_OVERRUN, insightsWorkspaceParamName));
        }
        // Server-owned fields override the body: id comes from the path, owner stays the original
        // creator, and the update time is now in milliseconds.
        insights.id = insightsWorkspaceId;
        insights.userName = createdUser;
        insights.updateTime = System.currentTimeMillis();
        // Default permissions for the owner are merged into whatever share settings the client
        // sent.
        insights.authorizeSetting = IportalPermissionUtils.addDefaultPermission(insights.authorizeSetting, insights.userName);
        // Tags are reconciled through the shared tag handling, with the admin permission that
        // governs updating or deleting insights.
        insights.tags = dealWithPickedTags(TagType.INSIGHTS, insightsWorkspaceId, insights.tags, "portal:admin:updateDeleteInsights");
        // The stored record is reloaded as the baseline for the final-permission check and the
        // audit comparison.
        InsightsWorkspace insightsworkspace=insightsWorkspaceComponent.selectInsightsWorkspaceById(insightsWorkspaceId);
        if (insightsworkspace == null) {
            throw new HttpException(Status.CLIENT_ERROR_NOT_FOUND, portalResourceManager.getMessage(IPortalResource.ALLRESOURCE_RESOURCE_IS_NOTEXIST));
        }
        // A second gate on top of hasUpdatePermission: the final permission must be READWRITE or
        // DELETE, otherwise 409.
        if (!IportalPermissionUtils.hasAnyExpectedFinalPermission(ResourceEntity.ResourceType.INSIGHTS_WORKSPACE, insightsWorkspaceId, insightsworkspace.userName,insightsworkspace.checkStatus, user, resourceComponent,
                IportalAuthorizeEntity.PermissionType.READWRITE.name(), IportalAuthorizeEntity.PermissionType.DELETE.name())) {
            throw new HttpException(Status.CLIENT_ERROR_CONFLICT, portalResourceManager.getMessage(IPortalResource.RESOURCE_OPERATION_DENIED));
        }
        // Both objects go through a fastjson round trip into JSONObjects for rule matching; the
        // status is LOCKED only when insights require checking and the new version fails the rules
        // against the stored one, otherwise SUCCESSFUL.
        insights.checkStatus = IportalResourceCheckUtil.isResourceNeedCheck(ResourceEntity.ResourceType.INSIGHTS_WORKSPACE) && !IportalResourceCheckUtil.passResourceCheckRules(ResourceEntity.ResourceType.INSIGHTS_WORKSPACE,
                JSON.parseObject(JSON.toJSONString(insights)),
                JSON.parseObject(JSON.toJSONString(insightsworkspace)))
                ? CheckStatus.LOCKED : CheckStatus.SUCCESSFUL;
        // Request-specific URLs in the body are replaced with placeholders before saving, the
        // inverse of the substitution in getInsightsWorkspace.
        new PlaceholderUtils().replaceInsightsWorkspaceWithPlaceholder(request, insights);
        MethodResult methodResult = new MethodResult();
        try {
            boolean succeed = insightsWorkspaceComponent.updateInsightsWorkspace(insights, user);
            // The log line, the new resource id and the EDIT record are produced only on success.
            if (succeed) {
                operationLogger.info(operationResourceManager.getMessage(IPortalResource.IPORTAL_INSIGHTSWORKSPACESRESOURCE_PUT_INSIGHTSWORKSPACE, insights.id.toString()) + UrlTool.getOpeLogPostfix(request));
                methodResult.setNewResourceID(insightsWorkspaceId.toString());
                OperatedResourceUtil.recordOperatedResource(getCurrentUserName(), request.getHeader("Referer"), ResourceEntity.ResourceType.INSIGHTS_WORKSPACE, insightsWorkspaceId, OperationType.EDIT);
            }
            // The computed check status is returned even when the update failed, so clients can
            // tell a LOCKED save from a SUCCESSFUL one.
            methodResult.setSucceed(succeed);
            Map<String,Object> customResult = new HashMap<>();
            customResult.put("checkStatus", insights.checkStatus);
            methodResult.setCustomResult(customResult);
            return methodResult;
        } catch (InvalidLicenseException e) {
            throw new HttpException(Status.SERVER_ERROR_INTERNAL, e.getMessage());
        }
    }

    /**
     * 根据id删除洞察工作空间
     */
    @Logined
    @DELETE
    public MethodResult deleteInsightsWorkspaceById(@Context HttpServletRequest request, @PathParam("id") Integer insightsWorkspaceId) {
        User user = getCurrentUser();
        MethodResult methodResult = new MethodResult();
        try {
            // Only the component call, given the current user, decides whether the delete happens;
            // this method adds no check of its own, and a false result is returned as
            // succeed=false.
            boolean succeed = insightsWorkspaceComponent.deleteInsightsWorkspaceById(insightsWorkspaceId, user);
            if (succeed) {
                operationLogger.info(operationResourceManager.getMessage(IPortalResource.IPORTAL_INSIGHTSWORKSPACESRESOURCE_DELETE_INSIGHTSWORKSPACE, insightsWorkspaceId.toString()) + UrlTool.getOpeLogPostfix(request));
            }
            methodResult.setSucceed(succeed);
        } catch (InvalidLicenseException e) {
            throw new HttpException(Status.SERVER_ERROR_INTERNAL, e.getMessage());
        }
        return methodResult;
    }

    /**
     * 修改洞察工作空间属性
     */
    @Logined
    @PUT
    @Path("/attributes")
    public MethodResult updateAttributes(@Context HttpServletRequest request, @PathParam("id") Integer insightsWorkspaceId, InsightsWorkspaceAttributes insightsWorkspaceAttributes) {
        // Mirrors updateInsightsWorkspace, except that the owner is not copied onto the attributes
        // and the audit status comes from applyAuditCheckStatus.
        User user = getCurrentUser();
        String createdUser = insightsWorkspaceComponent.getUsernameById(insightsWorkspaceId);
        if (!hasUpdatePermission(insightsWorkspaceId, user, createdUser)) {
            throw new HttpException(Status.CLIENT_ERROR_UNAUTHORIZED, portalResourceManager.getMessage(IPortalResource.IPORTALRESOURCE_USER_IS_NOT_AUTHORIZED));
        }
        if (insightsWorkspaceAttributes == null) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, portalResourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL, insightsWorkspaceParamName));
        }
        IportalResourceUtil.checkResourceNameLength(insightsWorkspaceAttributes.name);
        if (UrlTool.isTagLengthOverrun(insightsWorkspaceAttributes.tags)){
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, portalResourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_TAG_LENGTH_IS_OVERRUN, insightsWorkspaceParamName));
        }
        insightsWorkspaceAttributes.id = insightsWorkspaceId;
        insightsWorkspaceAttributes.updateTime = System.currentTimeMillis();
        List<String> tags = dealWithPickedTags(TagType.INSIGHTS, insightsWorkspaceId, insightsWorkspaceAttributes.tags, "portal:admin:updateDeleteInsights");
        insightsWorkspaceAttributes.tags = tags;
        // The stored workspace serves both the final-permission check and the audit baseline.
        InsightsWorkspace insightsWorkspace=insightsWorkspaceComponent.selectInsightsWorkspaceById(insightsWorkspaceId);
        if (insightsWorkspace == null) {
            throw new HttpException(Status.CLIENT_ERROR_NOT_FOUND, portalResourceManager.getMessage(IPortalResource.ALLRESOURCE_RESOURCE_IS_NOTEXIST));
        }
        if (!IportalPermissionUtils.hasAnyExpectedFinalPermission(ResourceEntity.ResourceType.INSIGHTS_WORKSPACE, insightsWorkspaceId, insightsWorkspace.userName,insightsWorkspace.checkStatus, user, resourceComponent,
                IportalAuthorizeEntity.PermissionType.READWRITE.name(), IportalAuthorizeEntity.PermissionType.DELETE.name())) {
            throw new HttpException(Status.CLIENT_ERROR_CONFLICT, portalResourceManager.getMessage(IPortalResource.RESOURCE_OPERATION_DENIED));
        }
        this.applyAuditCheckStatus(insightsWorkspaceAttributes,insightsWorkspace);
        new PlaceholderUtils().replaceInsightsWorkspaceWithPlaceholder(request,insightsWorkspaceAttributes);
        MethodResult methodResult = new MethodResult();
        try {
            // The attributes are stored under the creator's name rather than the current user's.
            boolean ret = insightsWorkspaceComponent.updateInsightsWorkspaceAttributes(insightsWorkspaceAttributes, createdUser);

            if (ret) {
                operationLogger.info(operationResourceManager.getMessage(IPortalResource.IPORTAL_INSIGHTSWORKSPACESATTRIBUTERESOURCE_UPDATE_INSIGHTSWORKSPACE, insightsWorkspaceId.toString()) + UrlTool.getOpeLogPostfix(request));
            }
            methodResult.setSucceed(ret);
            Map<String,Object> customResult = new HashMap<>();
            customResult.put("checkStatus", insightsWorkspaceAttributes.checkStatus);
            methodResult.setCustomResult(customResult);
            return methodResult;
        } catch (InvalidLicenseException e) {
            throw new HttpException(Status.SERVER_ERROR_INTERNAL, e.getMessage());
        }
    }
    /**
     * Decides whether an attribute edit needs review by comparing only the editable metadata with
     * the stored record.
     */
    private void applyAuditCheckStatus(InsightsWorkspaceAttributes insightsNineteen,InsightsWorkspace insightsWorkspace) {
        ResourceAuditSetting setting = IportalResourceCheckUtil.getResourceAuditSetting(ResourceEntity.ResourceType.INSIGHTS_WORKSPACE);
        // The stored record is deep-copied through JSON so that clearing content does not alter
        // the caller's object; with content cleared, the comparison covers metadata only.
        InsightsWorkspace tempRes = JSON.parseObject(JSON.toJSONString(insightsWorkspace), InsightsWorkspace.class);
        tempRes.content = null;
        // With auditing off, the status is SUCCESSFUL without evaluating any rules.
        if (setting.enableAudit) {
            // The candidate carries only name, description, tags and thumbnail, matching the
            // fields the attributes endpoint can change.
            InsightsWorkspace insightsOne = new InsightsWorkspace();
            insightsOne.name = insightsNineteen.name;
            insightsOne.description = insightsNineteen.description;
            insightsOne.tags = insightsNineteen.tags;
            insightsOne.thumbnail = insightsNineteen.thumbnail;
            insightsNineteen.checkStatus = IportalResourceCheckUtil.isResourceNeedCheck(ResourceEntity.ResourceType.INSIGHTS_WORKSPACE) &&
                    !IportalResourceCheckUtil.passResourceCheckRules(ResourceEntity.ResourceType.INSIGHTS_WORKSPACE,
                            JSON.parseObject(JSON.toJSONString(insightsOne)),
                            JSON.parseObject(JSON.toJSONString(tempRes)))
                    ? CheckStatus.LOCKED : CheckStatus.SUCCESSFUL;
        } else {
            insightsNineteen.checkStatus = CheckStatus.SUCCESSFUL;
        }
    }
    /**
     * Grants update when the component confirms READWRITE for this user; otherwise an admin
     * holding "portal:admin:updateDeleteInsights" qualifies, and if departments are enabled the
     * creator must also be one of the users the admin may manage.
     */
    private boolean hasUpdatePermission(Integer insightsWorkspaceId, User user, String createdUser) {
        boolean result = false;
        if (insightsWorkspaceComponent.hasInsightsWorkspacePermission(insightsWorkspaceId, user, IportalAuthorizeEntity.PermissionType.READWRITE)) {
            result = true;
        } else {
            Subject subject = ThreadContext.getSubject();
            boolean departmentEnable = false;
            // Each link of the settings chain is null-checked, so missing settings leave
            // departments treated as disabled.
            if (settingManager != null && settingManager.getIportalSetting() != null && settingManager.getIportalSetting().departmentSetting != null) {
                departmentEnable = settingManager.getIportalSetting().departmentSetting.enable;
            }
            // Example: an admin with the permission, departments enabled, managing users a and b,
            // editing a workspace created by c gets false; with departments disabled the same
            // admin gets true.
            result = result || (subject.isPermitted("portal:admin:updateDeleteInsights") && (!departmentEnable || IportalManagerUtil.getCanManagedUserNames(departmentComponent, user.name).contains(createdUser)));
        }
        return result;
    }

    /**
     * 修改资源的分享设置
     */
    @Logined
    @PUT
    @Path("/sharesetting")
    public MethodResult updateShareSetting(@Context HttpServletRequest request, @PathParam("id") Integer insightsId, IportalAuthorizeEntity[] iportalAuthorizeEntities) {
        // The entity array is validated before it is wrapped as a list.
        IportalResourceUtil.singleUpdateCheckParameter(iportalAuthorizeEntities);
        List<IportalAuthorizeEntity> authorizeEntities = Arrays.asList(iportalAuthorizeEntities);
        User user = getCurrentUser();
        MethodResult methodResult = new MethodResult();
        // The single id is wrapped in a one-element list for the bulk share-update API, which also
        // receives the user.
        boolean succeed = resourceComponent.updateShareSettings(ResourceEntity.ResourceType.INSIGHTS_WORKSPACE, Arrays.asList(insightsId), authorizeEntities, user);
        if (succeed) {
            operationLogger.info(operationResourceManager.getMessage(IPortalResource.IPORTAL_INSIGHTSWORKSPACE_RESOURCE_SHARESETTING_PUT, insightsId.toString()) + UrlTool.getOpeLogPostfix(request));
        }
        methodResult.setSucceed(succeed);
        return methodResult;
    }

    /**
     * 获取资源的分享设置
     */
    @GET
    @Path("/sharesetting")
    public List<IportalAuthorizeEntity> getShareSetting(@PathParam("id") Integer insightsId) {
        // A missing workspace gives 404; otherwise the stored share settings are returned as they
        // are.
        if (!resourceComponent.areResourcesExist(ResourceEntity.ResourceType.INSIGHTS_WORKSPACE, Arrays.asList(insightsId))) {
            throw new HttpException(Status.CLIENT_ERROR_NOT_FOUND, portalResourceManager.getMessage(IPortalResource.ALLRESOURCE_RESOURCE_IS_NOTEXIST));
        }
        return resourceComponent.getShareSetting(ResourceEntity.ResourceType.INSIGHTS_WORKSPACE, insightsId);
    }

    /**
     * 计算资源共享范围的变化
     */
    @POST
    @Path("/sharevalidation")
    public Response validateResourceShareScope(@PathParam("id") Integer insightsId, @Context HttpServletRequest request, String jsonObject) {
        User user = getCurrentUser();
        List<IportalAuthorizeEntity> authorizedEntities = new ArrayList<>();
        //资源不存在或者 当前用户无删除权限
        if (!insightsWorkspaceComponent.hasInsightsWorkspacePermission(insightsId, user, IportalAuthorizeEntity.PermissionType.DELETE)) {
            throw new HttpException(Status.CLIENT_ERROR_UNAUTHORIZED, portalResourceManager.getMessage(IPortalResource.ALLRESOURCE_RESOURCE_IS_NOTEXIST));
        }

        try {
            // The body is expected as {"shareSetting":{"authorizedEntities":[...]}}; an absent
            // path yields an empty list, and any parse or mapping error becomes 400.
            JSONObject jsonObject2 = JSON.parseObject(jsonObject);
            Object sharesetting = JSONPath.eval(jsonObject2, "$.shareSetting.authorizedEntities");
            authorizedEntities = sharesetting == null ? new ArrayList<>() : JSON.parseArray(sharesetting.toString(), IportalAuthorizeEntity.class);
        } catch (Exception e) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, portalResourceManager.getMessage(IPortalResource.RESOURCE_PARAM_IS_ILLEGAL));
        }
        // The scope difference is serialized with fastjson into UTF-8 bytes, and the Content-Type
        // is set explicitly to JSON UTF-8 instead of relying on a provider.
        return Response.ok(JSON.toJSONString(shareRelatedResComponent.getResSimpleInfoAndDifferShareScope(authorizedEntities, insightsId, ResourceEntity.ResourceType.INSIGHTS_WORKSPACE, user)).getBytes(StandardCharsets.UTF_8)).header("Content-Type", MediaType.JSON_UTF_8.toString()).build();
    }
}
