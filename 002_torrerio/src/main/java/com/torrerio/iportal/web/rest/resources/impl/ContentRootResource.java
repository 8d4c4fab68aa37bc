/*
 * Serves as the root of the current user's personal content. A plain GET returns a listing of
 * child names and URLs, and the other methods are JAX-RS sub-resource locators that hand each path
 * segment to a held resource object. The insights workspaces and GPA model routes check a license
 * before handing off and raise a 403 HttpException on failure. Every locator returns the same
 * instance held in a field, so that instance serves every request routed through this object.
 */
package com.torrerio.iportal.web.rest.resources.impl;

import com.torrerio.iportal.web.rest.JaxrsResource;
import com.torrerio.iportal.web.rest.resources.IPortalResource;
import com.torrerio.iportal.web.rest.resources.InsightsResource;
import com.torrerio.iportal.web.utils.ActionOnCondition;
import com.torrerio.iportal.web.utils.IportalLicenseChecker;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.commontypes.ChildResourceInfo;
import com.torrerio.services.util.TypedResourceManager;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.core.Context;

import org.restlet.data.Status;
import org.springframework.beans.factory.annotation.Autowired;

@JaxrsResource
public class ContentRootResource extends IportalJaxrsResourceBase {

    /**
     * Supplies the localized LICENSE_CHECK_FAILED message for the insights route. The GPA route
     * uses the inherited resource manager instead.
     */
    private static final TypedResourceManager<InsightsResource> insightsResourceManager = new TypedResourceManager<>(InsightsResource.class);

    /**
     * The inline instance is the value used when this class is built outside Spring. When Spring
     * autowires the field, the injected bean replaces it. Every field below follows the same
     * pattern.
     */
    @Autowired
    private ServicesContentResource servicesContentResource = new ServicesContentResource();

    @Autowired
    private MapsContentResource mapsContentResource = new MapsContentResource();

    @Autowired
    private DatasContentResource datasContentResource = new DatasContentResource();

    @Autowired
    private MyAccountResource myAccountResource = new MyAccountResource();

    @Autowired
    private AppsContentResource appsContentResource = new AppsContentResource();

    @Autowired
    private GroupsContentResource groupsContentResource = new GroupsContentResource();

    @Autowired
    private MessageContentResource messageContentResource = new MessageContentResource();

    @Autowired
    private SceneContentResource sceneContentResource = new SceneContentResource();

    @Autowired
    private KeyResource keyResource = new KeyResource();

    @Autowired
    private KeyStatisticsResource keyStatisticsResource = new KeyStatisticsResource();

    @Autowired
    private MyDepartmentsResource myDepartmentsResource = new MyDepartmentsResource();

    @Autowired
    private MyDirectoriesResource myDirectoriesResource = new MyDirectoriesResource();

    @Autowired
    private MyContentTabsResource myContentTabsResource = new MyContentTabsResource();

    @Autowired
    private InsightsWorkspacesContentResource insightsWorkspacesContentResource = new InsightsWorkspacesContentResource();

    @Autowired
    private MapDashboardContentResource mapDashboardContentResource = new MapDashboardContentResource();

    @Autowired
    private GPAModelContentResource gpaModelContentResource = new GPAModelContentResource();

    @Autowired
    private MyThemeResource myThemeResource = new MyThemeResource();

    @Autowired
    private ShareResource shareResource = new ShareResource();

    @Autowired
    private CredentialsResource credentialsResource = new CredentialsResource();

    @Autowired
    private RecentResources recentResources = new RecentResources();

    @Autowired
    private DataPrepareResource dataPrepareResource = new DataPrepareResource();

    @Autowired
    private FavoriteResources favoriteResources = new FavoriteResources();

    public ContentRootResource() {
    }

    @Path("/services")
    public ServicesContentResource getServicesResource() {
        return servicesContentResource;
    }

    /**
     * 获取当前用户个人内容的子资源列表
     */
    @GET
    public Object getResourceContent(@Context HttpServletRequest request) {
        // Lists ten child routes only. Other locators such as apps, statistics, departments or
        // favorites remain routable but are not advertised here.
        List<ChildResourceInfo> resourceInfos = new ArrayList<ChildResourceInfo>();
        String resourceURL = getResourceURL(request);

        resourceInfos.add(buildChildResourceInfo(resourceURL, "maps"));
        resourceInfos.add(buildChildResourceInfo(resourceURL, "services"));
        resourceInfos.add(buildChildResourceInfo(resourceURL, "datas"));
        resourceInfos.add(buildChildResourceInfo(resourceURL, "account"));
        resourceInfos.add(buildChildResourceInfo(resourceURL, "groups"));
        resourceInfos.add(buildChildResourceInfo(resourceURL, "message"));
        resourceInfos.add(buildChildResourceInfo(resourceURL, "scenes"));
        resourceInfos.add(buildChildResourceInfo(resourceURL, "keys"));
        resourceInfos.add(buildChildResourceInfo(resourceURL, "tabs"));
        resourceInfos.add(buildChildResourceInfo(resourceURL, "insightsworkspaces"));

        return resourceInfos;
    }

