/*
 * Serves the app collection over REST: it lists apps, checks whether an address is registered,
 * creates apps, and deletes apps in batches. It also updates share settings and check status in
 * batches, and hands per-app and check-info paths to sub-resources. Every handler builds its input
 * from the request, calls an injected component, and returns a MethodResult or Page. Writes that
 * succeed are written to the operation log, with the request postfix added. The sub-resource
 * objects are fields of this class, so one instance serves every request routed to them, and
 * getCheckInfos marks the object type on the request before handing over its shared instance.
 */
package com.torrerio.iportal.web.rest.resources.impl;

import com.torrerio.iportal.web.commontypes.AppCheckStatusSetting;
import com.torrerio.iportal.web.commontypes.AppSearchParameter;
import com.torrerio.iportal.web.commontypes.CheckInfoSearchParameter;
import com.torrerio.iportal.web.commontypes.IportalApp;
import com.torrerio.iportal.web.commontypes.IportalAuthorizeEntity;
import com.torrerio.iportal.web.commontypes.IportalAuthorizeSetting;
import com.torrerio.iportal.web.commontypes.ResourceCheckStatusSetting;
import com.torrerio.iportal.web.commontypes.ResourceEntity;
import com.torrerio.iportal.web.components.CheckInfoComponent;
import com.torrerio.iportal.web.components.DepartmentComponent;
import com.torrerio.iportal.web.components.IportalAppComponent;
import com.torrerio.iportal.web.components.IportalResourceComponent;
import com.torrerio.iportal.web.rest.JaxrsResource;
import com.torrerio.iportal.web.rest.Logined;
import com.torrerio.iportal.web.rest.resources.IPortalResource;
import com.torrerio.iportal.web.utils.ActionOnCondition;
import com.torrerio.iportal.web.utils.IportalPermissionUtils;
import com.torrerio.iportal.web.utils.IportalResourceUtil;
import com.torrerio.iportal.web.utils.PlaceholderUtils;
import com.torrerio.iportal.web.utils.UrlTool;
import com.torrerio.services.components.commontypes.Page;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.MethodResult;
import com.torrerio.services.security.User;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.OperationResourceManager;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.core.Context;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.restlet.data.Status;
import org.slf4j.cal10n.LocLogger;
import org.springframework.beans.factory.annotation.Autowired;

@JaxrsResource
public class IportalAppsResource extends IportalJaxrsResourceBase {
    /**
     * Formats the client-facing error messages thrown as HttpException, keyed by IPortalResource
     * constants.
     */
    private final static com.torrerio.services.util.ResourceManager resourceManager = new ResourceManager(
        IPortalResource.class);

    /**
     * Formats operation-log lines; operationLogger writes them only after a component reports
     * success.
     */
    private final static OperationResourceManager operationResourceManager = new OperationResourceManager(
        "com.torrerio.iportal.web.rest.resources.IPortalResource");

    private static LocLogger operationLogger = LogUtil.getOperationLocLogger(IportalAppsResource.class,
        operationResourceManager);

    /**
     * Query parameter read by verifyAppRegistered; the same string fills the error message when it
     * is blank.
     */
    private static final String addressParam = "address";

    @Autowired
    IportalAppComponent iportalAppComponent;

    @Autowired
    IportalResourceComponent resourceComponent;

    @Autowired
    private IportalAppResource iportalAppResource = new IportalAppResource();

    @Autowired
    DepartmentComponent departmentComponent;

    @Autowired
    CheckInfoComponent checkInfoComponent;

    @Autowired
    private ResourceCheckInfosResource resourceCheckInfosResource = new ResourceCheckInfosResource();

    @Autowired
    private ResourceCheckStatusResource resourceCheckStatusResource = new ResourceCheckStatusResource();

    public IportalAppsResource() {
    }

    /**
     * Package-private constructor for wiring components directly; departmentComponent stays null
     * and the two check resources keep their inline instances.
     */
    IportalAppsResource(IportalAppComponent iportalAppComponent, IportalResourceComponent resourceComponent,
        CheckInfoComponent checkInfoComponent, IportalAppResource iportalAppResource) {
        this.iportalAppComponent = iportalAppComponent;
        this.resourceComponent = resourceComponent;
        this.checkInfoComponent = checkInfoComponent;
        this.iportalAppResource = iportalAppResource;
    }

