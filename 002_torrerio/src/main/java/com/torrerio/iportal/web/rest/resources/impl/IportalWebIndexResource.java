/*
 * Root JAX-RS resource of the web API, mapped at / as a singleton. It handles login and an index
 * of child links itself. Every other path prefix is handed to a resource object held in a field,
 * some only after a license check that can end in 403. Spring autowiring replaces those fields
 * when this class is built as a bean, and the inline instances stay otherwise. register adds this
 * instance to a Jersey ResourceConfig.
 */
package com.torrerio.iportal.web.rest.resources.impl;

import com.torrerio.iportal.web.rest.CSRFCheck;
import com.torrerio.iportal.web.rest.resources.IPortalResource;
import com.torrerio.iportal.web.rest.resources.InsightsResource;
import com.torrerio.iportal.web.utils.ActionOnCondition;
import com.torrerio.iportal.web.utils.IportalLicenseChecker;
import com.torrerio.iportal.web.utils.OperatedResourceUtil;
import com.torrerio.server.config.PortalAppType;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.commontypes.ChildResourceInfo;
import com.torrerio.services.rest.util.JaxrsSingletonResourceRegisterUtil;
import com.torrerio.services.security.LoginPostParameter;
import com.torrerio.services.security.LoginResult;
import com.torrerio.services.security.SecurityResourceUtils;
import com.torrerio.services.util.TypedResourceManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Singleton;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.GET;
import javax.ws.rs.HEAD;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

import org.apache.commons.lang3.StringUtils;
import org.glassfish.jersey.server.ResourceConfig;
import org.restlet.data.Status;
import org.springframework.beans.factory.annotation.Autowired;

@Path("/")
@Singleton
public class IportalWebIndexResource extends IportalJaxrsResourceBase {
    /**
     * License errors for insights workspaces come from the insights bundle; every other error
     * message here comes from the portal bundle.
     */
    private static final TypedResourceManager<IPortalResource> iportalResourceManager = new TypedResourceManager<>(IPortalResource.class);
    private static final TypedResourceManager<InsightsResource> insightsResourceManager = new TypedResourceManager<>(InsightsResource.class);

    @Autowired
    private IportalSettingResource iportalSettingResource = new IportalSettingResource();

    @Autowired
    private IportalUsersResource iportalUserResource = new IportalUsersResource();

    @Autowired
    private IportalMapsResource iportalMapsResource = new IportalMapsResource();

    @Autowired
    private IportalServicesResource iportalServicesResource = new IportalServicesResource();

    @Autowired
    private IportalAppsResource iportalAppsResource = new IportalAppsResource();

    @Autowired
    private IportalDatasResource iportalDatasResource = new IportalDatasResource();

    @Autowired
    private ContentRootResource contentRootResource = new ContentRootResource();

    @Autowired
    private IportalTagResource iportalTagResource = new IportalTagResource();

    @Autowired
    private HomeConfigResource homeConfigResource = new HomeConfigResource();

    @Autowired
    private MessagesResource messagesResource = new MessagesResource();

    @Autowired
    private IportalGroupsResource iportalGroupsResource = new IportalGroupsResource();

    @Autowired
    private UploadFileResource uploadFileResource = new UploadFileResource();

    @Autowired
    private IportalScenesResource iportalScenesResource = new IportalScenesResource();

    @Autowired
    private IportalDirectoriesResource iportalDirectoriesResource = new IportalDirectoriesResource();

    @Autowired
    private IportalMenusResource iportalMenusResource = new IportalMenusResource();

    @Autowired
    private IportalBuilderAppsResource iportalBuilderAppsResource = new IportalBuilderAppsResource();

    @Autowired
    private IportalInsightsWorkspacesResource iportalInsightsWorkspacesResource = new IportalInsightsWorkspacesResource();

    @Autowired
    private IportalMapDashboardsResource iportalMapDashboardsResource = new IportalMapDashboardsResource();

    @Autowired
    private IportalGPAModelsResource iportalGPAModelsResource = new IportalGPAModelsResource();

    @Autowired
    private IportalDesign3DsResource iportalDesign3DsResource = new IportalDesign3DsResource();

    @Autowired
    private IportalNotebooksResource iportalNotebooksResource = new IportalNotebooksResource();

