/*
 * Serves the REST collection of viewer maps: it searches and lists them, creates, deletes and
 * batch-edits them, registers maps in bulk from a service root URL, and hands per-map,
 * check-status and check-info routes to sub-resources. Each endpoint checks its input, takes the
 * current user from the base class, calls ViewerMapComponent or another component, and writes an
 * operation log entry when the call succeeds. Bulk registration passes the work to
 * BatchAddMapsManager. The BatchTaskRate it returns goes into a static map keyed by task id, so
 * later GET requests can poll progress. Finished tasks are purged whenever a task is started or
 * polled.
 */
package com.torrerio.iportal.web.rest.resources.impl;

import com.torrerio.iportal.web.commontypes.BatchAddMapsSetting;
import com.torrerio.iportal.web.commontypes.CheckInfoSearchParameter;
import com.torrerio.iportal.web.commontypes.CheckStatus;
import com.torrerio.iportal.web.commontypes.IportalAuthorizeEntity;
import com.torrerio.iportal.web.commontypes.IportalAuthorizeSetting;
import com.torrerio.iportal.web.commontypes.IportalBottomMapSetting;
import com.torrerio.iportal.web.commontypes.Layer;
import com.torrerio.iportal.web.commontypes.MapCheckStatusSetting;
import com.torrerio.iportal.web.commontypes.MapSearchParameter;
import com.torrerio.iportal.web.commontypes.MapStatusSetting;
import com.torrerio.iportal.web.commontypes.OrderBy;
import com.torrerio.iportal.web.commontypes.ResourceCheckStatusSetting;
import com.torrerio.iportal.web.commontypes.ResourceEntity;
import com.torrerio.iportal.web.commontypes.SourceType;
import com.torrerio.iportal.web.commontypes.StatSummary;
import com.torrerio.iportal.web.commontypes.ViewerMap;
import com.torrerio.iportal.web.components.CheckInfoComponent;
import com.torrerio.iportal.web.components.DepartmentComponent;
import com.torrerio.iportal.web.components.IportalResourceComponent;
import com.torrerio.iportal.web.components.ResStatisticsComponent;
import com.torrerio.iportal.web.components.ResourceQuotaComponent;
import com.torrerio.iportal.web.components.ViewerMapComponent;
import com.torrerio.iportal.web.rest.JaxrsResource;
import com.torrerio.iportal.web.rest.Logined;
import com.torrerio.iportal.web.rest.WebAppEditableCheck;
import com.torrerio.iportal.web.rest.resources.IPortalResource;
import com.torrerio.iportal.web.utils.ActionOnCondition;
import com.torrerio.iportal.web.utils.BatchAddMapsManager;
import com.torrerio.iportal.web.utils.BatchTaskRate;
import com.torrerio.iportal.web.utils.IportalLicenseChecker;
import com.torrerio.iportal.web.utils.IportalPermissionUtils;
import com.torrerio.iportal.web.utils.IportalResourceCheckUtil;
import com.torrerio.iportal.web.utils.IportalResourceUtil;
import com.torrerio.iportal.web.utils.LayerAnalyzerUtils;
import com.torrerio.iportal.web.utils.MapThumbnailThread;
import com.torrerio.iportal.web.utils.PlaceholderUtils;
import com.torrerio.iportal.web.utils.SupermapOnlineUtil;
import com.torrerio.iportal.web.utils.UrlTool;
import com.torrerio.server.commontypes.QuotaType;
import com.torrerio.server.config.PortalAppType;
import com.torrerio.services.components.commontypes.Page;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.MethodResult;
import com.torrerio.services.security.User;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.OperationResourceManager;
import com.torrerio.services.util.TypedResourceManager;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.core.Context;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.shiro.util.ThreadContext;
import org.restlet.data.Status;
import org.slf4j.cal10n.LocLogger;
import org.springframework.beans.factory.annotation.Autowired;

@JaxrsResource
public class IportalMapsResource extends IportalJaxrsResourceBase {

    /**
     * Gives the localized messages carried by every HttpException thrown here.
     */
    private static final TypedResourceManager<IPortalResource> resourceMessageManager = new TypedResourceManager<>(IPortalResource.class);
    private static final OperationResourceManager operationResourceManager = new OperationResourceManager(IPortalResource.class.getName());
    /**
     * Writes operation log entries whose text comes from operationResourceManager.
     */
    private static LocLogger logger = LogUtil.getOperationLocLogger(IportalMapsResource.class, operationResourceManager);

