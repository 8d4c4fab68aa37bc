/*
 * Serves the collection of insights workspaces over JAX-RS. GET returns a page filtered by the
 * request's query and the current user, rewriting each thumbnail for this request. POST validates
 * the body, checks the caller's quota, sets owner, permissions and timestamps, then stores the
 * workspace. DELETE removes workspaces by an id list, and PUT /sharesetting updates sharing for
 * several ids in one call. /{id} hands off to the single-workspace sub-resource. Each successful
 * write is recorded in the operation log with the request's log postfix, and quota checks use the
 * quota component inherited from the base class.
 */
package com.torrerio.iportal.web.rest.resources.impl;

import com.torrerio.iportal.web.commontypes.InsightsWorkspace;
import com.torrerio.iportal.web.commontypes.InsightsWorkspaceSearchParameter;
import com.torrerio.iportal.web.commontypes.IportalAuthorizeSetting;
import com.torrerio.iportal.web.commontypes.OperationType;
import com.torrerio.iportal.web.commontypes.ResourceEntity;
import com.torrerio.iportal.web.components.InsightsWorkspaceComponent;
import com.torrerio.iportal.web.components.IportalResourceComponent;
import com.torrerio.iportal.web.components.ResourceQuotaComponent;
import com.torrerio.iportal.web.rest.JaxrsResource;
import com.torrerio.iportal.web.rest.Logined;
import com.torrerio.iportal.web.rest.WebAppEditableCheck;
import com.torrerio.iportal.web.rest.resources.IPortalResource;
import com.torrerio.iportal.web.utils.IportalPermissionUtils;
import com.torrerio.iportal.web.utils.IportalResourceUtil;
import com.torrerio.iportal.web.utils.OperatedResourceUtil;
import com.torrerio.iportal.web.utils.PlaceholderUtils;
import com.torrerio.iportal.web.utils.UrlTool;
import com.torrerio.server.commontypes.QuotaType;
import com.torrerio.server.config.PortalAppType;
import com.torrerio.services.components.commontypes.Page;
import com.torrerio.services.providers.InvalidLicenseException;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.MethodResult;
import com.torrerio.services.security.User;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.OperationResourceManager;
import com.torrerio.services.util.TypedResourceManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.core.Context;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.restlet.data.Status;
import org.slf4j.cal10n.LocLogger;
import org.springframework.beans.factory.annotation.Autowired;

@JaxrsResource
public class IportalInsightsWorkspacesResource extends IportalJaxrsResourceBase {

    /**
     * Supplies the localized messages carried by the HttpExceptions thrown below. The operation
     * resource manager and logger that follow build the operation-log entries, which are separate
     * from the base class logger.
     */
    private static final TypedResourceManager<IPortalResource> resourceManager = new TypedResourceManager<>(
            IPortalResource.class);
    private static final OperationResourceManager operationResourceManager = new OperationResourceManager(
            "com.torrerio.iportal.web.rest.resources.IPortalResource");
    private static LocLogger operationLogger = LogUtil.getOperationLocLogger(IportalInsightsWorkspacesResource.class,
            operationResourceManager);

    @Autowired
    private InsightsWorkspaceComponent insightsWorkspacesComponent;

    @Autowired
    IportalResourceComponent resourceComponent;

    /**
     * When the container injects this field, the injected bean replaces the instance created here.
     * When either constructor is used outside the container, this locally created instance is the
     * one the /{id} locator returns.
     */
    @Autowired
    private IportalInsightsWorkspaceResource iportalInsightsWorkspaceResource = new IportalInsightsWorkspaceResource();

    public IportalInsightsWorkspacesResource() {
    }

    /**
     * Sets resourceQuotaComponent, a package-visible field of the base class. It does not set the
     * sub-resource or the base class's tag component.
     */
    public IportalInsightsWorkspacesResource(InsightsWorkspaceComponent insightsWorkspacesComponent,
                                      IportalResourceComponent resourceComponent,
                                      ResourceQuotaComponent resourceQuotaComponent) {
        this.insightsWorkspacesComponent = insightsWorkspacesComponent;
        this.resourceComponent = resourceComponent;
        this.resourceQuotaComponent = resourceQuotaComponent;
    }

