/*
 * Spring service that keeps registered services and their linked data consistent. Registration
 * stores the service with its tags and permissions, then derives viewer maps, 3D scenes and
 * dataset subresources from it. Updates and deletes cascade over tags, permissions, map and scene
 * info, apply and check records, access records, the proxy cache and the search module's index
 * through ResourceESMessenger. Online-status detection runs on a static thread pool, and per-user
 * progress is kept in a static map guarded by synchronized blocks. Maps made during addServiceInfo
 * wait in a ThreadLocal until saveAddedMapThumbnails is called on the same thread, which starts
 * their thumbnail threads.
 */
package com.torrerio.iportal.web.components.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONPath;
import com.google.common.collect.Lists;
import com.google.common.util.concurrent.ThreadFactoryBuilder;
import com.torrerio.iportal.search.ResourceESMessenger;
import com.torrerio.iportal.search.commontypes.ResourceItem;
import com.torrerio.iportal.search.commontypes.UpdateResourceEntity;
import com.torrerio.iportal.web.cache.component.impl.ProxyCacheComponentWrapper;
import com.torrerio.iportal.web.cache.component.impl.ProxyUseCacheComponentImpl;
import com.torrerio.iportal.web.commontypes.BasicDirInfo;
import com.torrerio.iportal.web.commontypes.BasicDirInfo.DirectoryResourceType;
import com.torrerio.iportal.web.commontypes.BatchRegisterSetting;
import com.torrerio.iportal.web.commontypes.CheckInfo;
import com.torrerio.iportal.web.commontypes.CheckInfoContent;
import com.torrerio.iportal.web.commontypes.CheckStatus;
import com.torrerio.iportal.web.commontypes.IportalAuthorizeEntity;
import com.torrerio.iportal.web.commontypes.IportalAuthorizeEntityBase;
import com.torrerio.iportal.web.commontypes.KeyResourceTypeEnum;
import com.torrerio.iportal.web.commontypes.MapInfo;
import com.torrerio.iportal.web.commontypes.MessageInfo;
import com.torrerio.iportal.web.commontypes.MessageObjectType;
import com.torrerio.iportal.web.commontypes.MessageStatus;
import com.torrerio.iportal.web.commontypes.MessageType;
import com.torrerio.iportal.web.commontypes.ProxyServiceAccessRecord;
import com.torrerio.iportal.web.commontypes.ResourceAccessRecord;
import com.torrerio.iportal.web.commontypes.ResourceApplyInfo;
import com.torrerio.iportal.web.commontypes.ResourceApplyInfo.ApplyStatus;
import com.torrerio.iportal.web.commontypes.ResourceCountSnapShot;
import com.torrerio.iportal.web.commontypes.ResourceEntity;
import com.torrerio.iportal.web.commontypes.ResourceEntity.ResourceType;
import com.torrerio.iportal.web.commontypes.RootUrlSearchParameter;
import com.torrerio.iportal.web.commontypes.SceneInfo;
import com.torrerio.iportal.web.commontypes.ServiceInfo;
import com.torrerio.iportal.web.commontypes.ServiceRootUrl;
import com.torrerio.iportal.web.commontypes.ServiceRootUrlStatus;
import com.torrerio.iportal.web.commontypes.ServiceSceneInfo;
import com.torrerio.iportal.web.commontypes.ServiceSearchParameter;
import com.torrerio.iportal.web.commontypes.ServiceSubresource;
import com.torrerio.iportal.web.commontypes.ServiceSubresourceType;
import com.torrerio.iportal.web.commontypes.SourceType;
import com.torrerio.iportal.web.commontypes.SpatialPermissionDeleteParameter;
import com.torrerio.iportal.web.commontypes.TagType;
import com.torrerio.iportal.web.commontypes.ViewerMap;
import com.torrerio.iportal.web.components.DepartmentComponent;
import com.torrerio.iportal.web.components.ResourcesCountSnapShotComponent;
import com.torrerio.iportal.web.components.SceneInfoComponent;
import com.torrerio.iportal.web.components.ServiceInfoComponent;
import com.torrerio.iportal.web.components.ViewerMapComponent;
import com.torrerio.iportal.web.dao.CheckInfoDao;
import com.torrerio.iportal.web.dao.DataItemServiceDao;
import com.torrerio.iportal.web.dao.DirectoryInfoDao;
import com.torrerio.iportal.web.dao.IportalPermissionDao;
import com.torrerio.iportal.web.dao.KeycodeResourceDao;
import com.torrerio.iportal.web.dao.ManagerPermissionDao;
import com.torrerio.iportal.web.dao.MessageDao;
import com.torrerio.iportal.web.dao.ProxyServiceAccessRecordDao;
import com.torrerio.iportal.web.dao.ResourceApplyInfoDao;
import com.torrerio.iportal.web.dao.SceneInfoDao;
import com.torrerio.iportal.web.dao.ServiceInfoDao;
import com.torrerio.iportal.web.dao.ServiceRootUrlDao;
import com.torrerio.iportal.web.dao.SpatialPermissionDao;
import com.torrerio.iportal.web.dao.TagDao;
import com.torrerio.iportal.web.dao.UserFavoriteResourceDao;
import com.torrerio.iportal.web.dao.ViewerMapDao;
import com.torrerio.iportal.web.rest.resources.IPortalResource;
import com.torrerio.iportal.web.utils.AbstractServiceBatchRegister;
import com.torrerio.iportal.web.utils.BatchTaskRate;
import com.torrerio.iportal.web.utils.CheckServiceOfflineTask;
import com.torrerio.iportal.web.utils.IportalManagerUtil;
import com.torrerio.iportal.web.utils.IportalResourceCheckUtil;
import com.torrerio.iportal.web.utils.IportalSettingManager;
import com.torrerio.iportal.web.utils.LayerAnalyzerUtils;
import com.torrerio.iportal.web.utils.ListTool;
import com.torrerio.iportal.web.utils.MapThumbnailThread;
import com.torrerio.iportal.web.utils.ServiceBatchRegisterGenerator;
import com.torrerio.iportal.web.utils.ServiceProxiedUrlUtils;
import com.torrerio.iportal.web.utils.SupermapOnlineUtil;
import com.torrerio.iportal.web.utils.UrlTool;
import com.torrerio.iportal.web.utils.datapublishment.MonitorNodesInfoUtils;
import com.torrerio.server.config.IportalServiceProxy;
import com.torrerio.server.config.IportalSetting;
import com.torrerio.server.config.MonitorNodeInfo;
import com.torrerio.services.components.commontypes.Page;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.util.JsonConverter;
import com.torrerio.services.security.User;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import javax.annotation.PreDestroy;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.client.ClientProtocolException;
import org.apache.shiro.subject.Subject;
import org.apache.shiro.util.ThreadContext;
import org.restlet.data.Status;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Iportal服务相关操作具体实现.
 *
 */
@Service("serviceInfoComponent")
public class ServiceInfoComponentImpl implements ServiceInfoComponent {
    /**
     * Localised message source; its messages become HttpException texts and logger output.
     */
    private static ResourceManager                      resourceManager          = new ResourceManager(
                                                                                         IPortalResource.class);
    private static LocLoggerFactory                     loggerFactory            = new LocLoggerFactory(
                                                                                         resourceManager);
    private static LocLogger                            logger                   = loggerFactory
                                                                                         .getLocLogger(ServiceInfoComponentImpl.class);
    private final static String                         tokenParamName           = "token";
    private final static String                         utf8CharsetName          = "UTF-8";
    /**
     * Per-thread hand-off from createViewerMaps to saveAddedMapThumbnails. A list stays here until
     * saveAddedMapThumbnails runs on the same thread, or until a later registration with map names
     * overwrites it.
     */
    private static ThreadLocal<List<ViewerMap>>         pendingThumbnailMaps     = new ThreadLocal<List<ViewerMap>>();

    @Autowired
    private ResourcesCountSnapShotComponent             resourcesCountSnapShotComponent;
    @Autowired
    private ServiceInfoDao                              serviceInfoDao;
    @Autowired
    private ServiceRootUrlDao                           serviceRootUrlDao;

    @Autowired
    private TagDao                                      tagDao;
    @Autowired
    private IportalPermissionDao                        iportalPermissionDao;
    @Autowired
    private ViewerMapDao                                viewerMapDao;
    @Autowired
    private SceneInfoDao                                sceneInfoDao;
    @Autowired
    private DirectoryInfoDao                            directoryInfoDao;

    @Autowired
    private DataItemServiceDao                          dataServiceInfoDao;

    @Autowired
    private DepartmentComponent                         departmentComponent;

    @Autowired
    private ManagerPermissionDao                        managerPermissionDao;

    @Autowired
    private MessageDao                                  messageDao;

    @Autowired
    CheckInfoDao                                        checkInfoDao;
    @Autowired
    private ProxyServiceAccessRecordDao                 proxyServiceAccessRecordDao;
    @Autowired
    private ViewerMapComponent                          viewerMapComponent;
    @Autowired
    private SceneInfoComponent                          sceneInfoComponent;
    @Autowired
    private ProxyCacheComponentWrapper                  proxyCacheComponentWrapper;
    @Autowired
    ResourceApplyInfoDao                                applyInfoDao;
    @Autowired
    SpatialPermissionDao                                spatialPermissionDao;
    @Autowired
    KeycodeResourceDao                                  keycodeResourceDao;
    @Autowired
    private UserFavoriteResourceDao                     userFavoriteResourceDao;