    @Autowired
    private IportalPermissionsResource iportalPermissionsResource = new IportalPermissionsResource();

    @Autowired
    private IportalApplyInfosResource iportalApplyInfosResource = new IportalApplyInfosResource();

    @Autowired
    private ConfigResource configResource = new ConfigResource();

    @Autowired
    private AdministrativeDivisionsResource administrativeDivisionsResource = new AdministrativeDivisionsResource();

    @Autowired
    private UIConfigResource uiConfigResource = new UIConfigResource();

    @Autowired
    private IportalNewsResource iportalNewsResource = new IportalNewsResource();

    @Autowired
    private IportalFeedbackResource iportalFeedbackResource = new IportalFeedbackResource();

    @Autowired
    private WebPrintingResource webPrintingResource = new WebPrintingResource();

    @Autowired
    private IportalTunnelResource iportalTunnelResource = new IportalTunnelResource();

    @Autowired
    private ResourceCustomFieldsResource resourceCustomFieldsResource = new ResourceCustomFieldsResource();

    @Autowired
    private ResourceCustomFieldValuesResource resourceCustomFieldValuesResource = new ResourceCustomFieldValuesResource();

    @Autowired
    private IportalImageXResource iportalImageXResource = new IportalImageXResource();

    @Autowired
    private ImageProcessingProxyResource imageProcessingProxyResource = new ImageProcessingProxyResource();

    @Autowired
    private IportalResourcesResource iportalResourcesResource = new IportalResourcesResource();