    /**
     * Lists apps visible to the caller: the search parameter carries the current user into the
     * component, placeholders in the results are replaced, and the parameter is echoed back in the
     * page. Each app's thumbnail is then resolved against the directory-services root, and private
     * fields are stripped where the user lacks rights.
     */
    @GET
    public Page<IportalApp> getApps(@Context HttpServletRequest request) {
        AppSearchParameter para = UrlTool.buildAppSearchParameter(request);
        User currentUser = this.getCurrentUser();
        para.currentUser = currentUser;
        Page<IportalApp> apps = iportalAppComponent.getApps(para);
        PlaceholderUtils placeholderUtils = new PlaceholderUtils();
        placeholderUtils.replaceIportalAppsPlaceholder(apps.content, request);
        // para.currentUser 字段不做输出
        para.currentUser = null;
        apps.setSearchParameter(para);

        // A null or empty page skips the root-URL lookup and the per-app loop entirely.
        if (CollectionUtils.isNotEmpty(apps.content)) {
            String rootPath = placeholderUtils.getDirectoryServicesRootURL(request);
            for (IportalApp iportalApp : apps.content) {
                iportalApp.thumbnail = IportalResourceUtil.resolveThumbnail(ResourceEntity.ResourceType.APP, iportalApp.thumbnail, rootPath);
                boolean hasAppReadPermission = iportalAppComponent.hasAppPermission(iportalApp.id, currentUser,
                    IportalAuthorizeEntity.PermissionType.READ);
                boolean hasAppManagePermission = iportalAppComponent.isPermitManageByUser(iportalApp.id, currentUser);
                // The app stays in the list either way; only address, contactInfo and
                // authorizeSetting are removed. A user with READ but no manage right keeps them,
                // and a user with neither gets nulls.
                if (!hasAppReadPermission && !hasAppManagePermission) {
                    iportalApp.address = null;
                    iportalApp.contactInfo = null;
                    iportalApp.authorizeSetting = null;
                }
            }
        }

        return apps;
    }