    /**
     * Appended to a user name to key a second detection entry, so a user's own detection and their
     * manageable-services detection track progress apart. For example "alice" becomes
     * "alice:manageable".
     */
    private static final String                         manageableSuffix         = ":manageable";
    /**
     * Static, so shared by every instance. Keys are user names, or names with the manageable
     * suffix, and values are detection progress. An entry is dropped when a finished rate is read,
     * or when a new detection starts after the old one ended.
     */
    private static Map<String, BatchTaskRate>           detectionRates           = new ConcurrentHashMap<>();
    /**
     * The pool keeps 5 core threads and grows to 10, and threads above the core count exit after
     * 60 idle seconds. At most 50 tasks can wait in the queue. Once 10 threads are busy and the
     * queue is full, CallerRunsPolicy runs the task on the submitting thread, which here still
     * holds the detectionRates lock. Daemon threads do not keep the JVM alive.
     */
    private static ThreadPoolExecutor                   detectionExecutor        = new ThreadPoolExecutor(5, 10, 60L,
            TimeUnit.SECONDS,
            new LinkedBlockingDeque<Runnable>(50),
            new ThreadFactoryBuilder().setNameFormat("serviceOnlineDetectionExecutor-%d").setDaemon(true).build(),
            new ThreadPoolExecutor.CallerRunsPolicy());

    /**
     * Runs when the bean is destroyed. shutdown refuses new tasks but lets queued and running
     * detections finish. The executor is static, so this affects every instance.
     */
    @PreDestroy
    public void shutdown() {
        if (detectionExecutor != null) {
            detectionExecutor.shutdown();
        }
    }

    /**
     * @description 检测服务在线状态
     * @param login_user
     * @param serviceIds
     * @return boolean
     */
    @Override
    public boolean detectionServiceInfoOnlineStatus(String login_user, List<Integer> serviceIds) {
        // The check, submit and put steps run under one lock. Two concurrent requests for the same
        // user therefore cannot both pass checkDetectionNotRunning and start duplicate detections.
        synchronized (detectionRates) {
            // Throws HttpException 400 if this user's previous detection has not reached a rate of
            // 1.
            checkDetectionNotRunning(login_user);
            List<ServiceInfo> serviceInfos = selectServiceInfosForUser(login_user, serviceIds);

            // Null when the user name is empty or no service matched. In that case nothing is
            // recorded, and polling the rate returns null.
            BatchTaskRate taskRate = submitOnlineDetection(serviceInfos);
            if(taskRate != null){
                detectionRates.put(login_user, taskRate);
            }
        }
        
        // Returns true whether or not a task was started. Only an already-running detection is
        // reported, and that is done by the exception.
        return true;
    }

    @Override
    public BatchTaskRate getDetectionServiceInfoStatusRate(String login_user) {
        // Reads take no lock. The map is a ConcurrentHashMap, so get and remove are atomic on
        // their own.
        if (StringUtils.isEmpty(login_user)) {
            return null;
        }
        BatchTaskRate taskRate = detectionRates.get(login_user);
        // A finished rate (1) is returned once and then removed, so the next poll returns null. A
        // rate below 1 stays in the map.
        if(taskRate != null && taskRate.getRate() == 1){
            detectionRates.remove(login_user);
        }
        return taskRate;
    }

    /**
     * @description 检测可管理服务的在线状态
     * @param login_user
     * @param serviceIds
     * @return boolean
     */
    @Override
    public boolean detectionServiceInfoOnlineStatusManageable(String login_user, List<Integer> serviceIds) {
        synchronized (detectionRates) {
            // Uses the suffixed key, so this check only conflicts with an earlier manageable
            // detection of the same user.
            checkDetectionNotRunning(toManageableUserName(login_user));
            List<ServiceInfo> serviceInfos = selectManageableServices(login_user, serviceIds);

            BatchTaskRate taskRate = submitOnlineDetection(serviceInfos);
            if(taskRate != null){
                detectionRates.put(toManageableUserName(login_user), taskRate);
            }
        }
        
        return true;
    }

    @Override
    public BatchTaskRate getDetectionServiceInfoStatusRateManageable(String login_user) {
        // Polls the suffixed entry with the same one-shot removal rule as the plain rate.
        return getDetectionServiceInfoStatusRate(toManageableUserName(login_user));
    }

    /**
     * @description 更新服务地址的credential
     * @param serviceRootUrlId
     * @param credentialId
     * @return boolean
     */
    @Override
    @Transactional
    public boolean updateRootUrlCredentialById(Integer serviceRootUrlId, Integer credentialId) {
        // A missing root URL makes this a no-op that still returns true.
        ServiceRootUrl serviceRootUrl = serviceRootUrlDao.selectServiceRootUrlById(serviceRootUrlId);
        if (null != serviceRootUrl) {
            // Only the services registered under this root URL that use its old credential are
            // updated; its public services, which have no credential, keep none.
            Integer oldCredentialId = serviceRootUrl.credentialId;
            // oldCredentialId was read before any update. For example, with a root credential of
            // 3, services holding 3 move to the new id, while services holding null or 5 keep
            // their value.
            List<ServiceInfo> rootUrlServices = serviceInfoDao.selectServiceInfoByRootUrlId(serviceRootUrlId);
            if (CollectionUtils.isNotEmpty(rootUrlServices)) {
                for (ServiceInfo rootUrlService : rootUrlServices) {
                    if (Objects.equals(rootUrlService.credentialId, oldCredentialId)) {
                        serviceInfoDao.updateCredential(rootUrlService.id, credentialId);
                    }
                }
            }
            // The root URL row is changed after its services, and no proxy cache is cleared in
            // this method.
            serviceRootUrlDao.updateCredentialById(serviceRootUrlId, credentialId);
        }
        return true;
    }

    /**
     * @description 更新服务的credential
     * @param serviceId
     * @param credentialId
     * @return boolean
     */
    @Override
    public boolean updateServiceCredentialById(Integer serviceId, Integer credentialId) {
        // The proxy cache for the service is cleared only when the row was actually updated.
        boolean result = serviceInfoDao.updateCredential(serviceId, credentialId);
        if (result) {
            clearProxyCacheForServices(Arrays.asList(serviceId));
        }
        return result;
    }

    private String toManageableUserName(String login_user){
        return login_user + manageableSuffix;
    }

    /**
     * An empty login name yields an empty list, which submitOnlineDetection turns into no task.
     */
    private List<ServiceInfo> selectServiceInfosForUser(String login_user, List<Integer> serviceIds) {
        if(StringUtils.isEmpty(login_user)){
            return Collections.<ServiceInfo>emptyList();
        }
        return getServiceInfosByUser(login_user, serviceIds);
    }

    public List<ServiceInfo> getServiceInfosByUser(String login_user, List<Integer> serviceIds) {
        return serviceInfoDao.selectServiceInfosByUser(login_user, serviceIds);
    }

    public List<ServiceInfo> getAllCanManagedServices(List<String> userNames, List<Integer> serviceIds) {
        return serviceInfoDao.selectAllCanManagedServices(userNames, serviceIds);
    }

    /**
     * Manageable services are read through getAllCanManagedServices, with a user-name list that
     * depends on role and department settings.
     */
    private List<ServiceInfo> selectManageableServices(String login_user, List<Integer> serviceIds) {
        if(StringUtils.isEmpty(login_user)){
            return Collections.<ServiceInfo>emptyList();
        }
        // Department filtering counts as on only when the manager, its setting and
        // departmentSetting are all non-null and enable is true.
        boolean isDepartmentEnable = ObjectUtils.allNotNull(IportalSettingManager.getInstance(), IportalSettingManager.getInstance().getIportalSetting(),
                IportalSettingManager.getInstance().getIportalSetting().departmentSetting) &&
                IportalSettingManager.getInstance().getIportalSetting().departmentSetting.enable;
        // The name list stays empty for administrators and whenever departments are off. Only a
        // non-admin with departments on gets the names the department component allows.
        List<String> canManagedUserNames = Collections.emptyList();
        //如果不是admin，且开启部门功能
        if (!isCurrentUserAdmin() && isDepartmentEnable) {
            canManagedUserNames = IportalManagerUtil.getCanManagedUserNames(departmentComponent, login_user);
        }
        return getAllCanManagedServices(canManagedUserNames, serviceIds);
    }

    private boolean isCurrentUserAdmin() {
        // Uses the Shiro subject bound to the current thread. With no subject, or without the
        // "ADMIN" role, the user is not treated as admin.
        Subject currentUser = ThreadContext.getSubject();
        if (null != currentUser && currentUser.hasRole("ADMIN")) {
            return true;
        }
        return false;
    }

    /**
     * Returns the progress tracker right after queueing the task, before any service is checked.
     * The tracker is sized to the number of services, and the task updates it as it runs.
     */
    private BatchTaskRate submitOnlineDetection(List<ServiceInfo> serviceInfos){
        if (CollectionUtils.isEmpty(serviceInfos)) {
            return null;
        }
        BatchTaskRate taskRate = new BatchTaskRate(serviceInfos.size());
        CheckServiceOfflineTask checkTask = new CheckServiceOfflineTask(serviceInfos, taskRate);
        detectionExecutor.submit(checkTask);
        return taskRate;
    }

    /**
     * A rate below 1 means detection is still running, so the request is rejected with 400. For
     * example, 0.4 throws, while 1 lets the caller continue.
     */
    private void checkDetectionNotRunning(String name) {
        BatchTaskRate taskRate = detectionRates.get(name);
        if (taskRate != null && taskRate.getRate() < 1) {
            throw new HttpException(400,
                    resourceManager.getMessage(IPortalResource.IPORTAL_SERVICE_DETECTION_TASK_REPEAT));
        }

        // 检测任务结束了才允许继续任务
        if (taskRate != null && taskRate.getRate() == 1 && taskRate.getTaskEndTime() > -1) {
            detectionRates.remove(name);
        }
    }

