/*
 * Central storage for registered services: creating, updating and deleting service rows along with
 * their map infos, scene infos and subresources. Services can be looked up by id, URL, third-party
 * id, link page or root URL id, or through paged searches. The interface also tracks check status,
 * online and enable flags, proxied addresses, visit counts and credential ids, and each of these
 * is changed through its own method.
 */
package com.torrerio.iportal.web.dao;

import com.torrerio.iportal.web.commontypes.CheckInfoContent;
import com.torrerio.iportal.web.commontypes.CheckStatus;
import com.torrerio.iportal.web.commontypes.MapInfo;
import com.torrerio.iportal.web.commontypes.ServiceInfo;
import com.torrerio.iportal.web.commontypes.ServiceSceneInfo;
import com.torrerio.iportal.web.commontypes.ServiceSearchParameter;
import com.torrerio.iportal.web.commontypes.ServiceSubresource;
import com.torrerio.services.components.commontypes.Page;

import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public interface ServiceInfoDao {
    /**
     * Returns an Integer, unlike the boolean-returning update methods below.
     */
    Integer insertServiceInfo(ServiceInfo serviceInfo);

    boolean updateServiceInfos(List<ServiceInfo> serviceInfos);

    /**
     * Services, map infos and scene infos are deleted through separate methods, each with its own
     * id list.
     */
    boolean deleteServiceInfo(List<Integer> ids);

    boolean keepValidThirdPartyServices(List<String> thirdPartyIds);

    boolean deleteMapInfo(List<Integer> ids);

    boolean deleteServiceSceneInfo(List<Integer> ids);

    boolean deleteMapInfoByRootUrlIds(List<Integer> ids);

    ServiceInfo selectServiceInfoById(Integer id);

    ServiceInfo selectServiceInfoByLinkPageAndUsername(String linkPage, String userName);

    ServiceInfo selectServiceInfoByThirdPartyId(String id);

    /**
     * isBatch, isRegistered, isEnable and isOffline return boxed Boolean, so callers must allow
     * for null before unboxing.
     */
    Boolean isBatch(Integer id);

    Boolean isRegistered(String serviceUrl);

    /**
     * This overload narrows the URL check to one user name; the single-argument form checks the
     * URL alone.
     */
    Boolean isRegistered(String userName, String serviceUrl);

    Boolean isEnable(Integer id);

    List<ServiceInfo> selectServiceInfoByRootUrlId(Integer id);

    Page<ServiceInfo> selectServiceInfos(ServiceSearchParameter serviceSearchParameter);

    Integer selectServiceCountBySearchParameter(ServiceSearchParameter serviceSearchParameter);

    List<Integer> selectServiceIdBySearchParameter(ServiceSearchParameter serviceSearchParameter);

    Page<ServiceInfo> selectCanManagedServices(ServiceSearchParameter serviceSearchParameter);

    List<ServiceInfo> selectAllCanManagedServices(List<String> userNames, List<Integer> serviceTypes);

    List<ServiceInfo> selectServiceInfosByUser(String userName, List<Integer> serviceTypes);

    /**
     * Applies one CheckInfoContent to every listed id.
     */
    boolean updateCheckStatus(List<Integer> ids, CheckInfoContent checkInfoContent);

    Boolean isOffline(Integer id);

    boolean updateOffline(Integer id, Boolean isOffLine);

    /**
     * Sets the same enable flag on every listed id, while updateOffline works on a single id.
     */
    boolean updateEnable(List<Integer> ids, Boolean isEnable);

    boolean updateServiceInfo(ServiceInfo serviceInfo);

    boolean updateServiceSceneInfos(Integer serviceId, List<ServiceSceneInfo> serviceSceneInfos);

    boolean updateMapInfos(Integer serviceId, List<MapInfo> mapInfos);

    List<ServiceInfo> selectServiceInfosByIsBatch(Boolean isBatch);

    CheckStatus selectCheckStatus(Integer id);

    String selectUserName(Integer serviceId);

    boolean deleteServiceInfosByRootUrlIds(List<Integer> rootUrlIds);

    /**
     * The new host comes first and the old host second; both are Strings, so swapped arguments
     * still compile.
     */
    boolean updateServicesAddress(String newHost, String oldHost);

    /**
     * time and updateTime are separate Long arguments applied to every listed service.
     */
    boolean updateServicesCreateTimeAndUpdateTime(List<Integer> serviceIds, Long time, Long updateTime);

    MapInfo selectMapInfo(Integer serviceId, String name);

    ServiceSceneInfo selectServiceSceneInfo(Integer serviceId, String name);

    Map<Integer, String> selectAllProxiedServices();

    /**
     * isProxiedUrlAvailable lets a caller test a proxied URL before updateServiceProxiedUrl
     * assigns it to a service.
     */
    boolean isProxiedUrlAvailable(String proxiedUrl);

    boolean updateServiceProxiedUrl(Integer serviceId, String proxiedUrl);

    /**
     * One boolean covers the whole id list, as with areServicesCreatedByThoseUsers.
     */
    boolean selectServicesIsExist(List<Integer> serviceIds);

    boolean areServicesCreatedByThoseUsers(List<Integer> serviceIds, List<String> userNames);

    ServiceInfo selectServiceFromProxyUrl(String url);

    /**
     * 获取后面是随机字符串的代理地址
     * @return List<ServiceInfo>
     */
    List<ServiceInfo> getServiceFromRandomStrProxyUrl(String url);

    boolean updateServiceVisitCount(Integer serviceId);

    /**
     * AtomicInteger values let callers accumulate counts across threads and pass them here in one
     * batch, unlike updateServiceVisitCount, which handles one service.
     */
    void updateServicesVisitCount(Map<Integer, AtomicInteger> serviceVisitCountMap);

    Integer selectServicesCount(Long startTime, Long endTime);

    /**
     * Takes no filter, unlike selectServicesCount, which is bounded by start and end time.
     */
    Long selectVisitCount();

    Long selectFirstCreateTime();

    List<ServiceInfo> selectServiceInfosVisitCountGt0();

    void calculateServiceTotalVisitCount();

    /**
     * 获取服务地址所对应的代理地址
     * @param url  服务地址，查询条件
     * @param serviceTypes 服务类型，查询条件
     * @param isAvailable    代理置是否可用，查询条件
     * @return Map<String, String>
     */
    Map<String, String> selectProxiedUrl(String url, List<String> serviceTypes, boolean isAvailable);

    List<ServiceInfo> selectServiceInfosByIds(List<Integer> ids);

    /**
     * Subresources are read by service id, deleted by a list of service ids and added as a batch,
     * so replacing them takes a delete followed by batchAddServiceSubresource.
     */
    List<ServiceSubresource> getSubresourceByServiceId(int serviceId);

    boolean deleteServiceSubresourceByServiceIds(List<Integer> serviceIds);

    boolean batchAddServiceSubresource(List<ServiceSubresource> serviceSubresources);

    ServiceSubresource getSubResFromSubResUrl(String subResUrl);

    /**
     * 修改所有应用改动到的服务的凭据ID,适用于凭据被删除后或取消启用后的重定向,主要用于替换凭据id(包括修改为null)
     * @param oldCredentialId 有问题的凭据id
     * @param newCredentialId 正常的(有效的)凭据id,更新后,原有问题的凭据id将会被替换成这个值,可为null
     */
    boolean updateBatchServicesCredentialId(Integer oldCredentialId,Integer newCredentialId);

    /**
     * Sets the credential for one service, whereas updateBatchServicesCredentialId swaps one
     * credential id for another across services.
     */
    boolean updateCredential(Integer serviceId, Integer credentialId);


}