    /**
     * Plain concatenation, so resourceURL must already end with a separator. Example: "base/" and
     * "maps" give "base/maps".
     */
    private static ChildResourceInfo buildChildResourceInfo(String resourceURL, String path) {
        ChildResourceInfo resourceInfo = new ChildResourceInfo();
        resourceInfo.name = path;
        resourceInfo.path = resourceURL + path;
        return resourceInfo;
    }

    @Path("/maps")
    public MapsContentResource getMapInfos() {
        return mapsContentResource;
    }

    @Path("/datas")
    public DatasContentResource getDatasResource() {
        return datasContentResource;
    }

    @Path("/account")
    public MyAccountResource getMyAccount() {
        return myAccountResource;
    }

    @Path("/apps")
    public AppsContentResource getAppsResource() {
        return appsContentResource;
    }

    @Path("/groups")
    public GroupsContentResource getGroupsResource() {
        return groupsContentResource;
    }

    @Path("/message")
    public MessageContentResource getMessageResource() {
        return messageContentResource;
    }

    @Path("/scenes")
    public SceneContentResource getScenesResource() {
        return sceneContentResource;
    }

    @Path("/keys")
    public KeyResource getKeyResource() {
        return keyResource;
    }

    @Path("/statistics")
    public KeyStatisticsResource getKeyStatisticsResource() {
        return keyStatisticsResource;
    }

    @Path("/departments")
    public MyDepartmentsResource getMyDepartmentReosurce() {
        return myDepartmentsResource;
    }

    @Path("/directories")
    public MyDirectoriesResource getMyDirectoriesResource() {
        return myDirectoriesResource;
    }

    @Path("/tabs")
    public MyContentTabsResource getMyContentTabsResource() {
        return myContentTabsResource;
    }

    @Path("/insightsworkspaces")
    public InsightsWorkspacesContentResource getMyInsightsworkspaces() {
        // Without the data insights license, orElseThrow raises a 403 whose message comes from
        // insightsResourceManager. Otherwise the workspace resource is returned.
        ActionOnCondition.of(IportalLicenseChecker.hasDataInsightsLicense()).orElseThrow(() ->
                new HttpException(Status.CLIENT_ERROR_FORBIDDEN, insightsResourceManager.getMessage(InsightsResource.LICENSE_CHECK_FAILED)));
        return insightsWorkspacesContentResource;
    }

    @Path("/mapdashboards")
    public MapDashboardContentResource getMyMapDashboardReosurce() {
        return mapDashboardContentResource;
    }

    @Path("/gpamodels")
    public GPAModelContentResource getMyGPAModelResource() {
        // Guarded by ActionOnCondition.doThrow on the basic-license activation check. The 403 it
        // can raise carries the LICENSE_CHECK_FAILED text from the inherited IPortalResource
        // manager.
        ActionOnCondition.of(IportalLicenseChecker.isActivatedWithBasicLicense())
                .doThrow(() -> new HttpException(Status.CLIENT_ERROR_FORBIDDEN, resource.getMessage(IPortalResource.LICENSE_CHECK_FAILED)));

        return gpaModelContentResource;
    }

    @Path("/theme")
    public MyThemeResource getThemeResource() {
        return myThemeResource;
    }

    @Path("/shareditems")
    public ShareResource getShareResource() {
        return shareResource;
    }

    @Path("/credentials")
    public CredentialsResource getCredentialsResource() {
        return credentialsResource;
    }

    @Path("/recent/resources")
    public RecentResources getRecentResources() {
        // The path has two segments, so requests under recent/resources reach this locator.
        // favorites/resources below is routed the same way.
        return recentResources;
    }

    @Path("/preparatorydata")
    public DataPrepareResource getDataPrepareResources() {
        return dataPrepareResource;
    }

    @Path("/favorites/resources")
    public FavoriteResources getFavoriteResources() {
        return favoriteResources;
    }
}