    /**
     * 服务添加到数据库中
     */
    @Override
    @Transactional
    public boolean addServiceInfo(ServiceInfo serviceInfo) {
        // A null argument inserts nothing and still returns true.
        if (null != serviceInfo) {
            // 设置加入时的审核状态, 根据用户配置决定
            serviceInfo.setCheckStatus(IportalResourceCheckUtil.initResourceCheckStatus(ResourceType.SERVICE));
            // Tags and permissions are keyed by serviceInfo.getId(), so they are written after the
            // insert. The count snapshot is taken after the insert, so it includes this service.
            serviceInfoDao.insertServiceInfo(serviceInfo);
            tagDao.insertServiceTags(serviceInfo.getId(), serviceInfo.getUserName(), serviceInfo.getTags());
            iportalPermissionDao.insertServicePermissions(serviceInfo.getId(), serviceInfo.getAuthorizeSetting());
            saveResourceCountSnapShot();
            // 服务添加时同时创建地图、三维场景及子资源
            createViewerMaps(serviceInfo);
            createSceneInfos(serviceInfo);
            addSubresource(serviceInfo);
            // The index entry is created last, after all database rows for the service exist.
            ResourceESMessenger.getInstance().createService(serviceInfo);
        }
        return true;
    }

    @Override
    public void saveAddedMapThumbnails(boolean isDataItemService) {
        // Each staged map gets its own new Thread, not a pool thread. The ThreadLocal is cleared
        // even when the list is empty, so a reused request thread cannot pick up maps from an
        // earlier registration.
        List<ViewerMap> addedMaps = pendingThumbnailMaps.get();
        if (CollectionUtils.isNotEmpty(addedMaps)) {
            for (ViewerMap map : addedMaps) {
                new Thread(new MapThumbnailThread(viewerMapComponent, map, true, isDataItemService)).start();
            }
        }
        pendingThumbnailMaps.remove();
    }

    /**
     * 服务添加时同时创建地图
     * 
     * @param serviceInfo
     */
    private void createViewerMaps(ServiceInfo serviceInfo) {
        // Does nothing when no map names were requested, and then pendingThumbnailMaps keeps its
        // previous value.
        if (CollectionUtils.isNotEmpty(serviceInfo.addedMapNames)) {
            String dataItemServiceToken = null;
            if(serviceInfo.isDataItemService){
                MonitorNodeInfo nodeInfo = MonitorNodesInfoUtils.getInstance().getMonitorNodeInfoByAddress(serviceInfo.linkPage.split("/services/")[0]);
                if(null!=nodeInfo && StringUtils.isNotEmpty(nodeInfo.managerToken)){
                    dataItemServiceToken = nodeInfo.managerToken;
                }
            }
            String tokenParamValueFromUrl = UrlTool.getParamValueFromUrl(serviceInfo.linkPage, tokenParamName);
            // An empty token parameter becomes null. The node token from above takes priority over
            // the token in the URL.
            String token = StringUtils.isEmpty(tokenParamValueFromUrl)?null:tokenParamValueFromUrl;
            String finalToken =  dataItemServiceToken!=null ? dataItemServiceToken : token;
            List<ViewerMap> addedViewerMaps = new ArrayList<ViewerMap>();
            for (String mapName : serviceInfo.addedMapNames) {
                try {
                    // The map is built from linkPage with its query string removed. The token
                    // travels as a separate argument.
                    ViewerMap map = LayerAnalyzerUtils.buildMap(StringUtils.substringBefore(serviceInfo.linkPage, "?"), serviceInfo.proxiedUrl, mapName,
                            serviceInfo.type, null, serviceInfo.isDataItemService, finalToken);
                    map.userName = serviceInfo.userName;
                    // The lists are copied, so later changes to the map's tags or permissions do
                    // not alter the service's lists.
                    map.tags = new ArrayList<String>(serviceInfo.tags);
                    map.authorizeSetting = new ArrayList<IportalAuthorizeEntity>(serviceInfo.authorizeSetting);
                    viewerMapComponent.addViewerMap(map);

                    // 预览地址中的代理地址替换为服务地址
                    if (StringUtils.isNotEmpty(serviceInfo.proxiedUrl) && StringUtils.isNotEmpty(map.thumbnail)) {
                        map.thumbnail = URLDecoder.decode(map.thumbnail, utf8CharsetName);
                        if (serviceInfo.linkPage.contains("?")) {
                            map.thumbnail = map.thumbnail.replace(URLDecoder.decode(serviceInfo.proxiedUrl, utf8CharsetName), StringUtils.substringBefore(
                                    serviceInfo.linkPage, "?"));
                        } else {
                            map.thumbnail = map.thumbnail
                                    .replace(URLDecoder.decode(serviceInfo.proxiedUrl, utf8CharsetName), serviceInfo.linkPage);
                        }
                        // 预览地址附加token
                        if (StringUtils.isNotBlank(finalToken)) {
                            map.thumbnail = UrlTool.addOrUpdateUrlParam(map.thumbnail, tokenParamName, finalToken);
                        }
                    }
                    addedViewerMaps.add(map);

                } catch (ClientProtocolException e) {
                    logger.warn(e.getMessage(), e);
                } catch (IOException e) {
                    logger.warn(e.getMessage(), e);
                }
            }
            // Only maps that were built without an exception are staged for thumbnails.
            pendingThumbnailMaps.set(addedViewerMaps);
        }
    }

    /**
     * 服务添加时同时创建三维场景
     * 
     * @param serviceInfo
     */
    private void createSceneInfos(ServiceInfo serviceInfo) {
        if (CollectionUtils.isNotEmpty(serviceInfo.addedSceneNames)) {
            for (String sceneName : serviceInfo.addedSceneNames) {
                try {
                    // The scene is analysed against the address chosen by chooseServiceUrl, which
                    // depends on the global proxy setting.
                    SceneInfo sceneInfo = LayerAnalyzerUtils.analysisRestScene(sceneName, chooseServiceUrl(serviceInfo));
                    sceneInfo.userName = serviceInfo.userName;

                    // When the service has no proxied URL, the token query parameter from linkPage
                    // is carried onto the scene URL.
                    if (StringUtils.isBlank(serviceInfo.proxiedUrl)) {
                        String token = UrlTool.getParamValueFromUrl(serviceInfo.linkPage, tokenParamName);
                        sceneInfo.url = UrlTool.addOrUpdateUrlParam(sceneInfo.getUrl(), tokenParamName, token);
                    }
                    sceneInfo.tags = new ArrayList<String>(serviceInfo.tags);
                    sceneInfo.authorizeSetting = new ArrayList<IportalAuthorizeEntity>(serviceInfo.authorizeSetting);
                    sceneInfoComponent.addSceneInfo(sceneInfo);

                } catch (IOException e) {
                    logger.warn(e.getMessage(), e);
                }
            }
        }
    }

    // 根据服务代理相关配置选取用于生成结果地图地址的服务地址
    private String chooseServiceUrl(ServiceInfo serviceInfo) {
        // Returns proxiedUrl when service proxying is enabled, and linkPage otherwise. This
        // assumes the setting manager returns a non-null setting.
        IportalServiceProxy serviceProxy = IportalSettingManager.getInstance().getIportalSetting().serviceProxy;
        if (null != serviceProxy && serviceProxy.enable) {
            return serviceInfo.proxiedUrl;
        }
        return serviceInfo.linkPage;
    }

    @Override
    public BatchTaskRate batchRegister(BatchRegisterSetting batchRegisterSetting, User user) {
        // The generator picks a batch register implementation from the setting. Passing this
        // component lets that register work through it, and the returned rate tracks progress.
        AbstractServiceBatchRegister serviceBatchRegister = ServiceBatchRegisterGenerator.getInstance().generate(batchRegisterSetting);
        serviceBatchRegister.setServiceInfoComponent(this);
        return serviceBatchRegister.batchRegister(batchRegisterSetting, user);
    }

    @Transactional
    @Override
    public Page<ServiceInfo> getServiceInfos(ServiceSearchParameter searchParameter) {
        // dirIds is copied because applyDirectoryFilters replaces it with the expanded directory
        // list. The copy is put back so the returned search parameter echoes the caller's
        // directories.
        Page<ServiceInfo> serviceInfoPage = null;
        Integer[] sourceDirIds = null;
        if (ArrayUtils.isNotEmpty(searchParameter.dirIds)) {
            sourceDirIds = Arrays.copyOf(searchParameter.dirIds, searchParameter.dirIds.length);
        }
        applyDirectoryFilters(searchParameter);

        // When directories were requested but none of them holds a service, an empty page is
        // returned without querying services.
        if (ArrayUtils.isNotEmpty(searchParameter.dirIds) && ArrayUtils.isEmpty(searchParameter.resourceIds)) {
            serviceInfoPage = new Page<ServiceInfo>();
            serviceInfoPage.content = Lists.newArrayList();
            // Filter fields filled in internally are cleared before the parameter is attached to
            // the page.
            searchParameter.groupIds = null;
            searchParameter.resourceIds = null;
            searchParameter.currentUser = null;
            searchParameter.dirIds = sourceDirIds;
            serviceInfoPage.setSearchParameter(searchParameter);
            return serviceInfoPage;
        }

        // A query exception is logged, and the method falls through to an empty page.
        try {
            serviceInfoPage = serviceInfoDao.selectServiceInfos(searchParameter);
        } catch (Exception e) {
            logger.warn(e.getMessage(), e);
        }

        if (null == serviceInfoPage) {
            serviceInfoPage = new Page<ServiceInfo>();
        }

        // Each row costs two more queries: one for its tags and one for its favorite count.
        if (CollectionUtils.isNotEmpty(serviceInfoPage.content)) {
            for (ServiceInfo si : serviceInfoPage.content) {
                si.setTags(tagDao.selectServiceTagsById(si.getId()));
                si.favoriteCount = userFavoriteResourceDao.selectResourceFavoriteCount(ResourceType.SERVICE, si.getId());
            }
        }

        searchParameter.groupIds = null;
        searchParameter.resourceIds = null;
        searchParameter.currentUser = null;
        searchParameter.dirIds = sourceDirIds;
        searchParameter.departmentIds = null;
        serviceInfoPage.setSearchParameter(searchParameter);
        return serviceInfoPage;
    }

