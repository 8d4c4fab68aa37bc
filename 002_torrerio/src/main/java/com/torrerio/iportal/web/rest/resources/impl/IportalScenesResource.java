/*
 * REST resource at /scenes that lists, creates, deletes and re-shares 3D scenes, and runs batch
 * scene registration from a service root URL. Listing turns keywords that contain the
 * directory-services root URL into placeholder form before the search, then turns placeholders
 * back into real URLs and resolves thumbnails in the results. Batch registration checks the URL
 * and the caller's rights, then stores the progress object under its task id in a static map,
 * which the polling endpoint reads. Both batch endpoints purge finished tasks from that map, so a
 * task's progress stays readable only until the first purge after it ends.
 */
package com.torrerio.iportal.web.rest.resources.impl;

import com.torrerio.iportal.web.commontypes.BatchAddScenesSetting;
import com.torrerio.iportal.web.commontypes.IportalAuthorizeSetting;
import com.torrerio.iportal.web.commontypes.OperationType;
import com.torrerio.iportal.web.commontypes.ResourceEntity;
import com.torrerio.iportal.web.commontypes.SceneInfo;
import com.torrerio.iportal.web.commontypes.SceneSearchParameter;
import com.torrerio.iportal.web.commontypes.StatSummary;
import com.torrerio.iportal.web.components.IportalResourceComponent;
import com.torrerio.iportal.web.components.ResStatisticsComponent;
import com.torrerio.iportal.web.components.ResourceQuotaComponent;
import com.torrerio.iportal.web.components.SceneInfoComponent;
import com.torrerio.iportal.web.rest.JaxrsResource;
import com.torrerio.iportal.web.rest.Logined;
import com.torrerio.iportal.web.rest.WebAppEditableCheck;
import com.torrerio.iportal.web.rest.resources.IPortalResource;
import com.torrerio.iportal.web.utils.BatchAddScenesManager;
import com.torrerio.iportal.web.utils.BatchTaskRate;
import com.torrerio.iportal.web.utils.IportalPermissionUtils;
import com.torrerio.iportal.web.utils.IportalResourceUtil;
import com.torrerio.iportal.web.utils.OperatedResourceUtil;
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

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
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
import org.apache.commons.lang3.StringUtils;
import org.apache.shiro.subject.Subject;
import org.apache.shiro.util.ThreadContext;
import org.restlet.data.Status;
import org.slf4j.cal10n.LocLogger;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * 场景管理REST资源
 * resource path：/scenes
 *
 */
@JaxrsResource
public class IportalScenesResource extends IportalJaxrsResourceBase {

    /**
     * Message source for the error texts thrown as HttpException; the debug logger below also
     * reads from it.
     */
    private static final TypedResourceManager<IPortalResource> portalResourceManager = new TypedResourceManager<>(IPortalResource.class);
    private static final LocLogger logger = LogUtil.getLocLogger(IportalScenesResource.class, portalResourceManager);
    @Autowired
    SceneInfoComponent sceneInfoComponent;
    @Autowired
    IportalResourceComponent resourceComponent;
    @Autowired
    ResStatisticsComponent resStatisticsComponent;
    @Autowired
    private IportalSceneResource iportalSceneResource = new IportalSceneResource();

    /**
     * Operation-log messages come from a separate manager keyed by the IPortalResource bundle name
     * and are written to the operation logger, not the debug logger.
     */
    private static final OperationResourceManager operationResourceManager = new OperationResourceManager("com.torrerio.iportal.web.rest.resources.IPortalResource");
    private static LocLogger operationLogger = LogUtil.getOperationLocLogger(IportalScenesResource.class, operationResourceManager);

    /**
     * Static, so every instance and request thread shares one task registry; the concurrent map
     * lets polls read while a batch request adds or purges entries.
     */
    private static Map<String, BatchTaskRate> batchTaskRates = new ConcurrentHashMap<>();

    public IportalScenesResource() {
    }