    /**
     * One manager per resource instance. Call setCurrentRequest before each batchAddMaps call on
     * it.
     */
    private BatchAddMapsManager batchAddMapsManager = new BatchAddMapsManager();

    @Autowired
    ViewerMapComponent viewerMapComponent;

    @Autowired
    DepartmentComponent departmentComponent;

    @Autowired
    CheckInfoComponent checkInfoComponent;

    @Autowired
    ResStatisticsComponent resStatisticsComponent;

    @Autowired
    IportalResourceComponent iportalResourceComponent;

    /**
     * When Spring injects this field, the injected bean replaces the instance created here. The
     * package-private constructor leaves this new instance in place.
     */
    @Autowired
    private IportalMapResource iportalMapResource = new IportalMapResource();

    @Autowired
    private ResourceCheckInfosResource resourceCheckInfosResource = new ResourceCheckInfosResource();

    @Autowired
    private ResourceCheckStatusResource resourceCheckStatusResource = new ResourceCheckStatusResource();

    private static final String viewerMapParamName = "viewerMap";

    /**
     * Static, so every instance and every request sees the same tasks. Entries leave only through
     * clearExpiredBatchTasks, once their end time has passed.
     */
    private static Map<String, BatchTaskRate> batchTaskRates = new ConcurrentHashMap<>();

    public IportalMapsResource() {
    }

    /**
     * Wires the components directly, without Spring. resourceQuotaComponent is assigned to the
     * field inherited from the base class.
     */
    IportalMapsResource(ViewerMapComponent viewerMapComponent, DepartmentComponent departmentComponent, CheckInfoComponent checkInfoComponent, ResStatisticsComponent resStatisticsComponent, IportalResourceComponent iportalResourceComponent, ResourceQuotaComponent resourceQuotaComponent) {
        this.viewerMapComponent = viewerMapComponent;
        this.departmentComponent = departmentComponent;
        this.checkInfoComponent = checkInfoComponent;
        this.resStatisticsComponent = resStatisticsComponent;
        this.iportalResourceComponent = iportalResourceComponent;
        this.resourceQuotaComponent = resourceQuotaComponent;
    }