    /**
     * Changes searchParameter in place, and both the listing and the count methods rely on these
     * fields. groupIds and departmentIds are set only when currentUser is present.
     */
    private void applyDirectoryFilters(ServiceSearchParameter searchParameter) {
        if (searchParameter.currentUser != null) {
            searchParameter.groupIds = ListTool.toArray(directoryInfoDao.getGroupIdsByCurrentUser(searchParameter.currentUser.name));
            searchParameter.departmentIds = ListTool.toArray(IportalManagerUtil.getCanReadDepartmentIds(departmentComponent, searchParameter.currentUser.name));
        }

        // The requested directories are expanded, with subdirectories depending on returnSubDir.
        // resourceIds becomes the service ids inside them, so an empty result means no service
        // matches those directories.
        if (searchParameter.dirIds != null && searchParameter.dirIds.length > 0) {
            searchParameter.dirIds = IportalManagerUtil.getDirIdsWithSubDirIdsOrNot(directoryInfoDao, searchParameter.returnSubDir,
                    searchParameter.dirIds);
            searchParameter.resourceIds = ListTool
                    .toArray(directoryInfoDao.getResourceIdsByDirIds(Arrays.asList(searchParameter.dirIds), DirectoryResourceType.SERVICE));
        } else if (searchParameter.isNotInDir != null && searchParameter.isNotInDir) {
            // 在没有筛选组，也要限制资源id的范围在isNotInDir类型的资源中选取
            searchParameter.resourceIds = ListTool.toArray(directoryInfoDao.getResourceIdsByDirIds(null, DirectoryResourceType.SERVICE));
        }
    }

    @Override
    public Integer getServiceCountBySearchParameter(ServiceSearchParameter searchParameter) {
        // The same in-place filtering as the listing, without restoring dirIds. Directories with
        // no services give 0 without a count query.
        applyDirectoryFilters(searchParameter);
        if (ArrayUtils.isNotEmpty(searchParameter.dirIds) && ArrayUtils.isEmpty(searchParameter.resourceIds)) {
            return 0;
        }
        return serviceInfoDao.selectServiceCountBySearchParameter(searchParameter);
    }

    /**
     * 根据目录统计服务数量
     * 
     * @param searchParameter
     * @return Map
     */
    @Override
    public Map<Integer, Integer> getServiceCountMapBySearchParameter(ServiceSearchParameter searchParameter) {
        Map<Integer, Integer> serviceCountMap = new HashMap<>();
        applyDirectoryFilters(searchParameter);
        // Unless resourceIds was already set, this returns early when directories were requested,
        // or when isNotInDir is not TRUE. The map then holds 0 for each requested directory, or is
        // empty if no directories were given.
        if (ArrayUtils.isEmpty(searchParameter.resourceIds) && (ArrayUtils.isNotEmpty(searchParameter.dirIds) || !Boolean.TRUE.equals(searchParameter.isNotInDir))) {
            initZeroCountsForDirs(serviceCountMap, searchParameter.dirIds);
            return serviceCountMap;
        }
        List<Integer> serviceIds = serviceInfoDao.selectServiceIdBySearchParameter(searchParameter);
        // With no directories and isNotInDir TRUE, the whole answer is key -1 mapped to the number
        // of matching ids, for example {-1: 4}.
        if (ArrayUtils.isEmpty(searchParameter.dirIds) && Boolean.TRUE.equals(searchParameter.isNotInDir)) {
            serviceCountMap.put(-1, CollectionUtils.isNotEmpty(serviceIds) ? serviceIds.size() : 0);
            return serviceCountMap;
        }
        if (CollectionUtils.isEmpty(serviceIds)) {
            initZeroCountsForDirs(serviceCountMap, searchParameter.dirIds);
            return serviceCountMap;
        }
        // Per-directory counts for the matched ids are rolled up only when directories were
        // requested.
        Map<Integer, Integer> dirResourceCountMap = directoryInfoDao.selectDirResourceCount(serviceIds);
        if (dirResourceCountMap != null && dirResourceCountMap.size() > 0 && ArrayUtils.isNotEmpty(searchParameter.dirIds)) {
            List<BasicDirInfo> dirs = directoryInfoDao.getDirInfosByIds(Arrays.asList(searchParameter.dirIds));
            // dirMap holds only the requested directories after expansion, so a roll-up climbs
            // parents only while they are in that set.
            Map<Integer, BasicDirInfo> dirMap = dirs.stream().collect(Collectors.toMap(dir -> dir.id, dir -> dir));
            for (Map.Entry<Integer, Integer> dirResourceCountEntry : dirResourceCountMap.entrySet()) {
                // Example: directories 1 and 3 are requested, 3 is a child of 1, and the raw
                // counts are {3:2, 1:1}. The result is {1:3, 3:2}. A directory's parent outside
                // dirMap still receives the count, but climbing stops there.
                accumulateDirCount(dirMap, dirResourceCountEntry.getKey(), dirResourceCountEntry.getValue(), serviceCountMap);
            }
        }
        // Requested directories that matched nothing are filled with 0, and existing counts are
        // left alone.
        initZeroCountsForDirs(serviceCountMap, searchParameter.dirIds);
        return serviceCountMap;
    }

    /**
     * Adds count to dirId and, first, recursively to each ancestor known in dirMap. A directory
     * missing from dirMap still gets its own entry. Parent links are assumed to form no cycle, or
     * the recursion would not end.
     */
    private void accumulateDirCount(Map<Integer, BasicDirInfo> dirMap, Integer dirId, Integer count, Map<Integer, Integer> dirResourceCountMap) {
        BasicDirInfo dir = dirMap.get(dirId);
        if (dir != null && dir.parentDirId != null) {
            accumulateDirCount(dirMap, dir.parentDirId, count, dirResourceCountMap);
        }
        if (dirResourceCountMap.get(dirId) != null) {
            dirResourceCountMap.put(dirId, dirResourceCountMap.get(dirId) + count);
        } else {
            dirResourceCountMap.put(dirId, count);
        }
    }

    /**
     * Puts 0 only for ids not yet present, so accumulated counts are never overwritten.
     */
    private void initZeroCountsForDirs(Map<Integer, Integer> serviceCountMap, Integer[] dirIds) {
        if (ArrayUtils.isNotEmpty(dirIds)) {
            for (Integer dirId : dirIds) {
                if (!serviceCountMap.containsKey(dirId)) {
                    serviceCountMap.put(dirId, 0);
                }
            }
        }
    }

    @Transactional
    @Override
    public Page<ServiceInfo> getServiceInfosByUser(ServiceSearchParameter searchParameter) {
        // Unlike getServiceInfos, no directory filters are applied here, and tags are not loaded.
        // Only authorize settings are filled in.
        Page<ServiceInfo> serviceInfoPage = serviceInfoDao.selectServiceInfos(searchParameter);
        fillAuthorizeSettings(serviceInfoPage.content);
        searchParameter.currentUser = null;
        serviceInfoPage.setSearchParameter(searchParameter);
        return serviceInfoPage;
    }

    @Override
    public List<ServiceInfo> getServiceInfosByIsBatch(Boolean isBatch) {
        return serviceInfoDao.selectServiceInfosByIsBatch(isBatch);
    }

    @Transactional
    @Override
    public boolean deleteServiceInfos(List<Integer> serviceIds, User user) {
        boolean result = false;
        boolean hasPermiss = true;
        for (int serviceId : serviceIds) {
            hasPermiss = iportalPermissionDao.hasServicePermission(serviceId, user, IportalAuthorizeEntity.PermissionType.DELETE);
            if (!hasPermiss) {
                break;
            }
        }
        if (hasPermiss) {
            result = serviceInfoDao.deleteServiceInfo(serviceIds);
            // Related rows, the index and favorites are cleaned up only when the service rows were
            // deleted. The snapshot is taken before that cleanup.
            if (result) {
                saveResourceCountSnapShot();
                deleteServiceRelatedData(serviceIds);
                removeFromSearchAndFavorites(serviceIds);
            }
        } else {
            throw new HttpException(Status.CLIENT_ERROR_UNAUTHORIZED,
                    resourceManager.getMessage(IPortalResource.IPORTALRESOURCE_USER_IS_NOT_AUTHORIZED));
        }

        return result;
    }

    @Transactional
    @Override
    public ServiceInfo getServiceInfoById(Integer serviceId) {
        // Returns null for an unknown id. Otherwise it adds tags, user, group and department
        // permissions, and the favorite count.
        ServiceInfo serviceInfo = serviceInfoDao.selectServiceInfoById(serviceId);
        if (null != serviceInfo) {
            serviceInfo.setTags(tagDao.selectServiceTagsById(serviceId));
            fillAuthorizeSettings(Arrays.asList(serviceInfo));
            serviceInfo.favoriteCount = userFavoriteResourceDao.selectResourceFavoriteCount(ResourceType.SERVICE, serviceId);
        }
        return serviceInfo;
    }

    @Override
    public ServiceInfo getServiceInfoByLinkPageAndUsername(String linkPage, String userName) {
        return serviceInfoDao.selectServiceInfoByLinkPageAndUsername(linkPage, userName);
    }