    /**
     * Package-private constructor that sets the components directly without Spring injection,
     * including the inherited resourceQuotaComponent that the quota check reads.
     */
    IportalScenesResource(SceneInfoComponent sceneInfoComponent, IportalResourceComponent resourceComponent,
                          ResStatisticsComponent resStatisticsComponent, ResourceQuotaComponent resourceQuotaComponent) {
        this.sceneInfoComponent = sceneInfoComponent;
        this.resourceComponent = resourceComponent;
        this.resStatisticsComponent = resStatisticsComponent;
        this.resourceQuotaComponent = resourceQuotaComponent;
    }

    /**
     * GET  /web/scenes 查询场景列表
     *
     * @return 分页的场景列表
     */
    @GET
    public Page<SceneInfo> getScenes(@Context HttpServletRequest request) {
        // The search parameter is built from the request's query string; the current user is
        // attached so the component can filter by what this caller may see.
        SceneSearchParameter sceneSearchParameter = UrlTool.buildSceneSearchParameter(request);
        sceneSearchParameter.currentUser = getCurrentUser();

        if (sceneSearchParameter.keywords != null) {
            List<String> keyWordsList = new ArrayList<>();
            for (int i = 0; i < sceneSearchParameter.keywords.length; i++) {
                PlaceholderUtils placeholderUtils = new PlaceholderUtils();
                String iportalDirectoryServicesRootUrl = placeholderUtils.getDirectoryServicesRootURL(request);
                if (sceneSearchParameter.keywords[i].contains(iportalDirectoryServicesRootUrl)) {
                    keyWordsList.add(sceneSearchParameter.keywords[i].replace(iportalDirectoryServicesRootUrl, "${iportalDirectoryServicesRootUrl}"));
                }
                keyWordsList.add(sceneSearchParameter.keywords[i]);
            }
            sceneSearchParameter.keywords = keyWordsList.toArray(new String[keyWordsList.size()]);
        }

        //按访问量查询前先统计
        if ((sceneSearchParameter.visitStart != null && sceneSearchParameter.visitStart > 0) || (sceneSearchParameter.visitEnd != null && sceneSearchParameter.visitEnd > 0)) {
            if (SupermapOnlineUtil.isSuperMapOL()) {
                this.resStatisticsComponent.summaryResAccessRecordIncrementally(StatSummary.SummaryItem.SCENE_VISIT_COUNT_PER_HOUR);
            } else {
                resStatisticsComponent.summaryResAccessRecordIncrementallyFromES(
                        StatSummary.SummaryItem.SCENE_VISIT_COUNT_PER_HOUR);
            }
        }

        Page<SceneInfo> sceneInfoPage = sceneInfoComponent.getSceneInfos(sceneSearchParameter);
        // Page中不返回用户
        sceneSearchParameter.currentUser = null;
        // The user is cleared first so the echoed search parameter carries no user object back to
        // the client.
        sceneInfoPage.setSearchParameter(sceneSearchParameter);
        PlaceholderUtils placeholderUtils = new PlaceholderUtils();

        // Reverses the keyword substitution above: placeholders stored in scene data are replaced
        // with this request's real directory-services root URL.
        sceneInfoPage = placeholderUtils.replaceSceneInfoPlaceholder(sceneInfoPage, request);
        // 返回所有场景的缩略图地址（不管是否有缩略图），缩略图的格式处理按照数据类型的处理规则处理
        if (sceneInfoPage != null && CollectionUtils.isNotEmpty(sceneInfoPage.content)) {
            String iportalDirectoryServicesRootUrl = placeholderUtils.getDirectoryServicesRootURL(request);
            // Every scene gets a resolved thumbnail address even if it stored none, using the same
            // rules as other resource types with the SCENE type.
            for (SceneInfo sceneInfo : sceneInfoPage.content) {
                String thumbnail = IportalResourceUtil.resolveThumbnail(ResourceEntity.ResourceType.SCENE, sceneInfo.thumbnail, iportalDirectoryServicesRootUrl);
                sceneInfo.thumbnail = thumbnail;
            }
        }
        return sceneInfoPage;
    }

