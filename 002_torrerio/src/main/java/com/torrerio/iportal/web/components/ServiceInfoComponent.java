/*
 * Declares the service registry: registering services singly or in batches, searching and counting
 * them, updating their details, maps, scenes and their enable, offline and check status, and
 * deleting them. A second set of methods manages service root URLs, each with its own id, status,
 * offline flag, permissions and credential. Proxy support resolves a ServiceInfo or
 * ServiceSubresource from a proxy URL and records proxy access and visit counts. Batch
 * registration and online-status detection report through BatchTaskRate, and the detection rate is
 * read back per user name.
 */
package com.torrerio.iportal.web.components;

import com.torrerio.iportal.web.commontypes.BatchRegisterSetting;
import com.torrerio.iportal.web.commontypes.CheckInfo;
import com.torrerio.iportal.web.commontypes.CheckStatus;
import com.torrerio.iportal.web.commontypes.IportalAuthorizeEntity;
import com.torrerio.iportal.web.commontypes.MapInfo;
import com.torrerio.iportal.web.commontypes.ProxyServiceAccessRecord;
import com.torrerio.iportal.web.commontypes.RootUrlSearchParameter;
import com.torrerio.iportal.web.commontypes.ServiceInfo;
import com.torrerio.iportal.web.commontypes.ServiceRootUrl;
import com.torrerio.iportal.web.commontypes.ServiceRootUrlStatus;
import com.torrerio.iportal.web.commontypes.ServiceSceneInfo;
import com.torrerio.iportal.web.commontypes.ServiceSearchParameter;
import com.torrerio.iportal.web.commontypes.ServiceSubresource;
import com.torrerio.iportal.web.utils.BatchTaskRate;
import com.torrerio.services.components.commontypes.Page;
import com.torrerio.services.security.User;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public interface ServiceInfoComponent {

    boolean addServiceInfo(ServiceInfo serviceResource);

    /**
     * Takes only a boolean flag and no service, so it does not act on any single record.
     */
    void saveAddedMapThumbnails(boolean needSave);

    /**
     * Returns a BatchTaskRate instead of a boolean, so a batch registration yields a rate object
     * rather than a plain success flag.
     */
    BatchTaskRate batchRegister(BatchRegisterSetting registerSetting, User currentUser);

    Page<ServiceInfo> getServiceInfos(ServiceSearchParameter searchParameter);

    Integer getServiceCountBySearchParameter(ServiceSearchParameter searchParameter);

    Map<Integer, Integer> getServiceCountMapBySearchParameter(ServiceSearchParameter searchParameter);

    Page<ServiceInfo> getServiceInfosByUser(ServiceSearchParameter searchParameter);

    List<ServiceInfo> getServiceInfosByIsBatch(Boolean isBatch);

    boolean deleteServiceInfos(List<Integer> serviceIds, User user);

    ServiceInfo getServiceInfoById(Integer serviceId);

    ServiceInfo getServiceInfoByLinkPageAndUsername(String title, String userName);

    /**
     * There are two overloads. This one takes the service id and the operating User separately,
     * while the next takes only the ServiceInfo.
     */
    boolean updateServiceInfo(Integer serviceId, ServiceInfo serviceInfo, User operator);

    boolean updateServiceInfo(ServiceInfo serviceInfo);

    boolean updateMapInfos(Integer serviceId, List<MapInfo> mapInfos);

    boolean updateServiceSceneInfos(Integer serviceId, List<ServiceSceneInfo> serviceSceneInfos);

    boolean deleteServiceInfo(Integer serviceId, User user);

    Boolean isEnable(Integer serviceId);

    Boolean isRegistered(String url);

    /**
     * This overload adds an allOwner String to the URL check.
     */
    Boolean isRegistered(String url, String allOwner);

    boolean updateEnable(List<Integer> serviceIds, Boolean enable);

    List<IportalAuthorizeEntity> getShareSetting(Integer serviceId);

    Boolean isOffline(Integer serviceId);

    boolean updateOfflineById(Integer serviceId, Boolean offline);

    CheckStatus getCheckStatus(Integer serviceId);

    boolean updateCheckStatus(List<Integer> serviceIds, CheckInfo check);

    boolean updateCheckStatusById(Integer serviceId, CheckInfo check, User operator);

    Integer addServiceRootUrl(ServiceRootUrl serviceRootUrl);

    ServiceRootUrl getServiceRootUrlById(Integer id);

    ServiceRootUrl getServiceRootUrlByUrl(String url);

    /**
     * Returns a ServiceRootUrl from a BatchRegisterSetting and the acting User, either existing or
     * newly created, so batch registration can reuse a root URL instead of adding a duplicate.
     */
    ServiceRootUrl getOrCreateServiceRootUrl(BatchRegisterSetting registerSetting, User user);

    List<ServiceRootUrl> getAllServiceRootUrls();

    List<ServiceRootUrl> getServiceRootUrls(RootUrlSearchParameter searchParameter);

    boolean areRootUrlsRegisteredByThoseUsers(List<Integer> rootUrlIds, List<String> userNames);

    boolean deleteServiceRootUrls(List<Integer> rootUrlIds);

    boolean updateServiceRootUrlStatus(List<Integer> rootUrlIds, ServiceRootUrlStatus serviceRootUrlStatus);

    List<ServiceInfo> getServiceInfosByRootUrl(Integer rootUrlId);

    boolean updateRootUrlById(Integer rootUrlId, String url);

    Integer getServiceRootUrlCount();

    boolean updateServiceRootUrlOffline(Integer rootUrlId, boolean offline);

    MapInfo getMapInfo(Integer serviceId, String mapName);

    ServiceSceneInfo getServiceScene(Integer serviceId, String sceneName);

    List<Integer> getServicePermissionGroupIds(Integer serviceId, User user);
    List<IportalAuthorizeEntity> getServicePermissionGroups(Integer serviceId);

    Boolean getIsWritePermissionToServiceByUserCount(Integer serviceId, User user);

    /**
     * There are two lookups from a request URL: this one for the plain proxy URL, and
     * getServiceFromRandomStrProxyUrl for the form carrying a random string. That random form is
     * also what getProxiedUrl, isProxiedUrlAvailable and updateServiceProxiedUrl deal in.
     */
    ServiceInfo getServiceFromProxyUrl(String requestUrl);

    ServiceInfo getServiceFromRandomStrProxyUrl(String requestUrl);

    boolean isPermitReadByServiceId(Integer serviceId, User user);

    boolean hasPermission(Integer serviceId, User user, IportalAuthorizeEntity.PermissionType permissionType);

    boolean isProxiedUrlAvailable(String proxiedUrl);

    boolean updateServiceProxiedUrl(Integer serviceId, String randomProxiedUrl);

    Page<ServiceInfo> getCanManagedServices(ServiceSearchParameter searchParameter);

    boolean areServicesCreatedByThoseUsers(List<Integer> serviceIds, List<String> userNames);

    /**
     * This overload takes no User, unlike the deleteServiceInfos above, so no acting user is
     * passed to it.
     */
    boolean deleteServiceInfos(List<Integer> serviceIds);

    boolean isPermitManageByUser(Integer serviceId, User user);

    boolean areServicesExist(List<Integer> serviceIds);

    boolean updateServiceVisitCount(Integer serviceId);

    /**
     * Takes a map from service id to AtomicInteger, so counts can be accumulated concurrently and
     * then written in one call. updateServiceVisitCount above handles a single service at a time.
     */
    void updateServicesVisitCount(Map<Integer, AtomicInteger> visitCountMap);

    List<IportalAuthorizeEntity> getServiceRootUrlPermission(Integer rootUrlId);

    void insertProxyServiceAccessRecords(Collection<ProxyServiceAccessRecord> proxyAccessRecords);

    void updateRecordsServiceName(Integer serviceId, String title);

    /**
     * Given a raw URL and a list of random strings, returns a String-to-String map. The useHttps
     * flag is supplied by the caller rather than read from the URL.
     */
    Map<String, String> getProxiedUrl(String rawUrl, List<String> randomStrList, boolean useHttps);

    List<ServiceInfo> getServiceInfoAllInfo(List<Integer> serviceIds);


    boolean syncSubresource(ServiceInfo info);
    boolean addSubresource(ServiceInfo info);

    ServiceSubresource getSubResFromProxyUrl(String proxyUrl);

    /**
     * Detection is started with a user name and service ids and returns only a boolean. Progress
     * is then read with getDetectionServiceInfoStatusRate for the same user name. The Manageable
     * pair below follows the same start-then-poll order.
     */
    boolean detectionServiceInfoOnlineStatus(String userName, List<Integer> serviceIds);

    BatchTaskRate getDetectionServiceInfoStatusRate(String userName);

    boolean detectionServiceInfoOnlineStatusManageable(String userName, List<Integer> serviceIds);

    BatchTaskRate getDetectionServiceInfoStatusRateManageable(String userName);

    /**
     * Root URLs and services each get an Integer credential id, set through their own id by this
     * method and the next.
     */
    boolean updateRootUrlCredentialById(Integer id, Integer credentialId);

    boolean updateServiceCredentialById(Integer id, Integer credentialId);
}