    @GET
    public Page<InsightsWorkspace> getInsightsWorkspaces(@Context HttpServletRequest request) {
        InsightsWorkspaceSearchParameter searchParameter = UrlTool.insightsworkspaceSearchParameter(request);
        // Scopes the search to the caller. getCurrentUser returns null when there is no principal,
        // so anonymous requests search with a null user.
        searchParameter.currentUser = getCurrentUser();
        Page<InsightsWorkspace> page = insightsWorkspacesComponent.selectInsightsWorkspace(searchParameter);
        // A null or empty page is returned unchanged, with no thumbnail rewriting.
        if (page != null && CollectionUtils.isNotEmpty(page.content)) {
            PlaceholderUtils placeholderUtils = new PlaceholderUtils();
            // Computed once per request and reused for every workspace on the page.
            String directoryServicesRootUrl = placeholderUtils.getDirectoryServicesRootURL(request);
            for (InsightsWorkspace insightsWorkspace : page.content) {
                // Order matters: the root-URL placeholder is expanded first, and only then is the
                // thumbnail passed to resolveThumbnail with the same root URL.
                insightsWorkspace.thumbnail = placeholderUtils
                        .replaceStringByPlaceholder(insightsWorkspace.thumbnail,
                                "${iportalDirectoryServicesRootUrl}",
                                directoryServicesRootUrl);
                insightsWorkspace.thumbnail =
                        IportalResourceUtil.resolveThumbnail(ResourceEntity.ResourceType.INSIGHTS_WORKSPACE, insightsWorkspace.thumbnail,
                                directoryServicesRootUrl);
            }
        }
        return page;
    }