    @Transactional
    @Override
    public boolean updateServiceInfo(Integer serviceId, ServiceInfo serviceInfo, User user) {
        // There are two paths. A changed, non-empty linkPage updates only the address, map and
        // scene data. Otherwise the title, map info and tags are updated, and permissions too when
        // the owner edits.
        ServiceInfo oldServiceInfo = serviceInfoDao.selectServiceInfoById(serviceId);
        // 服务地址发生变化时
        if (StringUtils.isNotEmpty(serviceInfo.linkPage) && !serviceInfo.linkPage.equals(oldServiceInfo.linkPage)) {
            // 代理地址不为空时重新生成代理地址
            if (StringUtils.isNotEmpty(oldServiceInfo.proxiedUrl)) {
                try {
                    serviceInfo.proxiedUrl = ServiceProxiedUrlUtils.getInstance().getAvailableProxiedUrl(serviceInfo.linkPage);
                } catch (MalformedURLException e) {
                    throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, e.getMessage(), e);
                }
            }
            serviceInfoDao.updateServiceInfo(serviceInfo);
            serviceInfoDao.updateMapInfos(serviceId, serviceInfo.mapInfos);
            serviceInfoDao.updateServiceSceneInfos(serviceId, serviceInfo.scenes);
            ResourceESMessenger.getInstance().updateResourceItem(serviceInfo, false);
            // This is the same call that updateCheckStatusById uses to invalidate cached user
            // permission lists.
            iportalPermissionDao.clearUserPermissionCache(Collections.singletonList(null));
        } else {
            // Renaming a data item service also renames its dataset service. The name is taken
            // from the old linkPage, so ".../services/data-x/rest/maps" gives "data-x".
            if (oldServiceInfo.isDataItemService && !oldServiceInfo.resTitle.equals(serviceInfo.resTitle)) {
                String serviceName = oldServiceInfo.linkPage.split("/services/")[1].split("/rest")[0];
                dataServiceInfoDao.updatServiceNameByServiceId(serviceName, serviceInfo.resTitle);
            }
            serviceInfo.proxiedUrl = null;
            serviceInfoDao.updateServiceInfo(serviceInfo);

            serviceInfoDao.updateMapInfos(serviceId, serviceInfo.mapInfos);

            // Tags are replaced by deleting and then re-inserting, not merged.
            tagDao.deleteServiceTags(serviceId);
            tagDao.insertServiceTags(serviceId, serviceInfo.getUserName(), serviceInfo.getTags());

            // 权限处理
            String registerUserName = serviceInfoDao.selectUserName(serviceId);
            if (user.name.equals(registerUserName)) {
                List<IportalAuthorizeEntity> oriPermiss = iportalPermissionDao.selectServicePermission(serviceId);
                // Both diffs are taken from oriPermiss, which is read before the delete below.
                // Computing them after the delete would report every new user as gained.
                List<String> revokeUserNames = findRevokedUserNames(oriPermiss, serviceInfo.authorizeSetting);
                List<String> addUserNames = findGainedUserNames(oriPermiss, serviceInfo.authorizeSetting, user.name);
                List<Integer> serviceIds = new ArrayList<Integer>();
                serviceIds.add(serviceId);
                iportalPermissionDao.deleteServicePermission(serviceIds);
                iportalPermissionDao.insertServicePermissions(serviceId, serviceInfo.authorizeSetting);

                // 清除该服务的代理缓存
                clearProxyCacheForServices(serviceIds);

                // 更新被降权的用户对该服务的申请记录
                updateApplyStatusAndNotify(serviceId, revokeUserNames, user.name, ApplyStatus.REFUSE,
                        resourceManager.getMessage(IPortalResource.IPORTALSERVICERESOURCE_AUTHORIZATION_REVOKED));
                // 更新被升权的用户对该服务的申请记录
                updateApplyStatusAndNotify(serviceId, addUserNames, user.name, ApplyStatus.PASS,
                        resourceManager.getMessage(IPortalResource.IPORTALSERVICERESOURCE_AUTHORIZATION_GOTTEN));
                // The true flag is passed only on the path where permissions were rewritten.
                ResourceESMessenger.getInstance().updateResourceItem(serviceInfo, true);
            } else {
                ResourceESMessenger.getInstance().updateResourceItem(serviceInfo, false);
            }
        }
        return true;
    }

    @Override
    public boolean updateServiceInfo(ServiceInfo serviceInfo) {
        return serviceInfoDao.updateServiceInfo(serviceInfo);
    }

    @Override
    public boolean updateMapInfos(Integer serviceId, List<MapInfo> mapInfos) {
        return serviceInfoDao.updateMapInfos(serviceId, mapInfos);
    }

    @Override
    public boolean updateServiceSceneInfos(Integer serviceId, List<ServiceSceneInfo> serviceScneInfos) {
        return serviceInfoDao.updateServiceSceneInfos(serviceId, serviceScneInfos);
    }

    @Transactional
    @Override
    public boolean deleteServiceInfo(Integer serviceId, User user) {
        // This is the single-service form of the permission-checked delete. The snapshot is taken
        // after the related data is removed.
        boolean result = false;
        boolean hasPermiss = true;
        List<Integer> serviceIds = new ArrayList<Integer>();
        serviceIds.add(serviceId);
        hasPermiss = iportalPermissionDao.hasServicePermission(serviceId, user, IportalAuthorizeEntity.PermissionType.DELETE);

        if (hasPermiss) {
            result = serviceInfoDao.deleteServiceInfo(serviceIds);
            if (result) {
                deleteServiceRelatedData(serviceIds);
                saveResourceCountSnapShot();
                removeFromSearchAndFavorites(serviceIds);
            }
        } else {
            throw new HttpException(Status.CLIENT_ERROR_UNAUTHORIZED,
                    resourceManager.getMessage(IPortalResource.IPORTALRESOURCE_USER_IS_NOT_AUTHORIZED));
        }

        return result;
    }

    /**
     * Every change that affects proxied access ends here, so the proxy cache entries for these ids
     * are dropped.
     */
    private void clearProxyCacheForServices(List<Integer> serviceIds) {
        proxyCacheComponentWrapper.deleteServices(serviceIds.toArray(new Integer[serviceIds.size()]));
    }

    /**
     * Removes tags, permissions, spatial permissions, map, scene and subresource rows, apply and
     * check records, access records and keycode links, and finally the proxy cache entries. Access
     * records go to the DAO when isSuperMapOL() holds, and to the index otherwise.
     */
    private void deleteServiceRelatedData(List<Integer> serviceIds) {
        tagDao.deleteServiceTags(serviceIds);
        iportalPermissionDao.deleteServicePermission(serviceIds);
        spatialPermissionDao.deleteSpatialPermissionsByResourcesOrAuthObjects(new SpatialPermissionDeleteParameter(ResourceType.SERVICE, serviceIds));
        serviceInfoDao.deleteMapInfo(serviceIds);
        serviceInfoDao.deleteServiceSceneInfo(serviceIds);
        serviceInfoDao.deleteServiceSubresourceByServiceIds(serviceIds);
        applyInfoDao.deleteApplyInfosByResourceIds(ResourceType.SERVICE, serviceIds);
        checkInfoDao.deleteResourceCheckInfos(ResourceType.SERVICE, serviceIds);
        if (SupermapOnlineUtil.isSuperMapOL()) {
            proxyServiceAccessRecordDao.deleteRecordsByServiceIds(serviceIds);
        } else {
            ResourceESMessenger.getInstance().deleteAccessRecords(ResourceType.SERVICE, serviceIds);
        }
        keycodeResourceDao.deleteByResources(serviceIds, KeyResourceTypeEnum.SERVICE);

        clearProxyCacheForServices(serviceIds);
    }

    @Override
    public Boolean isEnable(Integer serviceId) {
        return serviceInfoDao.isEnable(serviceId);
    }

    @Override
    public Boolean isRegistered(String linkPage) {
        return serviceInfoDao.isRegistered(linkPage);
    }

    @Override
    public boolean updateEnable(List<Integer> serviceIds, Boolean enable) {
        // On success, each service's index entry gets its enable flag, and then the proxy cache is
        // cleared for all of them.
        boolean result = serviceInfoDao.updateEnable(serviceIds, enable);

        if (result) {
            if (CollectionUtils.isNotEmpty(serviceIds)) {
                serviceIds.forEach(serviceId -> {
                    updateResourceItemField(serviceId, UpdateResourceEntity.ItemField.ENABLE, enable);
                });
            }
            clearProxyCacheForServices(serviceIds);
        }

        return result;
    }
    
    /**
     * Returns the user names that had a USER entry before and lack one now; group and department
     * entries are ignored. For example, old [alice, bob] and new [bob, carol] give [alice].
     */
    private List<String> findRevokedUserNames(List<IportalAuthorizeEntity> oriPermiss, List<IportalAuthorizeEntity> authoZieEntities) {
        if (CollectionUtils.isEmpty(oriPermiss)) {
            return new ArrayList<String>();
        } else {
            List<String> oriUserNames = extractUserNames(oriPermiss);
            List<String> revokeUserNames = new ArrayList<String>();
            List<String> authoZieNames = extractUserNames(authoZieEntities);
            for (String userName : oriUserNames) {
                if (!authoZieNames.contains(userName)) {
                    revokeUserNames.add(userName);
                }
            }
            return revokeUserNames;
        }
    }

    /**
     * Returns the user names new in the setting, skipping the login user regardless of case. For
     * example, old [bob], new [bob, carol, Owner] and login "owner" give [carol]. The old-list
     * check is case-sensitive.
     */
    private List<String> findGainedUserNames(List<IportalAuthorizeEntity> oriPermiss, List<IportalAuthorizeEntity> authoZieEntities, String loginUser) {
        if (CollectionUtils.isEmpty(authoZieEntities)) {
            return new ArrayList<String>();
        } else {
            List<String> oriUserNames = extractUserNames(oriPermiss);
            List<String> reallyAddUserNames = new ArrayList<String>();
            List<String> afterUpdateUserNames = extractUserNames(authoZieEntities);
            for (String userName : afterUpdateUserNames) {
                if (!oriUserNames.contains(userName) && !loginUser.equalsIgnoreCase(userName)) {
                    reallyAddUserNames.add(userName);
                }
            }
            return reallyAddUserNames;
        }
    }

    /**
     * Null or empty input gives an empty list, and only USER-type entries contribute names.
     */
    private List<String> extractUserNames(List<IportalAuthorizeEntity> authorizeEntities) {
        List<String> userNames = new ArrayList<String>();
        if (CollectionUtils.isEmpty(authorizeEntities)) {
            return userNames;
        }
        for (IportalAuthorizeEntity entity : authorizeEntities) {
            if (IportalAuthorizeEntityBase.EntityType.USER.equals(entity.entityType)) {
                userNames.add(entity.entityName);
            }
        }
        return userNames;
    }
    
    /**
     * Bulk-updates the apply status, then sends one unread notification per user who has an apply
     * record. Users without a record get no message.
     */
    private void updateApplyStatusAndNotify(Integer serviceId, List<String> userNames, String admin, ApplyStatus applyStatus, String feedBack) {
        if (CollectionUtils.isEmpty(userNames)) {
            return;
        }
        applyInfoDao.updateApplyStatus(ResourceType.SERVICE, serviceId, userNames, admin, applyStatus, feedBack);

        // 通知更新
        for (String userName : userNames) {
            ResourceApplyInfo applyInfo = applyInfoDao.selectApplyInfo(ResourceType.SERVICE, serviceId, userName);
            if (applyInfo != null) {
                MessageInfo message = new MessageInfo(userName, MessageType.NOTIFICATION, MessageStatus.UNREAD, MessageObjectType.RESOURCE_APPLY_INFO,
                        applyInfo.id);
                message.objectInfo = JsonConverter.toJson(applyInfo);
                messageDao.insertMessage(message);
            }
        }
    }

    @Override
    public List<IportalAuthorizeEntity> getShareSetting(Integer serviceId) {
        // Combines user, group and department entries, in that order.
        List<IportalAuthorizeEntity> shareSetting = new ArrayList<IportalAuthorizeEntity>();
        shareSetting.addAll(iportalPermissionDao.selectServicePermission(serviceId));
        shareSetting.addAll(iportalPermissionDao.selectServicePermissionToGroup(serviceId));
        shareSetting.addAll(iportalPermissionDao.selectPermissionsToDepartment(ResourceType.SERVICE, serviceId));
        return shareSetting;
    }

    @Override
    public Boolean isOffline(Integer serviceId) {
        return serviceInfoDao.isOffline(serviceId);
    }

    @Override
    public boolean updateOfflineById(Integer serviceId, Boolean offline) {
        // On success, the index offline flag is updated and the proxy cache for the service is
        // cleared.
        boolean result = serviceInfoDao.updateOffline(serviceId, offline);
        if (result) {
            updateResourceItemField(serviceId, UpdateResourceEntity.ItemField.OFFLINE, offline);
            clearProxyCacheForServices(Arrays.asList(serviceId));
        }
        return result;
    }

    /**
     * @Description: 更新搜索索引中资源的单个字段。
     * @Param: resourceId为资源id, field为更新的字段,ENABLE对应启用禁用,OFFLINE对应在线离线
     **/
    private void updateResourceItemField(Integer resourceId, UpdateResourceEntity.ItemField field, Boolean value) {
        // A null id, or a field other than ENABLE or OFFLINE, is ignored.
        if (resourceId == null) {
            return;
        }
        if (field == null || (!UpdateResourceEntity.ItemField.ENABLE.equals(field) && !UpdateResourceEntity.ItemField.OFFLINE.equals(field))) {
            return;
        }
        ResourceItem resourceItem = new ResourceItem();
        // The index id is the enum's string form followed by the numeric id. For example, if the
        // enum renders as SERVICE, id 7 becomes "SERVICE7". Only the chosen field is sent.
        resourceItem.id = ResourceType.SERVICE.toString() + resourceId;
        resourceItem.resourceId = resourceId;
        if (UpdateResourceEntity.ItemField.ENABLE.equals(field)) {
            resourceItem.enable = value;
        } else {
            resourceItem.offline = value;
        }
        UpdateResourceEntity.ItemField[] fields = new UpdateResourceEntity.ItemField[] {field};
        ResourceESMessenger.getInstance().updateResourceItem(resourceItem, fields);
    }

    @Override
    public CheckStatus getCheckStatus(Integer serviceId) {
        return serviceInfoDao.selectCheckStatus(serviceId);
    }

    @Override
    @Transactional
    public boolean updateCheckStatus(List<Integer> serviceIds, CheckInfo checkInfo) {
        // An empty or null list returns false without touching the database. No check user is
        // recorded here, unlike updateCheckStatusById.
        if (CollectionUtils.isEmpty(serviceIds)) {
            return false;
        }
        CheckInfoContent checkInfoContent = new CheckInfoContent(checkInfo);
        checkInfoContent.checkTime = System.currentTimeMillis();
        boolean result = serviceInfoDao.updateCheckStatus(serviceIds, checkInfoContent);
        if (result) {
            // Each service's owner is notified after the status change is written, so the message
            // carries the new state.
            for (Integer serviceId : serviceIds) {
                notifyCheckStatusChange(serviceId);
            }
            clearProxyCacheForServices(serviceIds);
            ResourceESMessenger.getInstance().updateResourcesCheckStatus(ResourceType.SERVICE, serviceIds, checkInfo.checkStatus);
        }
        return result;
    }
    
    private void notifyCheckStatusChange(Integer serviceId){
        // The service is re-read to capture the updated check status. Metadata is dropped from the
        // serialized copy only, not from the database.
        ServiceInfo newServiceInfo = serviceInfoDao.selectServiceInfoById(serviceId);
        MessageInfo message = new MessageInfo(newServiceInfo.userName, MessageType.NOTIFICATION, MessageStatus.UNREAD,
                MessageObjectType.SERVICECHECK, serviceId);
        newServiceInfo.metadata = null;
        message.objectInfo = JsonConverter.toJson(newServiceInfo);
        messageDao.insertMessage(message);
    }

    @Override
    public boolean updateCheckStatusById(Integer serviceId, CheckInfo checkInfo, User user) {
        List<Integer> serviceIds = new ArrayList<Integer>();
        serviceIds.add(serviceId);
        CheckInfoContent checkInfoContent = new CheckInfoContent(checkInfo);
        checkInfoContent.checkTime = System.currentTimeMillis();
        // Records the acting user as checkUser, which the list variant does not set.
        checkInfoContent.checkUser = user.name;
        boolean result = serviceInfoDao.updateCheckStatus(serviceIds, checkInfoContent);
        if (result) {
            //使得用户缓存的权限列表无效。
            iportalPermissionDao.clearUserPermissionCache(Collections.singletonList(null));
            notifyCheckStatusChange(serviceId);
            clearProxyCacheForServices(serviceIds);
            ResourceESMessenger.getInstance().updateResourcesCheckStatus(ResourceType.SERVICE, serviceIds, checkInfo.checkStatus);
        }
        return result;
    }

    @Override
    public Integer addServiceRootUrl(ServiceRootUrl serviceRootUrl) {
        return serviceRootUrlDao.insertServiceRootUrl(serviceRootUrl);
    }

    @Override
    public ServiceRootUrl getServiceRootUrlById(Integer serviceRootUrlId) {
        return serviceRootUrlDao.selectServiceRootUrlById(serviceRootUrlId);
    }

    @Override
    public ServiceRootUrl getServiceRootUrlByUrl(String rootUrl) {
        return serviceRootUrlDao.selectServiceRootUrlByUrl(rootUrl);
    }

    @Override
    @Transactional
    public ServiceRootUrl getOrCreateServiceRootUrl(BatchRegisterSetting batchRegisterSetting, User user) {
        ServiceRootUrl serviceRootUrl = serviceRootUrlDao.selectServiceRootUrlByUrl(batchRegisterSetting.rootUrl);
        if (serviceRootUrl == null) {
            serviceRootUrl = new ServiceRootUrl();
            serviceRootUrl.setRootUrl(batchRegisterSetting.rootUrl);
            serviceRootUrl.setStatus(batchRegisterSetting.status);
            serviceRootUrl.setOffline(false);
            serviceRootUrl.userName = user.name;
            serviceRootUrl.credentialId = batchRegisterSetting.credentialId;
            // The returned id is set on the object before tags and permissions are keyed by it.
            Integer rootUrlId = serviceRootUrlDao.insertServiceRootUrl(serviceRootUrl);
            serviceRootUrl.setId(rootUrlId);
            tagDao.insertTags(user.name, batchRegisterSetting.tags, TagType.SERVICEROOTURL, rootUrlId);
            if (CollectionUtils.isNotEmpty(batchRegisterSetting.authorizeSetting)) {
                iportalPermissionDao.insertServiceRootUrlPermissions(rootUrlId, batchRegisterSetting.authorizeSetting);
            }
        } else {
            serviceRootUrl.tags = tagDao.selectTags(TagType.SERVICEROOTURL, serviceRootUrl.id);
        }
        return serviceRootUrl;
    }

    @Override
    public List<ServiceRootUrl> getAllServiceRootUrls() {
        // Passes a null status and then attaches the tags of each root URL, one query per row.
        List<ServiceRootUrl> serviceRootUrlList = serviceRootUrlDao.selectServiceRootUrlByStatus(null);
        if (CollectionUtils.isNotEmpty(serviceRootUrlList)) {
            for (int i = 0; i < serviceRootUrlList.size(); i++) {
                serviceRootUrlList.get(i).tags = tagDao.selectTags(TagType.SERVICEROOTURL, serviceRootUrlList.get(i).id);
            }
        }
        return serviceRootUrlList;
    }

    @Override
    public List<ServiceRootUrl> getServiceRootUrls(RootUrlSearchParameter searchParameter) {
        return serviceRootUrlDao.selectServiceRootUrls(searchParameter);
    }

    @Override
    public boolean areRootUrlsRegisteredByThoseUsers(List<Integer> rootUrlIds, List<String> userNames) {
        return serviceRootUrlDao.areRootUrlsRegisteredByThoseUsers(rootUrlIds, userNames);
    }

    @Override
    public boolean updateServiceRootUrlStatus(List<Integer> ids, ServiceRootUrlStatus status) {
        return serviceRootUrlDao.updateServiceRootUrlStatus(ids, status);
    }

    @Override
    @Transactional
    public boolean deleteServiceRootUrls(List<Integer> serviceRootUrlIds) {
        // An empty or null list returns false and removes nothing.
        if (CollectionUtils.isEmpty(serviceRootUrlIds)) {
            return false;
        }

        // Service ids are collected first, because deleteServiceInfosByRootUrlIds below removes
        // the rows this lookup depends on.
        List<Integer> serviceIds = new ArrayList<Integer>();
        for (Integer serviceRootId : serviceRootUrlIds) {
            List<ServiceInfo> serviceInfoList = serviceInfoDao.selectServiceInfoByRootUrlId(serviceRootId);
            if (CollectionUtils.isNotEmpty(serviceInfoList)) {
                for (ServiceInfo serviceInfo : serviceInfoList) {
                    serviceIds.add(serviceInfo.id);
                }
            }
        }

        // The proxy cache is cleared only when the wrapper currently holds
        // ProxyUseCacheComponentImpl.
        if (proxyCacheComponentWrapper.getProxyCacheComponent() instanceof ProxyUseCacheComponentImpl) {
            clearProxyCacheForServices(serviceIds);
        }
        spatialPermissionDao.deleteSpatialPermissionsByResourcesOrAuthObjects(new SpatialPermissionDeleteParameter(ResourceType.SERVICE, serviceIds));
        tagDao.deleteTagsByServiceRootUrlIds(serviceRootUrlIds);
        iportalPermissionDao.deletePermissionByServiceRootUrlIds(serviceRootUrlIds);
        serviceInfoDao.deleteMapInfoByRootUrlIds(serviceRootUrlIds);
        serviceInfoDao.deleteServiceSceneInfo(serviceIds);
        serviceInfoDao.deleteServiceInfosByRootUrlIds(serviceRootUrlIds);
        serviceRootUrlDao.deleteServiceRootUrl(serviceRootUrlIds);
        serviceInfoDao.deleteServiceSubresourceByServiceIds(serviceIds);
        iportalPermissionDao.deleteServiceRootUrlPermission(serviceRootUrlIds);
        // Access records are removed by root URL through the DAO when isSuperMapOL() holds, and by
        // service id from the index otherwise.
        if (SupermapOnlineUtil.isSuperMapOL()) {
            proxyServiceAccessRecordDao.deleteRecordsByServiceRootUrlIds(serviceRootUrlIds);
        } else {
            ResourceESMessenger.getInstance().deleteAccessRecords(ResourceType.SERVICE, serviceIds);
        }
        keycodeResourceDao.deleteByResources(serviceIds, KeyResourceTypeEnum.SERVICE);
        removeFromSearchAndFavorites(serviceIds);
        return true;
    }

    @Override
    public List<ServiceInfo> getServiceInfosByRootUrl(Integer serviceRootUrlId) {
        return serviceInfoDao.selectServiceInfoByRootUrlId(serviceRootUrlId);
    }

    @Override
    @Transactional
    public boolean updateRootUrlById(Integer serviceRootUrlId, String rootUrl) {
        // Replaces the old root address with the new one in the services' and maps' stored
        // addresses, then updates the root URL row. An unknown id changes nothing and still
        // returns true.
        ServiceRootUrl serviceRootUrl = serviceRootUrlDao.selectServiceRootUrlById(serviceRootUrlId);
        if (null != serviceRootUrl) {
            String oldRootUrl = serviceRootUrl.getRootUrl();
            serviceInfoDao.updateServicesAddress(oldRootUrl, rootUrl);
            viewerMapDao.updateMapsAddress(oldRootUrl, rootUrl);
            serviceRootUrlDao.updateRootUrlById(serviceRootUrlId, rootUrl);
        }
        return true;
    }

    @Override
    public Integer getServiceRootUrlCount() {
        return serviceRootUrlDao.selectServiceRootUrlCount();
    }

    @Override
    public boolean updateServiceRootUrlOffline(Integer serviceRootId, boolean isOffline) {
        return serviceRootUrlDao.updateServiceRootUrlOffline(serviceRootId, isOffline);
    }

    @Override
    public Boolean isRegistered(String linkPage, String userName) {
        return serviceInfoDao.isRegistered(linkPage, userName);
    }

    @Override
    public MapInfo getMapInfo(Integer serviceInfoId, String mapName) {
        return serviceInfoDao.selectMapInfo(serviceInfoId, mapName);
    }

    @Override
    public ServiceSceneInfo getServiceScene(Integer serviceInfoId, String sceneName) {
        return serviceInfoDao.selectServiceSceneInfo(serviceInfoId, sceneName);
    }

    @Override
    public List<Integer> getServicePermissionGroupIds(Integer serviceId, User user) {
        return iportalPermissionDao.selectServicePermissionGroupIds(serviceId, user);
    }

    @Override
    public List<IportalAuthorizeEntity> getServicePermissionGroups(Integer serviceId) {
        return iportalPermissionDao.selectServicePermissionToGroup(serviceId);
    }

    @Override
    public Boolean getIsWritePermissionToServiceByUserCount(Integer serviceId, User user) {
        if (user == null || serviceId == null) {
            return false;
        }
        return iportalPermissionDao.hasWritePermissionToGroup(ResourceType.SERVICE, serviceId, user);
    }

    @Override
    public ServiceInfo getServiceFromProxyUrl(String proxiedUrl) {
        // Tries the stored form first, then the decoded form.
        ServiceInfo serviceInfo = null;
        String encodedProxiedUrl = null;
        try {
            String decodedProxiedUrl = URLDecoder.decode(proxiedUrl, "UTF-8");

            if (proxiedUrl.equals(decodedProxiedUrl)) {
                encodedProxiedUrl = Tool.encodeURLWithUTF8(proxiedUrl);
                serviceInfo = serviceInfoDao.selectServiceFromProxyUrl(encodedProxiedUrl);
            } else {
                serviceInfo = serviceInfoDao.selectServiceFromProxyUrl(proxiedUrl);
            }

            if (serviceInfo == null) {
                serviceInfo = serviceInfoDao.selectServiceFromProxyUrl(decodedProxiedUrl);
            }
        } catch (UnsupportedEncodingException e) {
            serviceInfo = null;
        }

        return serviceInfo;
    }

    @Override
    public ServiceInfo getServiceFromRandomStrProxyUrl(String includeRandomStrProxyUrl) {
        // No match gives null. More than one match throws IllegalArgumentException, so callers
        // only get a result when it is unique.
        List<ServiceInfo> serviceInfos = serviceInfoDao.getServiceFromRandomStrProxyUrl(includeRandomStrProxyUrl);
        if (CollectionUtils.isEmpty(serviceInfos)) {
            return null;
        }
        if (serviceInfos.size() > 1) {
            throw new IllegalArgumentException("The unique service cannot be retrieved based on this url");
        }
        return serviceInfos.get(0);
    }

    @Override
    public boolean isPermitReadByServiceId(Integer serviceId, User user) {
        return iportalPermissionDao.hasServicePermission(serviceId, user, IportalAuthorizeEntity.PermissionType.READ);
    }

    @Override
    public boolean hasPermission(Integer serviceId, User user, IportalAuthorizeEntity.PermissionType permissionType) {
        return iportalPermissionDao.hasServicePermission(serviceId, user, permissionType);
    }

    @Override
    public boolean isProxiedUrlAvailable(String proxiedUrl) {
        return serviceInfoDao.isProxiedUrlAvailable(proxiedUrl);
    }

    @Override
    public boolean updateServiceProxiedUrl(Integer serviceId, String proxiedUrl) {
        boolean result = serviceInfoDao.updateServiceProxiedUrl(serviceId, proxiedUrl);
        if (result) {
            clearProxyCacheForServices(Arrays.asList(serviceId));
        }
        return result;
    }

    @Override
    public Page<ServiceInfo> getCanManagedServices(ServiceSearchParameter searchParameter) {
        // Fills in permissions and tags but does not attach the search parameter to the page.
        Page<ServiceInfo> serviceInfoPage = serviceInfoDao.selectCanManagedServices(searchParameter);
        fillAuthorizeSettings(serviceInfoPage.content);
        fillTags(serviceInfoPage.content);
        return serviceInfoPage;
    }

    /**
     * Each service's authorizeSetting is replaced by its user, group and department entries, which
     * takes three queries per service. User entries are cast to IportalAuthorizeEntity.
     */
    private void fillAuthorizeSettings(List<ServiceInfo> serviceInfos) {
        if (CollectionUtils.isNotEmpty(serviceInfos)) {
            for (ServiceInfo serviceInfo : serviceInfos) {
                List<IportalAuthorizeEntity> authorizeSetting = new ArrayList<>();
                authorizeSetting.addAll(iportalPermissionDao
                        .selectPermissionsToUser(ResourceEntity.ResourceType.SERVICE, serviceInfo.getId()).stream()
                        .map(x -> (IportalAuthorizeEntity) x)
                        .collect(Collectors.toList()));
                authorizeSetting.addAll(iportalPermissionDao.selectPermissionsToGroup(ResourceEntity.ResourceType.SERVICE, serviceInfo.getId()));
                authorizeSetting.addAll(iportalPermissionDao.selectPermissionsToDepartment(ResourceEntity.ResourceType.SERVICE, serviceInfo.getId()));
                serviceInfo.setAuthorizeSetting(authorizeSetting);
            }
        }
    }

    private void fillTags(List<ServiceInfo> infos) {
        if (CollectionUtils.isNotEmpty(infos)) {
            for (ServiceInfo si : infos) {
                si.setTags(tagDao.selectTags(TagType.SERVICE, si.id));
            }
        }
    }

    @Override
    public boolean areServicesCreatedByThoseUsers(List<Integer> serviceIds, List<String> userNames) {
        return serviceInfoDao.areServicesCreatedByThoseUsers(serviceIds, userNames);
    }

    @Override
    public boolean areServicesExist(List<Integer> serviceIds) {
        return serviceInfoDao.selectServicesIsExist(serviceIds);
    }

    @Override
    public boolean deleteServiceInfos(List<Integer> serviceIds) {
        boolean result = serviceInfoDao.deleteServiceInfo(serviceIds);
        if (result) {
            deleteServiceRelatedData(serviceIds);
            saveResourceCountSnapShot();
            removeFromSearchAndFavorites(serviceIds);
        }
        return result;
    }

    /**
     * Index entries are removed in one call, and favorite records one service at a time.
     */
    private void removeFromSearchAndFavorites(List<Integer> serviceIds) {
        ResourceESMessenger.getInstance().deleteResources(ResourceType.SERVICE, serviceIds);
        serviceIds.forEach(serviceId -> userFavoriteResourceDao.deleteFavoriteResourceRecordByResource(ResourceType.SERVICE, serviceId));
    }

    @Override
    public boolean isPermitManageByUser(Integer serviceId, User user) {
        // Returns false when the service has no owner, the user is null, or the user has no roles.
        // ADMIN always passes.
        String serviceOwner = serviceInfoDao.selectUserName(serviceId);
        if (serviceOwner == null || user == null || ArrayUtils.isEmpty(user.roles)) {
            return false;
        }
        if (user.isRole("ADMIN")) {
            return true;
        }
        // 是否有查看服务的权限
        List<String> authRoles = managerPermissionDao.selectRoleNamesByPermission("portal:admin:viewServices");
        boolean hasViewServiceRole = false;
        if (CollectionUtils.isNotEmpty(authRoles)) {
            for (String role : user.roles) {
                if (authRoles.contains(role)) {
                    hasViewServiceRole = true;
                    break;
                }
            }
        }

        if (hasViewServiceRole) {
            IportalSetting iportalSetting = IportalSettingManager.getInstance().getIportalSetting();
            // With departments explicitly disabled, that role is enough. If departments are
            // enabled, or the setting or departmentSetting is missing, the owner must be among the
            // users the caller may manage.
            if (iportalSetting != null && iportalSetting.departmentSetting != null && !iportalSetting.departmentSetting.enable) {
                return true;
            }

            if (IportalManagerUtil.getCanManagedUserNames(departmentComponent, user.name).contains(serviceOwner)) {
                return true;
            }
        }

        return false;
    }

    @Override
    public boolean updateServiceVisitCount(Integer serviceId) {
        return serviceInfoDao.updateServiceVisitCount(serviceId);
    }

    @Override
    public void updateServicesVisitCount(Map<Integer, AtomicInteger> serviceVisitCountMap) {
        // Applies the batched visit counts to both the database and the index heat. A null or
        // empty map does nothing.
        if (MapUtils.isNotEmpty(serviceVisitCountMap)) {
            serviceInfoDao.updateServicesVisitCount(serviceVisitCountMap);
            ResourceESMessenger.getInstance().updateResourceHeat(ResourceType.SERVICE, serviceVisitCountMap);
        }
    }

    @Override
    public List<IportalAuthorizeEntity> getServiceRootUrlPermission(Integer serviceRootUrlId) {
        // Combines user, group and department entries of the root URL, in that order.
        List<IportalAuthorizeEntity> serviceRootUrlPermissions = new ArrayList<IportalAuthorizeEntity>();
        serviceRootUrlPermissions.addAll(iportalPermissionDao.selectServiceRootUrlPermission(serviceRootUrlId));
        serviceRootUrlPermissions.addAll(iportalPermissionDao.selectServiceRootUrlPermissionToGroup(serviceRootUrlId));
        serviceRootUrlPermissions.addAll(iportalPermissionDao.selectPermissionsToDepartment(ResourceType.SERVICEROOTURL, serviceRootUrlId));
        return serviceRootUrlPermissions;
    }

    @Override
    @Transactional
    public void insertProxyServiceAccessRecords(Collection<ProxyServiceAccessRecord> records) {
        // Records go to the DAO table when isSuperMapOL() holds. Otherwise each record is
        // converted to ResourceAccessRecord and indexed in one batch.
        if (CollectionUtils.isEmpty(records)) {
            return;
        }
        if (SupermapOnlineUtil.isSuperMapOL()) {
            proxyServiceAccessRecordDao.insertProxyServiceAccessRecords(records);
        } else {
            ResourceESMessenger.getInstance()
                    .batchIndexAccessRecords(records.stream().map(ResourceAccessRecord::new).collect(Collectors.toList()));
        }
    }

    @Override
    public void updateRecordsServiceName(Integer serviceId, String serviceName) {
        // Renames the service in stored access records, in the same store the records were written
        // to.
        if (SupermapOnlineUtil.isSuperMapOL()) {
            proxyServiceAccessRecordDao.updateRecordsServiceName(serviceId, serviceName);
        } else {
            ResourceESMessenger.getInstance().updateResourceNameOfAccessRecord(ResourceEntity.ResourceType.SERVICE, serviceId, serviceName);
        }
    }

    @Override
    public Map<String, String> getProxiedUrl(String dataItemUserName, List<String> linkPages, boolean isDataItemService) {
        return serviceInfoDao.selectProxiedUrl(dataItemUserName, linkPages, isDataItemService);
    }

    @Override
    public List<ServiceInfo> getServiceInfoAllInfo(List<Integer> serviceIds) {
        // Attaches SERVICE tags and then the full permission set to each service.
        List<ServiceInfo> serviceInfos = serviceInfoDao.selectServiceInfosByIds(serviceIds);
        for (ServiceInfo serviceInfo : serviceInfos) {
            serviceInfo.setTags(tagDao.selectTags(TagType.SERVICE, serviceInfo.getId()));
        }
        fillAuthorizeSettings(serviceInfos);
        return serviceInfos;
    }

    @Override
    @Transactional
    public boolean syncSubresource(ServiceInfo serviceInfo) {
        // Rebuilds the dataset subresources and replaces the existing ones inside this
        // transaction.
        List<ServiceSubresource> subresources = buildRealspaceSubresources(serviceInfo);
        return replaceSubresources(serviceInfo.id, subresources);
    }

    @Override
    public boolean addSubresource(ServiceInfo serviceInfo) {
        // Inserts without deleting, so repeated calls for the same service add duplicate rows.
        List<ServiceSubresource> subresources = buildRealspaceSubresources(serviceInfo);
        return serviceInfoDao.batchAddServiceSubresource(subresources);
    }

    @Override
    public ServiceSubresource getSubResFromProxyUrl(String proxiedSubResUrl) {
        return serviceInfoDao.getSubResFromSubResUrl(proxiedSubResUrl);
    }

    /**
     * Clears the proxy cache, deletes the old subresources, and then inserts the new ones.
     */
    private boolean replaceSubresources(int serviceId, List<ServiceSubresource> subresources) {
        List<Integer> oneServiceId = Arrays.asList(serviceId);
        clearProxyCacheForServices(oneServiceId);
        serviceInfoDao.deleteServiceSubresourceByServiceIds(oneServiceId);
        return serviceInfoDao.batchAddServiceSubresource(subresources);
    }

    /**
     * Only REALSPACE_SCENE services produce subresources; every other type gives an empty list.
     */
    private List<ServiceSubresource> buildRealspaceSubresources(ServiceInfo serviceInfo) {
        List<ServiceSubresource> result = new ArrayList<>();
        if (SourceType.REALSPACE_SCENE.equals(serviceInfo.type)) {
            String serviceContent = LayerAnalyzerUtils.getServiceJsonContent(serviceInfo.linkPage, null, null, false);
            Object json = JSON.parse(serviceContent);
            // Collects the name of every layer in the service JSON. The cast below assumes the
            // result is a list of strings.
            Object datasetNames = JSONPath.eval(json, "$.layers.name");
            if (datasetNames != null) {
                for (String datasetName : (List<String>) datasetNames) {
                    // Without a proxied URL no subresource is added. For example,
                    // ".../realspace/scenes/s1" with layer "roads" gives
                    // ".../realspace/datas/roads".
                    if (serviceInfo.proxiedUrl != null) {
                        String datasetProxiedUrl = serviceInfo.proxiedUrl.split("/scenes/")[0] + "/datas/" + datasetName;
                        result.add(new ServiceSubresource(0, serviceInfo.id, ServiceSubresourceType.REALSPACE_DATASET, datasetProxiedUrl, datasetName));
                    }
                }
            }
        }
        return result;
    }

    /**
     * Records the current total service count, taken with both filter arguments null, stamped with
     * the current time.
     */
    private void saveResourceCountSnapShot() {
        ResourceCountSnapShot resourceCountSnapShot = new ResourceCountSnapShot();
        resourceCountSnapShot.time = System.currentTimeMillis();
        resourceCountSnapShot.resourceType = ResourceEntity.ResourceType.SERVICE;
        resourceCountSnapShot.count = serviceInfoDao.selectServicesCount(null, null);
        resourcesCountSnapShotComponent.addSnapShot(resourceCountSnapShot);
    }
}