    @Logined
    @GET
    @Path("/registered")
    public MethodResult verifyAppRegistered(@Context HttpServletRequest request) {
        Map<String, String> map = UrlTool.buildUrlParameter(request);
        String address = map.get(addressParam);
        if (StringUtils.isBlank(address)) {
            throw new HttpException(
                Status.CLIENT_ERROR_BAD_REQUEST,
                resourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL_OR_ZEROLENGTH, new Object[] {addressParam}));
        }
        String userName = getCurrentUserName();
        boolean isRegistered = iportalAppComponent.isRegistered(address, userName);
        MethodResult result = new MethodResult();
        result.setSucceed(isRegistered);
        return result;
    }

    @Logined
    @POST
    public MethodResult createApp(@Context HttpServletRequest request, IportalApp iportalApp) {
        MethodResult result = new MethodResult();
        if (null == iportalApp) {
            throw new HttpException(
                Status.CLIENT_ERROR_BAD_REQUEST,
                resourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL, new Object[] {"iportalApp"}));
        }

        if (StringUtils.isBlank(iportalApp.appName)) {
            throw new HttpException(
                Status.CLIENT_ERROR_BAD_REQUEST,
                resourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL_OR_ZEROLENGTH,
                    new Object[] {"iportalApp.appName"}));
        }

        ActionOnCondition.of(UrlTool.isUrl(iportalApp.address)).orElseThrow(
            () -> new HttpException(
                Status.CLIENT_ERROR_BAD_REQUEST,
                resourceManager.getMessage(IPortalResource.IPORTAL_APP_RESOURCE_INVALID_ADDRESS, new Object[0])));

        // 检查资源名称是否超出字符长度
        IportalResourceUtil.checkResourceNameLength(iportalApp.appName);

        if (UrlTool.isTagLengthOverrun(iportalApp.tags)) {
            throw new HttpException(
                Status.CLIENT_ERROR_BAD_REQUEST,
                resourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_TAG_LENGTH_IS_OVERRUN, new Object[] {"app"}));
        }

        User currentUser = getCurrentUser();

        iportalApp.userName = currentUser.name;
        // Two separate clock reads, so updateTime can be a millisecond later than createTime.
        iportalApp.createTime = System.currentTimeMillis();
        iportalApp.updateTime = System.currentTimeMillis();
        iportalApp.authorizeSetting = IportalPermissionUtils.addDefaultPermission(iportalApp.authorizeSetting,
            currentUser.name);
        // Detail images are held back from addApp and stored only after the insert, because their
        // storage and the thumbnail path below need the new app id.
        String[] detailImages = iportalApp.detailImages;
        iportalApp.detailImages = null;
        if (iportalApp.tags != null) {
            // The request may not carry this system tag; it is removed before the app is stored.
            iportalApp.tags.remove("SYSTEM_TAG_PICKED");
        }
        boolean isOk = iportalAppComponent.addApp(iportalApp);

        result.setSucceed(isOk);
        if (isOk) {
            // The id is read back from iportalApp after addApp, so addApp must fill it in. The new
            // location is getResourceURL(request) followed by that id, for example "12" appended
            // for id 12.
            result.setNewResourceID(iportalApp.id.toString());
            result.setNewResourceLocation(getResourceURL(request) + result.getNewResourceID());
            Integer appId = iportalApp.id;
            Map<String, Object> customResult = new HashMap<>();
            // Returns the check status that iportalApp holds after addApp, so the client learns
            // the initial review state.
            customResult.put("checkStatus", iportalApp.checkStatus);
            result.setCustomResult(customResult);
            iportalAppComponent.updateAppDetailImages(appId, detailImages);
            String thumbnail = null;
            if (ArrayUtils.isNotEmpty(detailImages)) {
                // Thumbnail source is the first detail image of this app: for id 7 the path ends
                // in resources/detailImages/app/7/app7_0.png, and makeThumbnail is given 108 and
                // 110.
                String path = Tool.getApplicationPath("resources/detailImages/app/" + appId + "/app" + appId + "_0.png");
                thumbnail = iportalAppResource.makeThumbnail(path, 108d, 110d);
            }
            // A null or blank thumbnail leaves the stored thumbnail untouched.
            if (StringUtils.isNotBlank(thumbnail)) {
                resourceComponent.updateThumbnail(ResourceEntity.ResourceType.APP, appId, thumbnail);
            }
            operationLogger.info(operationResourceManager.getMessage(IPortalResource.IPORTAL_APPS_RESOURCE_POST,
                iportalApp.id.toString()) + UrlTool.getOpeLogPostfix(request));
        }
        return result;
    }

    @Logined
    @DELETE
    public MethodResult deleteApps(@Context HttpServletRequest request) {
        List<Integer> ids = UrlTool.buildIdsList(request);
        MethodResult result = new MethodResult();
        User currentUser = this.getCurrentUser();
        boolean isOk = iportalAppComponent.deleteApps(ids, currentUser);
        if (isOk) {
            operationLogger.info(operationResourceManager.getMessage(IPortalResource.IPORTAL_APPS_RESOURCE_DELETE,
                StringUtils.join(ids, ",")) + UrlTool.getOpeLogPostfix(request));
        }
        result.setSucceed(isOk);
        return result;
    }

    /**
     * Sub-resource locator with no HTTP method: JAX-RS passes the rest of the path to the returned
     * object, which is the same instance for every appId.
     */
    @Path("/{appId}")
    public IportalAppResource getIportalAppResource() {
        return iportalAppResource;
    }

    @Logined
    @PUT
    @Path("/sharesetting")
    public MethodResult updateAppsSharesettings(@Context HttpServletRequest request,
        IportalAuthorizeSetting authorizeSetting) {
        MethodResult result = new MethodResult();
        // Runs before authorizeSetting.ids and entities are read below.
        IportalResourceUtil.batchUpdateCheckParameter(authorizeSetting);
        boolean isOk = resourceComponent.updateShareSettings(ResourceEntity.ResourceType.APP, authorizeSetting.ids,
            authorizeSetting.entities, getCurrentUser());
        if (isOk) {
            operationLogger.info(operationResourceManager.getMessage(
                IPortalResource.IPORTAL_APPS_RESOURCE_SHARESETTING_PUT, StringUtils.join(authorizeSetting.ids, ","))
                + UrlTool.getOpeLogPostfix(request));
        }
        result.setSucceed(isOk);
        return result;
    }

    @Logined
    @PUT
    @Path("/checkstatus")
    public MethodResult batchUpdateCheckStatus(@Context HttpServletRequest request,
                                               AppCheckStatusSetting checkStatusSetting) {
        // A missing body becomes an empty setting, so a ResourceCheckStatusSetting of type APP is
        // always built and delegated.
        AppCheckStatusSetting setting = Optional.ofNullable(checkStatusSetting).orElse(new AppCheckStatusSetting());
        return resourceCheckStatusResource.batchUpdateCheckStatus(request,
                new ResourceCheckStatusSetting(ResourceEntity.ResourceType.APP, setting.appIds, setting.checkInfo));
    }

    @Path("/checkinfos")
    public ResourceCheckInfosResource getCheckInfos(@Context HttpServletRequest request) {
        // The APP type is stored on this request rather than on the shared resource instance,
        // which serves every request to this path.
        request.setAttribute("objectType", CheckInfoSearchParameter.CheckObjectType.APP);
        return resourceCheckInfosResource;
    }

}
