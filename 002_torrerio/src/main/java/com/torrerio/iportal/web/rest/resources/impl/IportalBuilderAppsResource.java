/*
 * Serves the REST collection of app-builder apps for the signed-in user: listing, creating, bulk
 * deleting and updating share settings. Each operation hands its work to IportalBuilderComponent
 * or IportalResourceComponent. Each write is logged through the operation logger, with the
 * request's log postfix, only when the component reports success. The user from the inherited
 * getCurrentUser is stamped onto inputs before they are handed on. Paths below /{id} go to the
 * injected IportalBuilderAppResource sub-resource.
 */
package com.torrerio.iportal.web.rest.resources.impl;

import com.torrerio.iportal.web.commontypes.BuilderSearchParameter;
import com.torrerio.iportal.web.commontypes.IportalAuthorizeSetting;
import com.torrerio.iportal.web.commontypes.IportalBuilderApp;
import com.torrerio.iportal.web.commontypes.ResourceEntity;
import com.torrerio.iportal.web.components.IportalBuilderComponent;
import com.torrerio.iportal.web.components.IportalResourceComponent;
import com.torrerio.iportal.web.rest.JaxrsResource;
import com.torrerio.iportal.web.rest.Logined;
import com.torrerio.iportal.web.rest.WebAppEditableCheck;
import com.torrerio.iportal.web.rest.resources.IPortalResource;
import com.torrerio.iportal.web.utils.IportalPermissionUtils;
import com.torrerio.iportal.web.utils.UrlTool;
import com.torrerio.server.config.PortalAppType;
import com.torrerio.services.components.commontypes.Page;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.MethodResult;
import com.torrerio.services.security.User;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.OperationResourceManager;
import com.torrerio.services.util.TypedResourceManager;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.core.Context;

import org.apache.commons.lang3.StringUtils;
import org.restlet.data.Status;
import org.slf4j.cal10n.LocLogger;
import org.springframework.beans.factory.annotation.Autowired;

@JaxrsResource
public class IportalBuilderAppsResource extends IportalJaxrsResourceBase {

    /**
     * Gives the localized client-facing error texts used in the 400 responses below; operation log
     * texts come from operationResourceManager instead.
     */
    private static final TypedResourceManager<IPortalResource> resourceManager = new TypedResourceManager<IPortalResource>(IPortalResource.class);
    private final static OperationResourceManager operationResourceManager = new OperationResourceManager("com.torrerio.iportal.web.rest.resources.IPortalResource");
    /**
     * Operation logger; every info entry written below is built from an operationResourceManager
     * message plus UrlTool.getOpeLogPostfix for the request.
     */
    private static LocLogger logger = LogUtil.getOperationLocLogger(IportalBuilderAppsResource.class, operationResourceManager);

    /**
     * No-argument constructor for container creation; both components then arrive by field
     * injection.
     */
    public IportalBuilderAppsResource(){}

    @Autowired
    IportalBuilderComponent iportalBuilderComponent;

    @Autowired
    IportalResourceComponent resourceComponent;

    /**
     * Lets both components be supplied directly instead of through field injection.
     */
    public IportalBuilderAppsResource(IportalBuilderComponent iportalBuilderComponent, IportalResourceComponent resourceComponent) {
        this.iportalBuilderComponent = iportalBuilderComponent;
        this.resourceComponent = resourceComponent;
    }

    /**
     * An anonymous caller gets an empty Page rather than an error. For a signed-in user, the
     * parameters parsed from the request are overridden so that the caller's own name is the only
     * userNames entry, whatever the request asked for.
     */
    @GET
    public Page<IportalBuilderApp> getBuilders(
            @Context HttpServletRequest request) {
        Page<IportalBuilderApp> pagedBuilders = new Page<IportalBuilderApp>();
        if (getCurrentUser() != null) {
            BuilderSearchParameter parameters = UrlTool.buildBuilderSearchParameter(request);
            User user = getCurrentUser();
            parameters.currentUser = user;
            parameters.userNames = new String[]{getCurrentUser().name};
            pagedBuilders = iportalBuilderComponent.getBuilders(parameters);
            // currentUser is needed only for the component call and is cleared straight after it,
            // so the parameter object does not keep holding the user.
            parameters.currentUser = null;
        }

        return pagedBuilders;
    }