    /**
     * 新建场景
     *
     * @param sceneInfo new SceneInfo
     * @return MethodResult
     */
    @Logined
    @POST
    @WebAppEditableCheck(PortalAppType.EARTH)
    public MethodResult createScene(@Context HttpServletRequest request, SceneInfo sceneInfo) {
        // Validation runs in order: null body, name length, tag length, then quota; each failure
        // throws before anything is stored.
        if (sceneInfo == null) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, portalResourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL, "sceneInfo"));
        }
        IportalResourceUtil.checkResourceNameLength(sceneInfo.name);
        if (UrlTool.isTagLengthOverrun(sceneInfo.tags)) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, portalResourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_TAG_LENGTH_IS_OVERRUN, "scene"));
        }
        User user = getCurrentUser();
        // One scene is counted against the owner's SCENE quota; a used-up quota gives 403.
        if (!checkUserQuotaBeforeAddResource(user.name, QuotaType.SCENE, 1)) {
            throw new HttpException(Status.CLIENT_ERROR_FORBIDDEN, portalResourceManager.getMessage(IPortalResource.IPORTAL_RESOURCE_QUOTA_USED_UP));
        }
        // Owner and timestamps are set here from the session and the clock, overwriting whatever
        // the client sent.
        sceneInfo.userName = user.name;
        sceneInfo.createTime = System.currentTimeMillis();
        sceneInfo.updateTime = System.currentTimeMillis();
        // The app-level public permission is added first when configured for EARTH, then the
        // owner's default permission.
        sceneInfo.authorizeSetting = IportalPermissionUtils.addAppPublicPermissionIfConfig(sceneInfo.authorizeSetting, PortalAppType.EARTH);
        sceneInfo.authorizeSetting = IportalPermissionUtils.addDefaultPermission(sceneInfo.authorizeSetting, sceneInfo.userName);
        // A client-supplied SYSTEM_TAG_PICKED tag is dropped, so creating a scene can't mark it as
        // picked.
        if (sceneInfo.tags != null) {
            sceneInfo.tags.remove("SYSTEM_TAG_PICKED");
        }
        boolean success = sceneInfoComponent.addSceneInfo(sceneInfo);
        MethodResult result = new MethodResult();
        result.setSucceed(success);

        Map<String, Object> customResult = new HashMap<>();
        // checkStatus is returned even when the insert fails; it reflects whatever the component
        // left on sceneInfo.
        customResult.put("checkStatus", sceneInfo.checkStatus);
        result.setCustomResult(customResult);

        if (success) {
            // sceneInfo.id is read after addSceneInfo, so a successful insert must have filled in
            // the generated id; the new location is the request's resource URL plus that id.
            result.setNewResourceID(sceneInfo.id.toString());
            result.setNewResourceLocation(getResourceURL(request) + result.getNewResourceID());
            //log
            operationLogger.info(operationResourceManager.getMessage(IPortalResource.IPORTAL_SCENES_RESOURCE_POST, result.getNewResourceID()) + UrlTool.getOpeLogPostfix(request));
            // The Referer header is recorded with the scene as an EDIT operation for the owner.
            OperatedResourceUtil.recordOperatedResource(sceneInfo.userName,
                    request.getHeader("Referer"), ResourceEntity.ResourceType.SCENE, sceneInfo.id, OperationType.EDIT);
        }

        return result;
    }

    /**
     * Ids come from the request query; the component decides with the current user which of them
     * may be deleted, and success alone triggers the log line that lists all requested ids.
     */
    @Logined
    @DELETE
    public MethodResult deleteSceneInfos(@Context HttpServletRequest request) {
        List ids = UrlTool.buildIdsList(request);
        boolean success = sceneInfoComponent.deleteSceneInfos(ids, getCurrentUser());
        MethodResult result = new MethodResult();
        result.setSucceed(success);
        //log
        if (result.isSucceed()) {
            operationLogger.info(operationResourceManager.getMessage(IPortalResource.IPORTAL_SCENES_RESOURCE_DELETE, StringUtils.join(ids, ",")) + UrlTool.getOpeLogPostfix(request));
        }
        return result;
    }

    /**
     * PUT /web/scenes/sharesetting 批量更新场景的共享设置
     */
    @Logined
    @PUT
    @Path("/sharesetting")
    public MethodResult updateSceneShareSetting(@Context HttpServletRequest request, IportalAuthorizeSetting iportalAuthorizeSetting) {
        //参数校验
        IportalResourceUtil.batchUpdateCheckParameter(iportalAuthorizeSetting);
        MethodResult result = new MethodResult();
        // Parameters are checked before this call; the component applies the new entity list to
        // every listed scene id for the current user.
        boolean success = resourceComponent.updateShareSettings(ResourceEntity.ResourceType.SCENE, iportalAuthorizeSetting.ids, iportalAuthorizeSetting.entities, getCurrentUser());
        result.setSucceed(success);
        //log
        if (result.isSucceed()) {
            operationLogger.info(operationResourceManager.getMessage(IPortalResource.IPORTAL_SCENES_RESOURCE_SHARESETTING_PUT, StringUtils.join(iportalAuthorizeSetting.ids, ",")) + UrlTool.getOpeLogPostfix(request));
        }
        return result;
    }

    /**
     * Sub-resource locator for /scenes/{id}; every request gets the same injected
     * IportalSceneResource instance, which replaces the default one built at field initialization.
     */
    @Path("/{id}")
    public IportalSceneResource getIportalSceneResource() {
        return iportalSceneResource;
    }


    /**
     * 批量注册三维场景,轮询任务状态通过getRegistertTaskRate(@PathParam("batchaddscenesId")
     */
    @Logined
    @POST
    @Path("/batchaddscenes")
    public MethodResult batchAddScenes(@Context HttpServletRequest request, BatchAddScenesSetting batchAddScenesSetting) {
        if (batchAddScenesSetting == null) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, portalResourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL, "batchSetting"));
        }
        if (StringUtils.isBlank(batchAddScenesSetting.rootUrl)) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, portalResourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL, "batchSetting.rootUrl"));
        }
        if (UrlTool.isTagLengthOverrun(batchAddScenesSetting.tags)) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, portalResourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_TAG_LENGTH_IS_OVERRUN, "scene"));
        }
        // The Shiro session id is passed to the URL checks below so the remote requests are made
        // with this user's session.
        Subject subject = ThreadContext.getSubject();
        String sessionId = subject.getSession().getId().toString();
        // The query string is split off and the trailing slash removed so paths can be appended;
        // for example root/services/abc/rest/?k=v gives rootUrl root/services/abc/rest and
        // paramStr ?k=v, and the parameters are re-added to each remote URL.
        String rootUrl = StringUtils.removeEnd(StringUtils.substringBefore(batchAddScenesSetting.rootUrl, "?"), "/");//不包含参数，去掉尾部分隔/
        String params = StringUtils.substringAfter(batchAddScenesSetting.rootUrl, "?");
        String paramStr = StringUtils.isNotBlank(params) ? "?" + params : "";

        // An unreachable URL, or one this session may not open, is rejected with 400 before any
        // pattern check.
        if (!UrlTool.checkUrlActive(rootUrl + paramStr, sessionId)) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    portalResourceManager.getMessage(IPortalResource.ALLRESOURCE_RESOURCE_IS_NOTEXIST_OR_NO_PERMISSION));
        }
        String regex = "(?<=(.*/services))(/[\\w-]+/rest){0,1}?$";//匹配 /services 之后可选的 /{服务名}/rest 结尾
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(rootUrl);

        User currentUser = getCurrentUser();
        // No match means the URL doesn't end in /services or /services/{name}/rest and is rejected
        // as invalid; an empty match means it ends in /services and so covers every service under
        // that root.
        if (matcher.find()) {
            String group = matcher.group();
            //根地址以 /services 结尾时需要批量注册场景的权限
            if (StringUtils.isEmpty(group)) {
                // Registering from the whole /services root needs the portal:admin:batchAddScenes
                // permission, otherwise 401.
                if (!subject.isPermitted("portal:admin:batchAddScenes")) {
                    throw new HttpException(Status.CLIENT_ERROR_UNAUTHORIZED, portalResourceManager.getMessage(IPortalResource.IPORTALSCENESRESOURCE_BATCHADDSCENE_PERMISSION));
                }
            } else {
                //根服务下的 realspace/scenes.json 必须能访问并有内容
                String url = rootUrl + "/realspace/scenes.json" + paramStr;
                try {
                    // A single service root must serve a non-empty realspace/scenes.json; an empty
                    // body and an IOException both end as the same 400 "service URL without
                    // scenes" error.
                    String resourceByUrl = UrlTool.getResourceByUrl(url, sessionId);
                    if (StringUtils.isEmpty(resourceByUrl)) {
                        throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, portalResourceManager.getMessage(IPortalResource.IPORTALSCENERESOURCE_REGISTER_SERVICEURL_WITHOUT_SCENES));
                    }
                } catch (IOException e) {
                    logger.warn(e.getMessage(), e);
                    throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, portalResourceManager.getMessage(IPortalResource.IPORTALSCENERESOURCE_REGISTER_SERVICEURL_WITHOUT_SCENES));
                }
            }
        } else {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, portalResourceManager.getMessage(IPortalResource.ALLRESOURCE_SERVICEURL_INVALID));
        }

        // Finished tasks are purged before the new one is stored so the static map doesn't keep
        // growing.
        clearExpiredBatchTasks();


        // 执行注册并获取结果
        BatchAddScenesManager manager = new BatchAddScenesManager();
        // The returned progress object is stored under its task id so that getRegistertTaskRate
        // can return it by that id.
        BatchTaskRate taskRate = manager.batchAddScenes(this.sceneInfoComponent, batchAddScenesSetting, currentUser.name);

        batchTaskRates.put(taskRate.getTaskId(), taskRate);
        MethodResult methodResult = new MethodResult();
        //POST /web/scenes/batchaddscenes时，设置newResourceLocation为 resturl/scenes/batchaddscenes/registerTaskId，然后再轮询这个rest地址，来获取批量注册进度
        methodResult.setNewResourceLocation("/web/scenes/batchaddscenes/" + taskRate.getTaskId());
        methodResult.setNewResourceID(taskRate.getTaskId());
        methodResult.setSucceed(true);

        if (methodResult.isSucceed()) {
            //log
            operationLogger.info(operationResourceManager.getMessage(IPortalResource.IPORTAL_SCENES_RESOURCE_BATCHADDSCENES_POST, batchAddScenesSetting.rootUrl) + UrlTool.getOpeLogPostfix(request));
        }
        return methodResult;
    }

    /**
     * 轮询查看POST /web/scenes/batchaddscenes批量注册三维场景的返回结果
     */
    @GET
    @Path("/batchaddscenes/{batchaddscenesId}")
    public BatchTaskRate getRegistertTaskRate(@Context HttpServletRequest request, @PathParam("batchaddscenesId") String taskId) {
        // The entry is read before the purge, so a task that has just ended is still returned
        // once; an unknown or already purged id gives null.
        BatchTaskRate batchTaskRate = batchTaskRates.get(taskId);
        clearExpiredBatchTasks();
        return batchTaskRate;
    }

    /**
     * 清理已结束的批量任务
     */
    private synchronized void clearExpiredBatchTasks() {
        Set<String> keySet = batchTaskRates.keySet();
        if (keySet.isEmpty()) {
            return;
        }
        Set<String> expiredKeys = new HashSet<>();
        for (String key : keySet) {
            BatchTaskRate rate = batchTaskRates.get(key);
            if (rate == null) {
                continue;
            }
            long taskEndTime = rate.getTaskEndTime();
            //taskEndTime>0任务已经执行完成
            if (taskEndTime > 0 && System.currentTimeMillis() > taskEndTime) {
                expiredKeys.add(key);
            }
        }
        for (String key : expiredKeys) {
            batchTaskRates.remove(key);
        }
    }


}