    @GET
    public Page<ViewerMap> getViewerMaps(@Context HttpServletRequest request) {
        MapSearchParameter parameter = UrlTool.buildMapSearchParameter(request);
        // A directory filter combined with isNotInDir=true is contradictory, so it is rejected
        // with 400. A null or false isNotInDir passes.
        if (parameter.dirIds != null && parameter.dirIds.length > 0 && parameter.isNotInDir != null && parameter.isNotInDir) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceMessageManager.getMessage(IPortalResource.IPORTALRESOURCE_DIRIDS_AND_ISNOTINDIR_EXIST_AT_SAME_TIME));
        }
        // Each orderBy entry needs both a field and a type. An entry parsed with only orderField
        // set is rejected.
        if (parameter.orderBy != null && parameter.orderBy.length > 0) {
            for (OrderBy orderBy : parameter.orderBy) {
                if (orderBy.orderField == null || orderBy.orderType == null) {
                    throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, "Parameter orderBy is not valid json.");
                }
            }
        }
        User user = getCurrentUser();
        // The user is attached so the component can filter the search by that user.
        parameter.currentUser = user;

        // Hourly visit counts are summarized only when a visit range (start or end above 0) is
        // requested, just before the query runs. isSuperMapOL chooses which of the two summary
        // routines is used.
        if ((parameter.visitStart != null && parameter.visitStart > 0) || (parameter.visitEnd != null && parameter.visitEnd > 0)) {
            if (SupermapOnlineUtil.isSuperMapOL()) {
                resStatisticsComponent.summaryResAccessRecordIncrementally(StatSummary.SummaryItem.MAP_VISIT_COUNT_PER_HOUR);
            } else {
                resStatisticsComponent.summaryResAccessRecordIncrementallyFromES(StatSummary.SummaryItem.MAP_VISIT_COUNT_PER_HOUR);
            }
        }
        Page<ViewerMap> viewerMapPage = viewerMapComponent.getViewerMaps(parameter);

        // The user is cleared before the parameter is echoed back in the page, so the response
        // does not carry the user object.
        parameter.currentUser = null;
        viewerMapPage.setSearchParameter(parameter);

        PlaceholderUtils placeholderUtils = new PlaceholderUtils();
        // Replaces the stored placeholders in the page's maps with values built from this request.
        placeholderUtils.replaceViewerMapPlaceholder(viewerMapPage, request);

        //用户对地图既无读取权限也无管理权限时，返回的图层隐藏 URL
        hideLayerUrlsWithoutPermission(viewerMapPage.content, user);

        return viewerMapPage;
    }

    /**
     * For each map, two permission checks run. Only when both READ and manage permission fail are
     * the layer URLs nulled. Maps with null or empty layer lists are left unchanged.
     */
    private void hideLayerUrlsWithoutPermission(List<ViewerMap> maps, User user) {
        for (ViewerMap viewerMap : maps) {
            if (viewerMapComponent.hasPermission(viewerMap.id, user, IportalAuthorizeEntity.PermissionType.READ) || viewerMapComponent.isPermitManageByUser(viewerMap.id, user)) {
                continue;
            }
            List<Layer> layers = viewerMap.layers;
            if (CollectionUtils.isNotEmpty(layers)) {
                for (Layer layer : layers) {
                    layer.url = null;
                }
            }
        }
    }

    /**
     * Creates one map. It validates the body, checks the quota, builds permissions and source
     * type, stores the map, and returns its new id, location and checkStatus.
     */
    @Logined
    @POST
    @WebAppEditableCheck({PortalAppType.DATAVIZ, PortalAppType.MAPSTYLER, PortalAppType.MAPSTUDIO})
    public MethodResult createViewerMap(@Context HttpServletRequest request, ViewerMap viewerMap) {
        MethodResult result = new MethodResult();
        // A null body is rejected with 400. Otherwise a MapStudio map is refused under a
        // basic-only license.
        if (viewerMap == null) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceMessageManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL, viewerMapParamName));
        } else {
            denySaveMapStudioMapOnBasicLicense(viewerMap.sourceType);
        }
        if (StringUtils.isBlank(viewerMap.title)) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceMessageManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL, "title"));
        }
        // authorizeSetting may be null. If present, each entry must have both permissionType and
        // entityType.
        Optional.ofNullable(viewerMap.authorizeSetting).ifPresent(entities -> {
            for (IportalAuthorizeEntity entity : entities) {
                if (ObjectUtils.anyNull(entity.permissionType, entity.entityType)) {
                    throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceMessageManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_ILLEGAL, "authorizeSetting"));
                }
            }
        });
        IportalResourceUtil.checkResourceNameLength(viewerMap.title);
        if (UrlTool.isTagLengthOverrun(viewerMap.tags)) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceMessageManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_TAG_LENGTH_IS_OVERRUN, viewerMapParamName));
        }

        // Enforces the maxFeatures limit from the portal's map viewer settings.
        IportalResourceUtil.checkMapMaxFeatures(viewerMap, settingManager.getIportalSetting().mapViewerSetting.maxFeatures);

        User user = getCurrentUser();
        // The user must have quota left for one more MAP resource, or the request fails with 403.
        if (!checkUserQuotaBeforeAddResource(user.name, QuotaType.MAP, 1)) {
            throw new HttpException(Status.CLIENT_ERROR_FORBIDDEN, resourceMessageManager.getMessage(IPortalResource.IPORTAL_RESOURCE_QUOTA_USED_UP));
        }
        // The app type only chooses which app-public permission is added. MAPSTYLER maps to
        // MAPSTYLER, MAPSTUDIO maps to MAPSTUDIO, and anything else, null included, maps to
        // DATAVIZ.
        PortalAppType portalAppType;
        if (viewerMap.sourceType != null && viewerMap.sourceType == SourceType.MAPSTYLER) {
            portalAppType = PortalAppType.MAPSTYLER;
        } else if (viewerMap.sourceType != null && viewerMap.sourceType == SourceType.MAPSTUDIO) {
            portalAppType = PortalAppType.MAPSTUDIO;
        } else {
            portalAppType = PortalAppType.DATAVIZ;
        }
        // The app-public permission is added first, then the owner's default permission on top of
        // the result.
        viewerMap.authorizeSetting = IportalPermissionUtils.addAppPublicPermissionIfConfig(viewerMap.authorizeSetting, portalAppType);
        viewerMap.authorizeSetting = IportalPermissionUtils.addDefaultPermission(viewerMap.authorizeSetting, user.name);
        viewerMap.setUserName(user.name);
        viewerMap.setCreateTime(System.currentTimeMillis());
        // A new map's update time equals its create time.
        viewerMap.setUpdateTime(viewerMap.getCreateTime());
        // Every source type other than MAPSTUDIO is stored as MAPVIEWER. For example, MAPSTYLER
        // becomes MAPVIEWER.
        if (!SourceType.MAPSTUDIO.equals(viewerMap.sourceType)) {
            viewerMap.setSourceType(SourceType.MAPVIEWER);
        }
        // A map with exactly one layer takes that layer's type instead, which overrides even
        // MAPSTUDIO. Maps with zero or several layers keep the value set above.
        if (viewerMap.layers != null && viewerMap.layers.size() == 1) {
            SourceType sourceType = viewerMap.layers.get(0).type;
            viewerMap.setSourceType(sourceType);
        }
        viewerMap.setVisitCount(0);
        if (viewerMap.tags != null) {
            // Strips the picked system tag from the tags the client sent.
            viewerMap.tags.remove("SYSTEM_TAG_PICKED");
        }
        // The thumbnail is rewritten first, then placeholders replace the request-specific URL
        // parts. The map is therefore stored with portable values.
        rewriteThumbnailUrl(viewerMap);
        PlaceholderUtils placeholderUtils = new PlaceholderUtils();
        placeholderUtils.replaceViewerMapWithPlaceholder(request, viewerMap);
        boolean succeed = viewerMapComponent.addViewerMap(viewerMap);
        result.setSucceed(succeed);
        if (succeed) {
            // The id is read only after a successful add, because addViewerMap is what gives the
            // map its id.
            result.setNewResourceID(viewerMap.getId().toString());
            result.setNewResourceLocation(getResourceURL(request) + result.getNewResourceID());
            logger.info(operationResourceManager.getMessage(IPortalResource.IPORTALMAPSRESOURCE_POST_MAP, viewerMap.id.toString()) + UrlTool.getOpeLogPostfix(request));
        }
        // Turns placeholders back into concrete URLs on this object. The thumbnail thread below
        // then works with those URLs.
        placeholderUtils.replaceViewerMapPlaceholder(viewerMap, request);
        // The thumbnail is generated in a background thread only when the viewer version is
        // "mapViewer". The response does not wait for it.
        if (getMapViewerVersion().equals("mapViewer")) {
            MapThumbnailThread mapThumbnailThread = new MapThumbnailThread(viewerMapComponent, viewerMap, false);
            Thread thread = new Thread(mapThumbnailThread);
            thread.start();
        }
        // The map's checkStatus is returned in the custom result under the key "checkStatus".
        Map<String, CheckStatus> resultMap = new HashMap<>();
        resultMap.put("checkStatus", viewerMap.checkStatus);
        result.setCustomResult(resultMap);
        return result;
    }

    /**
     * 仅以基础版许可激活时，禁止保存 MapStudio 地图
     */
    protected static void denySaveMapStudioMapOnBasicLicense(SourceType sourceType) {
        // ab becomes true only when the license is basic-only and sourceType is MAPSTUDIO. Only
        // then is 403 thrown. A null sourceType never throws.
        final AtomicBoolean ab = new AtomicBoolean(false);
        ActionOnCondition.of(IportalLicenseChecker.isActivatedWithBasicLicense()).ifTrue(() -> ab.set(SourceType.MAPSTUDIO.equals(sourceType)));
        ActionOnCondition.of(ab.get()).doThrow(() -> new HttpException(Status.CLIENT_ERROR_FORBIDDEN, resourceMessageManager.getMessage(IPortalResource.LICENSE_CHECK_FAILED)));
    }

    private void rewriteThumbnailUrl(ViewerMap viewerMap) {
        //相对路径的缩略图需要重写为以占位符开头的路径
        if (StringUtils.isNotBlank(viewerMap.thumbnail) && viewerMap.thumbnail.startsWith("./static/")) {
            viewerMap.thumbnail = viewerMap.thumbnail.replace("./static/", "${iportalDirectoryServicesRootUrl}/../web/static/");
        }
    }

    @Logined
    @DELETE
    public MethodResult deleteViewerMap(@Context HttpServletRequest request) {
        // The ids come from the request. The component deletes them on behalf of the current user,
        // and the log lists them comma-joined.
        List<Integer> ids = UrlTool.buildIdsList(request);
        MethodResult result = new MethodResult();
        boolean succeed = viewerMapComponent.deleteViewerMaps(ids, getCurrentUser());
        result.setSucceed(succeed);
        if (succeed) {
            logger.info(operationResourceManager.getMessage(IPortalResource.IPORTALMAPSRESOURCE_DELETE_MAP, StringUtils.join(ids, ",")) + UrlTool.getOpeLogPostfix(request));
        }
        return result;
    }

    @Logined
    @PUT
    @Path("/sharesetting")
    public MethodResult updateMapsSharesettings(@Context HttpServletRequest request, IportalAuthorizeSetting sharesetting) {
        MethodResult methodResult = new MethodResult();
        // The shared batch validator runs before ids and entities are read from sharesetting.
        IportalResourceUtil.batchUpdateCheckParameter(sharesetting);
        boolean result = iportalResourceComponent.updateShareSettings(ResourceEntity.ResourceType.MAP, sharesetting.ids, sharesetting.entities, getCurrentUser());
        methodResult.setSucceed(result);
        if (result) {
            logger.info(operationResourceManager.getMessage(IPortalResource.IPORTALMAPRESOURCE_EDIT_MAP_SHARESETTING, StringUtils.join(sharesetting.ids, ",")) + UrlTool.getOpeLogPostfix(request));
        }
        return methodResult;
    }

    @PUT
    @Path("/bottommap")
    public MethodResult updateBottomMaps(IportalBottomMapSetting bottomMapSetting) {
        // A null body is rejected with 400. Otherwise every id in the setting gets the given
        // isBottomMap flag.
        if (bottomMapSetting == null) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceMessageManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL, "IportalBottomMapSetting"));
        }
        boolean result = viewerMapComponent.updateIsBottomMaps(bottomMapSetting.ids, bottomMapSetting.isBottomMap);
        MethodResult methodResult = new MethodResult();
        methodResult.setSucceed(result);
        return methodResult;
    }

    @POST
    @Path("/bottommap")
    public MethodResult batchAddBottomMaps(@Context HttpServletRequest request, BatchAddMapsSetting batchAddMapsSetting) {
        // The same batch flow as batchaddmaps, but the maps are registered as bottom maps. The raw
        // rootUrl goes into the log.
        MethodResult methodResult = doBatchAddMaps(request, batchAddMapsSetting, true);
        if (methodResult.isSucceed()) {
            logger.info(operationResourceManager.getMessage(IPortalResource.IPORTALMAPSRESOURCE_BATCHADD_BOTTOM_MAP, batchAddMapsSetting.rootUrl) + UrlTool.getOpeLogPostfix(request));
        }
        return methodResult;
    }

    /**
     * 获取地图注册底图状态
     */
    @GET
    @Path("/bottommap/{bottommapId}")
    public BatchTaskRate getRegistertBootomMapTaskRate(@Context HttpServletRequest request, @PathParam("bottommapId") String bottommapId) {
        // The task is read before the purge, so a task that has just expired is still returned by
        // this call. An unknown id returns null.
        BatchTaskRate batchTaskRate = batchTaskRates.get(bottommapId);
        clearExpiredBatchTasks();
        return batchTaskRate;
    }


    @Deprecated
    @PUT
    @Path("/status")
    public MethodResult updateStatus(MapStatusSetting mapStatusSetting) {
        // Both the body and its ids array must be present. The array is passed on as a list
        // together with the user.
        if (mapStatusSetting == null) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceMessageManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL, "mapStatusSetting"));
        }
        if (mapStatusSetting.ids == null) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceMessageManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL, "mapStatusSetting.ids"));
        }
        MethodResult methodResult = new MethodResult();
        methodResult.setSucceed(viewerMapComponent.updateStatus(Arrays.asList(mapStatusSetting.ids), mapStatusSetting.status, getCurrentUser()));
        return methodResult;
    }

    /**
     * Sub-resource locator for a single map. The same injected instance is returned for every
     * {id}.
     */
    @Path("/{id}")
    public IportalMapResource getIportalMapResource() {
        return this.iportalMapResource;
    }

    @Logined
    @POST
    @Path("/batchaddmaps")
    public MethodResult batchRegister(@Context HttpServletRequest request, BatchAddMapsSetting batchAddMapsSetting) {
        if (batchAddMapsSetting == null) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceMessageManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL, "data"));
        }

        // The tag length is checked only on this path. The bottom-map path sends no tag check
        // before doBatchAddMaps.
        if (UrlTool.isTagLengthOverrun(batchAddMapsSetting.tags)) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceMessageManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_TAG_LENGTH_IS_OVERRUN, viewerMapParamName));
        }
        MethodResult methodResult = doBatchAddMaps(request, batchAddMapsSetting, false);
        if (methodResult.isSucceed()) {
            // rootUrl is decoded as UTF-8 before it is logged.
            logger.info(operationResourceManager.getMessage(IPortalResource.IPORTALMAPSRESOURCE_BATCHADD_MAP, UrlTool.decodeURLWithUTF8(batchAddMapsSetting.rootUrl)) + UrlTool.getOpeLogPostfix(request));
        }
        return methodResult;
    }

    /**
     * Checks that rootUrl is present and reachable, then checks permission. It starts the batch
     * task, stores it for polling, and returns right away with the task id. The maps are added by
     * the task, not here.
     */
    private MethodResult doBatchAddMaps(HttpServletRequest request, BatchAddMapsSetting batchAddMapsSetting, Boolean isBottomMap) {
        if (batchAddMapsSetting == null) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceMessageManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL, "batchAddMapsSetting"));
        }

        if (StringUtils.isBlank(batchAddMapsSetting.rootUrl)) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceMessageManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL, "batchAddMapsSetting.rootUrl"));
        }
        // The Shiro session id goes with each reachability probe of the URL.
        String sessionId = ThreadContext.getSubject().getSession().getId().toString();
        if (!isServiceUrlActive(batchAddMapsSetting.rootUrl, sessionId)) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceMessageManager.getMessage(IPortalResource.ALLRESOURCE_RESOURCE_IS_NOTEXIST_OR_NO_PERMISSION));
        }
        if (batchAddMapsSetting.tags != null) {
            batchAddMapsSetting.tags.remove("SYSTEM_TAG_PICKED");
        }
        // The lookbehind needs "/services/" preceded by any character. The match is then the
        // shortest text up to a slash, followed by a segment with no slash or dot. For example,
        // ".../iserver/services/map-world/rest" matches "map-world/rest", while
        // ".../iserver/services" has no match.
        Pattern pattern = Pattern.compile("(?<=(./services/))(.*?/[^/\\.]*)");
        Matcher matcher = pattern.matcher(batchAddMapsSetting.rootUrl);
        User currentUser = getCurrentUser();
        boolean hasBatchAddMapPermission = ThreadContext.getSubject().isPermitted("portal:admin:batchAddMaps");
        // The request fails with 401 only when all of these hold: the URL has no such service
        // segment, the user lacks the batchAddMaps permission, it is not a /userservices/ URL, and
        // LayerAnalyzerUtils sees it as an iServer services root.
        if (!(matcher.find() || hasBatchAddMapPermission) && !batchAddMapsSetting.rootUrl.contains("/userservices/") && LayerAnalyzerUtils.isIserverServicesRootUrl(batchAddMapsSetting.rootUrl)) {
            throw new HttpException(Status.CLIENT_ERROR_UNAUTHORIZED, resourceMessageManager.getMessage(IPortalResource.IPORTALMAPSRESOURCE_BATCHADDMAPS_PERMISSION));
        }

        // Expired tasks are purged before a new one is added, so the map does not only grow.
        clearExpiredBatchTasks();
        batchAddMapsManager.setCurrentRequest(request);
        BatchTaskRate batchTaskRate = batchAddMapsManager.batchAddMaps(viewerMapComponent, batchAddMapsSetting, currentUser.name, isBottomMap);
        // Stored under its task id so the polling endpoints can find it.
        batchTaskRates.put(batchTaskRate.getTaskId(), batchTaskRate);

        MethodResult methodResult = new MethodResult();
        // The location points to the polling endpoint that matches the kind of batch. isBottomMap
        // is unboxed here, and callers pass true or false literals.
        if (isBottomMap) {
            methodResult.setNewResourceLocation("/web/maps/bottommap/" + batchTaskRate.getTaskId());
        } else {
            methodResult.setNewResourceLocation("/web/maps/batchaddmaps/" + batchTaskRate.getTaskId());
        }
        methodResult.setNewResourceID(batchTaskRate.getTaskId());
        methodResult.setSucceed(true);
        Map<String, CheckStatus> resultMap = new HashMap<>();
        // The result carries a fresh MAP check status, because the maps themselves are created
        // later by the task.
        CheckStatus checkStatus = IportalResourceCheckUtil.initResourceCheckStatus(ResourceEntity.ResourceType.MAP);
        resultMap.put("checkStatus", checkStatus);
        methodResult.setCustomResult(resultMap);
        return methodResult;
    }

    /**
     * 查看服务是否有效
     */
    private boolean isServiceUrlActive(String baseUrl, String sessionId) {
        if (UrlTool.checkUrlActive(baseUrl, sessionId)) {
            return true;
        }

        String url = StringUtils.substringBefore(baseUrl, "?");
        String wmtsUrl = UrlTool.addKeyAndTokenParam(baseUrl, url + "?SERVICE=WMTS&REQUEST=GetCapabilities");
        if (UrlTool.checkUrlActive(wmtsUrl, sessionId)) {
            return true;
        }

        String wmsUrl = StringUtils.substringBefore(baseUrl, "?");
        wmsUrl = UrlTool.addKeyAndTokenParam(baseUrl, wmsUrl + "?SERVICE=WMS&REQUEST=GetCapabilities");

        if (UrlTool.checkUrlActive(wmsUrl, sessionId)) {
            return true;
        }

        return false;
    }

    /**
     * Synchronized on the instance. Only tasks whose end time is above 0 and already past are
     * removed. Tasks with end time 0 stay. Expired ids are collected first and removed after the
     * scan.
     */
    private synchronized void clearExpiredBatchTasks() {
        Set<String> taskIds = batchTaskRates.keySet();
        if (taskIds.isEmpty()) {
            return;
        }
        Set<String> existingIds = new HashSet<>();
        for (String taskId : taskIds) {
            long taskEndTime = batchTaskRates.get(taskId).getTaskEndTime();
            if (taskEndTime > 0 && System.currentTimeMillis() > taskEndTime) {
                existingIds.add(taskId);
            }
        }
        for (String taskId : existingIds) {
            batchTaskRates.remove(taskId);
        }
    }

    @GET
    @Path("/batchaddmaps/{batchaddmapsId}")
    public BatchTaskRate getRegistertTaskRate(@Context HttpServletRequest request, @PathParam("batchaddmapsId") String batchaddmapsId) {
        // Same as the bottom-map poll. The task is read before the purge, and an unknown id
        // returns null.
        BatchTaskRate batchTaskRate = batchTaskRates.get(batchaddmapsId);
        clearExpiredBatchTasks();
        return batchTaskRate;
    }

    @Logined
    @PUT
    @Path("/checkstatus")
    public MethodResult batchUpdateCheckStatus(@Context HttpServletRequest request, MapCheckStatusSetting mapCheckStatusSetting) {
        // A null body is replaced with an empty setting, so the field reads below don't throw.
        // Null ids and a null checkInfo are passed on as they are.
        mapCheckStatusSetting = Optional.ofNullable(mapCheckStatusSetting).orElse(new MapCheckStatusSetting());
        return resourceCheckStatusResource.batchUpdateCheckStatus(request, new ResourceCheckStatusSetting(ResourceEntity.ResourceType.MAP, mapCheckStatusSetting.mapIds, mapCheckStatusSetting.checkInfo));
    }

    @Path("/checkinfos")
    public ResourceCheckInfosResource getCheckInfos(@Context HttpServletRequest request) {
        // Records MAP as the request's objectType attribute before the request is routed to the
        // shared check-info sub-resource.
        request.setAttribute("objectType", CheckInfoSearchParameter.CheckObjectType.MAP);
        return resourceCheckInfosResource;
    }
}