    @POST
    @Logined
    @WebAppEditableCheck(PortalAppType.DATAINSIGHTS)
    public MethodResult createInsightsWorkspaces(@Context HttpServletRequest request, InsightsWorkspace insightsWorkspace) {
        // A missing body fails with 400 before any other check runs.
        if (insightsWorkspace == null) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    resourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL, "insightsWorkspace"));
        }
        // 资源名称长度不能超过限制
        IportalResourceUtil.checkResourceNameLength(insightsWorkspace.name);
        // Overlong tags are rejected with 400 before the quota lookup.
        if (UrlTool.isTagLengthOverrun(insightsWorkspace.tags)) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage(
                    IPortalResource.ALLRESOURCE_PARAM_TAG_LENGTH_IS_OVERRUN, "insightsWorkspace"));
        }
        User currentUser = getCurrentUser();
        // 检查用户配额是否足够
        if (!this.checkUserQuotaBeforeAddResource(currentUser.name, QuotaType.INSIGHT_WORKSPACE, 1)) {
            // A quota of one more workspace must be available; otherwise the request fails with
            // 403 and nothing is stored.
            throw new HttpException(Status.CLIENT_ERROR_FORBIDDEN,
                    resourceManager.getMessage(IPortalResource.IPORTAL_RESOURCE_QUOTA_USED_UP));
        }
        // Ownership always comes from the session, never from the request body.
        insightsWorkspace.userName = currentUser.name;

        // Any app-level public permission configured for the app is added first, then the owner's
        // default permission. Both are merged into whatever authorizeSetting the client sent.
        insightsWorkspace.authorizeSetting = IportalPermissionUtils
                .addAppPublicPermissionIfConfig(insightsWorkspace.authorizeSetting, PortalAppType.DATAINSIGHTS);
        insightsWorkspace.authorizeSetting = IportalPermissionUtils
                .addDefaultPermission(insightsWorkspace.authorizeSetting, currentUser.name);

        // These are two separate clock reads, so createTime and updateTime can differ by a
        // millisecond.
        insightsWorkspace.createTime = System.currentTimeMillis();
        insightsWorkspace.updateTime = System.currentTimeMillis();
        // Callers cannot mark a new workspace as picked; the system tag is stripped from the
        // client's tags. A null tag list is left as null.
        if (insightsWorkspace.tags != null) {
            insightsWorkspace.tags.remove("SYSTEM_TAG_PICKED");
        }
        PlaceholderUtils placeholderUtils = new PlaceholderUtils();
        // Rewrites the workspace with placeholders against this request before it is stored. GET
        // later substitutes the directory services root URL back into thumbnails.
        placeholderUtils.replaceInsightsWorkspaceWithPlaceholder(request, insightsWorkspace);
        MethodResult methodResult = new MethodResult();
        try {
            // The id is read after this call, so on success the component must have filled
            // insightsWorkspace.id.
            boolean result = insightsWorkspacesComponent.addInsightsWorkspace(insightsWorkspace);
            if (result) {
                operationLogger.info(operationResourceManager.getMessage(
                        IPortalResource.IPORTAL_INSIGHTSWORKSPACESRESOURCE_POST_INSIGHTSWORKSPACE, insightsWorkspace.id.toString())
                        + UrlTool.getOpeLogPostfix(request));
                // The location is the request URL with a trailing slash plus the id. For example,
                // ".../insightsWorkspaces" with id 12 gives ".../insightsWorkspaces/12".
                methodResult.setNewResourceID(insightsWorkspace.id.toString());
                methodResult.setNewResourceLocation(getResourceURL(request) + methodResult.getNewResourceID());
                //添加编辑足迹
                OperatedResourceUtil.recordOperatedResource(insightsWorkspace.userName,
                        request.getHeader("Referer"),
                        ResourceEntity.ResourceType.INSIGHTS_WORKSPACE,
                        insightsWorkspace.id,
                        OperationType.EDIT);
            }
            // When the component returns false, there is no log entry, id or location, but
            // checkStatus is still returned.
            methodResult.setSucceed(result);
            Map<String, Object> map = new HashMap<>();
            map.put("checkStatus", insightsWorkspace.checkStatus);
            methodResult.setCustomResult(map);
        } catch (InvalidLicenseException e) {
            // A license failure from the component surfaces as 500 with the exception's message.
            throw new HttpException(Status.SERVER_ERROR_INTERNAL, e.getMessage());
        }
        return methodResult;

    }

    @DELETE
    @Logined
    public MethodResult deleteInsightsWorkspaces(@Context HttpServletRequest request) {
        // Ids come from the request; a missing or empty list fails with 400.
        List<Integer> ids = UrlTool.buildIdsList(request);
        if (CollectionUtils.isEmpty(ids)) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    resourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL, "Ids"));
        }
        User currentUser = getCurrentUser();
        MethodResult methodResult = new MethodResult();
        try {
            // The current user is passed along, and the component decides which ids may be
            // deleted. The single boolean covers the whole batch.
            boolean result = insightsWorkspacesComponent.deleteInsightsWorkspaces(ids, currentUser);
            if (result) {
                operationLogger.info(operationResourceManager.getMessage(
                        IPortalResource.IPORTAL_INSIGHTSWORKSPACESRESOURCE_DELETE_INSIGHTSWORKSPACE, StringUtils.join(ids, ","))
                        + UrlTool.getOpeLogPostfix(request));
            }
            methodResult.setSucceed(result);
        } catch (InvalidLicenseException e) {
            throw new HttpException(Status.SERVER_ERROR_INTERNAL, e.getMessage());
        }
        return methodResult;

    }

    /**
     * This sub-resource locator has no HTTP method annotation, so JAX-RS routes /{id} requests to
     * the returned object. The same instance serves every id.
     */
    @Path("/{id}")
    public IportalInsightsWorkspaceResource getInsightsWorkspace() {
        return iportalInsightsWorkspaceResource;
    }

    @PUT
    @Path("/sharesetting")
    @Logined
    public MethodResult updateInsightsSharesettings(@Context HttpServletRequest request,
                                                    IportalAuthorizeSetting iportalAuthorizeSetting) {
        // Validates the batch setting before anything is written.
        IportalResourceUtil.batchUpdateCheckParameter(iportalAuthorizeSetting);
        // Applies the same entities to every listed workspace id in one call, acting as the
        // current user.
        boolean result = resourceComponent.updateShareSettings(ResourceEntity.ResourceType.INSIGHTS_WORKSPACE, iportalAuthorizeSetting.ids,
                iportalAuthorizeSetting.entities, getCurrentUser());
        if (result) {
            operationLogger.info(operationResourceManager.getMessage(
                    IPortalResource.IPORTAL_INSIGHTSWORKSPACES_RESOURCE_SHARESETTING_PUT,
                    StringUtils.join(iportalAuthorizeSetting.ids, ","))
                    + UrlTool.getOpeLogPostfix(request));
        }
        MethodResult methodResult = new MethodResult();
        methodResult.setSucceed(result);
        return methodResult;
    }

}