    /**
     * A null body or over-long tags is rejected with 400 before anything changes. Owner name,
     * create time and update time are always set on the server side, so any client-supplied values
     * are overwritten. On a new app the update time equals the create time.
     */
    @Logined
    @POST
    @WebAppEditableCheck(PortalAppType.APPBUILDER)
    public MethodResult createBuilderApp(@Context HttpServletRequest request,
                                         IportalBuilderApp iportalBuilderApp) {
        MethodResult result = new MethodResult();

        if (iportalBuilderApp == null) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    resourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL, "builderApp"));
        }
        if (UrlTool.isTagLengthOverrun(iportalBuilderApp.tags)) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    resourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_TAG_LENGTH_IS_OVERRUN, "builderApp"));
        }
        User user = getCurrentUser();
        iportalBuilderApp.setUserName(user.name);
        iportalBuilderApp.setCreateTime(System.currentTimeMillis());
        iportalBuilderApp.setUpdateTime(iportalBuilderApp.getCreateTime());
        //添加公开权限
        iportalBuilderApp.authorizeSetting = IportalPermissionUtils.addAppPublicPermissionIfConfig(iportalBuilderApp.authorizeSetting, PortalAppType.APPBUILDER);
        // The owner's default permission is added after the optional public one, so both reach the
        // setting that is passed to insertBuilder.
        iportalBuilderApp.authorizeSetting = IportalPermissionUtils.addDefaultPermission(iportalBuilderApp.authorizeSetting, user.name);
        boolean success = iportalBuilderComponent.insertBuilder(iportalBuilderApp);
        // The new id is read back from the app object after insertBuilder. On failure no id is set
        // and nothing is logged, but succeed is still reported as false.
        if (success) {
            result.setNewResourceID(iportalBuilderApp.getId().toString());
            logger.info(operationResourceManager.getMessage(IPortalResource.IPORTAL_BUILDERAPPS_RESOURCE_POST, iportalBuilderApp.getId().toString()) + UrlTool.getOpeLogPostfix(request));
        }
        result.setSucceed(success);
        return result;
    }

    /**
     * The ids come from the request and are passed together with the user, so the component
     * decides what may be deleted. With no user, nothing is deleted and setSucceed is never
     * called, so the result keeps its default state.
     */
    @Logined
    @DELETE
    public MethodResult deleteBuilderApps(@Context HttpServletRequest request) {
        MethodResult result = new MethodResult();
        boolean success = false;
        User user = getCurrentUser();
        List ids = UrlTool.buildIdsList(request);
        if (user != null) {
            success = iportalBuilderComponent.deleteBuilder(ids, user);
            result.setSucceed(success);
        }

        if (success) {
            // The ids are joined with commas for the log entry; for example, ids 3 and 8 give
            // "3,8".
            logger.info(operationResourceManager.getMessage(IPortalResource.IPORTAL_BUILDERAPPS_RESOURCE_DELETE, StringUtils.join(ids, ",")) + UrlTool.getOpeLogPostfix(request));
        }
        return result;
    }

    /**
     * The setting and its entities list must both be present, or the call fails with 400; the ids
     * are passed on unchecked. BUILDER_APP tells the shared resource component which kind of
     * resource those ids name.
     */
    @Logined
    @PUT
    @Path("/sharesetting")
    public MethodResult updateBuilderAppSharesettings(@Context HttpServletRequest request,
                                                      IportalAuthorizeSetting iportalAuthorizeSetting) {
        MethodResult result = new MethodResult();
        if (iportalAuthorizeSetting == null) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    resourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL, "IportalAuthorizeSetting"));
        }
        if (iportalAuthorizeSetting.entities == null) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    resourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL, "IportalAuthorizeSetting.entities"));
        }

        User user = this.getCurrentUser();
        boolean success = resourceComponent.updateShareSettings(ResourceEntity.ResourceType.BUILDER_APP, iportalAuthorizeSetting.ids, iportalAuthorizeSetting.entities, user);
        if (success) {
            logger.info(operationResourceManager.getMessage(IPortalResource.IPORTAL_BUILDERAPPS_RESOURCE_SHARESETTING_PUT, StringUtils.join(iportalAuthorizeSetting.ids, ",")) + UrlTool.getOpeLogPostfix(request));
        }
        result.setSucceed(success);
        return result;
    }

    /**
     * The field is created eagerly, then replaced when Spring injects it. The locator therefore
     * returns the injected instance inside the container and the locally built one otherwise.
     */
    @Autowired
    private IportalBuilderAppResource iportalBuilderAppResource = new IportalBuilderAppResource();

    /**
     * Sub-resource locator: every path below /{id} is dispatched to this one shared instance,
     * whatever the id.
     */
    @Path("/{id}")
    public IportalBuilderAppResource getIportalBuilderResource() {
        return iportalBuilderAppResource;
    }

}