    /**
     * Form login guarded by the CSRF check annotation. The parameter is checked before any
     * security call, so bad input gets a 400 without reaching the security manager.
     */
    @CSRFCheck
    @POST
    @Path("/login")
    public LoginResult doLogin(@Context HttpServletRequest request,
                               @Context HttpServletResponse response,
                               LoginPostParameter loginParam) {
        // A missing body yields a null parameter, which is reported with the name loginParam.
        if (loginParam == null) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, iportalResourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL, "loginParam"));
        }
        // isEmpty is true only for null and "", so a whitespace password such as " " passes this
        // check and goes on to the login call.
        if (StringUtils.isEmpty(loginParam.username) || StringUtils.isEmpty(loginParam.password)) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, iportalResourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL_OR_ZEROLENGTH, "username or password"));
        }
        // The inherited manager performs the actual login, and the client gets whatever
        // SecurityResourceUtils builds.
        return SecurityResourceUtils.doLogin(request, response, this.manager, loginParam, true);
    }

    /**
     * HEAD on /login answers 200 without running any login logic; under HTTP a HEAD response
     * carries no body, so the entity text is not sent.
     */
    @HEAD
    @Path("/login")
    public Response doLogin(){
        return Response.status(Response.Status.OK).entity("WTF").build();
    }



    /**
     * GET on the root lists child resources, each with a name and a full path under this
     * resource's URL.
     */
    @GET
    public Object iportalIndex(@Context HttpServletRequest request) {
        String rootUrl = this.getResourceURL(request);
        return getWebChildResourceInfo(rootUrl);
    }

    /**
     * This method is public and static, so the list can be built from a root URL without an
     * instance. It holds fourteen fixed entries in this order, a subset of the routed paths:
     * iportalsetting, news and tunnel, for example, are routed but not listed.
     */
    public static List<ChildResourceInfo> getWebChildResourceInfo(String rootUrl) {
        List<ChildResourceInfo> list = new ArrayList<>();
        list.add(createChildResourceInfo(rootUrl, "login"));
        list.add(createChildResourceInfo(rootUrl, "users"));
        list.add(createChildResourceInfo(rootUrl, "tags"));
        list.add(createChildResourceInfo(rootUrl, "maps"));
        list.add(createChildResourceInfo(rootUrl, "services"));
        list.add(createChildResourceInfo(rootUrl, "apps"));
        list.add(createChildResourceInfo(rootUrl, "datas"));
        list.add(createChildResourceInfo(rootUrl, "mycontent"));
        list.add(createChildResourceInfo(rootUrl, "groups"));
        list.add(createChildResourceInfo(rootUrl, "directories"));
        list.add(createChildResourceInfo(rootUrl, "scenes"));
        list.add(createChildResourceInfo(rootUrl, "menus"));
        list.add(createChildResourceInfo(rootUrl, "builderapps"));
        list.add(createChildResourceInfo(rootUrl, "config"));
        return list;
    }

    private static ChildResourceInfo createChildResourceInfo(String rootUrl, String name) {
        ChildResourceInfo childResourceInfo = new ChildResourceInfo();
        childResourceInfo.name = name;
        // The name is appended with no separator, so rootUrl must end in a slash. "/iportal/web/"
        // and "maps" give "/iportal/web/maps", while "/iportal/web" would give "/iportal/webmaps".
        childResourceInfo.path = rootUrl + name;
        return childResourceInfo;
    }

    @Path("/iportalsetting")
    public IportalSettingResource getIportalSettingResource() {
        return iportalSettingResource;
    }

    @Path("/users")
    public IportalUsersResource getIportalUsersResource() {
        return iportalUserResource;
    }

    /**
     * Like the other checked locators, this license test runs on every request routed under /maps,
     * before any maps method is chosen.
     */
    @Path("/maps")
    public IportalMapsResource getIportalMapsResource(@Context HttpServletRequest request) {
        // The flag stays false unless a basic license is active and the request carries a Referer
        // recognized as coming from MapStudio.
        AtomicBoolean ab = new AtomicBoolean(false);
        ActionOnCondition.of(IportalLicenseChecker.isActivatedWithBasicLicense()).ifTrue(() -> {
            Optional.ofNullable(request.getHeader("Referer")).ifPresent(s -> {
                ab.set(PortalAppType.MAPSTUDIO.equals(OperatedResourceUtil.recognizePortalAppType(s)));
            });
        });
        // The flag goes to doThrow with a 403 license error, the same call the gpamodels and
        // notebooks locators make with the basic-license flag.
        ActionOnCondition.of(ab.get()).doThrow(() -> new HttpException(Status.CLIENT_ERROR_FORBIDDEN, iportalResourceManager.getMessage(IPortalResource.LICENSE_CHECK_FAILED)));
        return iportalMapsResource;
    }

    @Path("/services")
    public IportalServicesResource getIportalServicesResource() {
        return iportalServicesResource;
    }

    @Path("/apps")
    public IportalAppsResource getIportalAppsResource() {
        return iportalAppsResource;
    }

    @Path("/datas")
    public IportalDatasResource getIportalDatasResource() {
        return iportalDatasResource;
    }

    @Path("/mycontent")
    public ContentRootResource getContentRootResource() {
        return contentRootResource;
    }

    @Path("/tags")
    public IportalTagResource getIportalTagResource() {
        return iportalTagResource;
    }

    @Path("/homeconfig")
    public HomeConfigResource getHomeConfigResource() {
        return homeConfigResource;
    }

    @Path("/messages")
    public MessagesResource getMessages() {
        return messagesResource;
    }

    @Path("/groups")
    public IportalGroupsResource getIportalGroupsResource() {
        return iportalGroupsResource;
    }

    @Path("/uploadfile")
    public UploadFileResource getUploadFileResource() {
        return uploadFileResource;
    }

    @Path("/scenes")
    public IportalScenesResource getIportalScenesResource() {
        return iportalScenesResource;
    }

    @Path("/directories")
    public IportalDirectoriesResource getIportalDirectoriesResource() {
        return iportalDirectoriesResource;
    }

    @Path("/menus")
    public IportalMenusResource getIportalMenusResource() {
        return iportalMenusResource;
    }

    @Path("/builderapps")
    public IportalBuilderAppsResource getIportalBuilderApps() {
        return iportalBuilderAppsResource;
    }

    @Path("/insightsworkspaces")
    public IportalInsightsWorkspacesResource getInsightsWorkspaces() {
        // Unlike the maps check, this one calls orElseThrow on whether a data insights license
        // exists, and its 403 message comes from the insights bundle.
        ActionOnCondition.of(IportalLicenseChecker.hasDataInsightsLicense()).orElseThrow(() -> new HttpException(Status.CLIENT_ERROR_FORBIDDEN, insightsResourceManager.getMessage(InsightsResource.LICENSE_CHECK_FAILED)));
        return iportalInsightsWorkspacesResource;
    }

    @Path("/mapdashboards")
    public IportalMapDashboardsResource getMapDashboard() {
        return iportalMapDashboardsResource;
    }

    @Path("/gpamodels")
    public IportalGPAModelsResource getGPAModel() {
        // Here doThrow gets the basic-license flag itself, with a 403 license error.
        ActionOnCondition.of(IportalLicenseChecker.isActivatedWithBasicLicense()).doThrow(() -> new HttpException(Status.CLIENT_ERROR_FORBIDDEN, iportalResourceManager.getMessage(IPortalResource.LICENSE_CHECK_FAILED)));
        return iportalGPAModelsResource;
    }

    @Path("/notebooks")
    public IportalNotebooksResource getNotebooksResource() {
        // Notebooks share the gpamodels rule and the same message key.
        ActionOnCondition.of(IportalLicenseChecker.isActivatedWithBasicLicense()).doThrow(() -> new HttpException(Status.CLIENT_ERROR_FORBIDDEN, iportalResourceManager.getMessage(IPortalResource.LICENSE_CHECK_FAILED)));
        return iportalNotebooksResource;
    }

    @Path("/permissions")
    public IportalPermissionsResource getResourcePermission(){
        return iportalPermissionsResource;
    }

    @Path("/applyinfos")
    public IportalApplyInfosResource getApplyInfos() {
        return iportalApplyInfosResource;
    }

    @Path("/config")
    public ConfigResource getConfig() {
        return configResource;
    }

    @Path("/administrativedivisions")
    public AdministrativeDivisionsResource getAdministrativeDivisionsResource() {
        return administrativeDivisionsResource;
    }

    @Path("/uiconfig")
    public UIConfigResource getUIConfigResource() {
        return uiConfigResource;
    }

    @Path("/news")
    public IportalNewsResource getIportalNewsResource() {
        return iportalNewsResource;
    }

    @Path("/feedback")
    public IportalFeedbackResource getIportalFeedbackResource() {
        return iportalFeedbackResource;
    }

    @Path("/webprinting")
    public WebPrintingResource getWebPrintingResource() {
        return webPrintingResource;
    }

    /**
     * The resource handed out here answers /tunnel/v1/publickey and /tunnel/v1/tunnels.
     */
    @Path("/tunnel")
    public IportalTunnelResource getIportalTunnelResource() {
        return iportalTunnelResource;
    }

    /**
     * Two locators share the /resource prefix: types goes to the custom field resource and items
     * to the field values resource, and /resources below is a separate path.
     */
    @Path("/resource/types")
    public ResourceCustomFieldsResource getResourceCustomFieldsResource() {
        return resourceCustomFieldsResource;
    }

    @Path("/resource/items")
    public ResourceCustomFieldValuesResource getResourceCustomFieldValuesResource() {
        return resourceCustomFieldValuesResource;
    }

    /**
     * JAX-RS treats a path with or without a leading slash the same way, so this still maps to
     * /imageprocessing.
     */
    @Path("imageprocessing")
    public IportalImageXResource getIportalImageXResource(){
        return iportalImageXResource;
    }

    @Path("/3d_designs")
    public IportalDesign3DsResource getDesign3D() {
        // This calls orElseThrow on whether a 3D designer license exists, with its own 403 message
        // key.
        ActionOnCondition.of(IportalLicenseChecker.hasDesigner3DLicense()).orElseThrow(() -> new HttpException(Status.CLIENT_ERROR_FORBIDDEN
                , iportalResourceManager.getMessage(IPortalResource.IPORTAL_DESIGN_3D_LICENSE_CHECK_FAILED)));
        return iportalDesign3DsResource;
    }
    /**
     * Path literals match case-sensitively, so /imageProcessingProxy is a different route from
     * /imageprocessing.
     */
    @Path("imageProcessingProxy")
    public ImageProcessingProxyResource getImageProcessingProxyResource(){
        return imageProcessingProxyResource;
    }

    @Path("/resources")
    public IportalResourcesResource getIportalResourcesResource() {
        return iportalResourcesResource;
    }

    /**
     * Hands the config, this class and this instance to the singleton register helper, then
     * returns the same config object so calls can be chained.
     */
    public ResourceConfig register(ResourceConfig config) {
        JaxrsSingletonResourceRegisterUtil.register(config, IportalWebIndexResource.class, this);
        return config;
    }

}
