/*
 * Maps service records and their child rows (map infos, scene infos, subresources) to named
 * MyBatis statements in the ServiceInfo namespace through one injected SqlSession. Inserting a
 * service draws a random id with retries, then writes its map and scene rows under that id. The
 * by-id reads, the id-list reads and the paged search attach those child lists with two extra
 * queries per service. Updates of child lists replace them by deleting all rows of the service and
 * then inserting the new list. Search and count methods run their queries between
 * DaoTool.buildKeyword and DaoTool.restoreKeyword on the parameter's keywords.
 */
package com.torrerio.iportal.web.dao.impl;

import com.torrerio.iportal.web.commontypes.CheckInfoContent;
import com.torrerio.iportal.web.commontypes.CheckStatus;
import com.torrerio.iportal.web.commontypes.MapInfo;
import com.torrerio.iportal.web.commontypes.ServiceInfo;
import com.torrerio.iportal.web.commontypes.ServiceSceneInfo;
import com.torrerio.iportal.web.commontypes.ServiceSearchParameter;
import com.torrerio.iportal.web.commontypes.ServiceSubresource;
import com.torrerio.iportal.web.dao.ServiceInfoDao;
import com.torrerio.iportal.web.utils.DaoTool;
import com.torrerio.services.components.commontypes.Page;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.ibatis.session.SqlSession;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DuplicateKeyException;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository("serviceInfoDao")
public class ServiceInfoDaoImpl implements ServiceInfoDao {
    /**
     * Parameter key shared by the single-service updates, so their statements read the same name.
     */
    private static final String SERVICE_ID_KEY = "serviceId";

    /**
     * Source for the random ids given to new services; one instance serves every insert.
     */
    private SecureRandom secureRandom = new SecureRandom();
    @Autowired
    public SqlSession session;

    @Override
    @Transactional
    public Integer insertServiceInfo(ServiceInfo serviceInfo) {
        // Stays 0 when every attempt hits a duplicate key, which then skips the child inserts
        // below.
        int result = 0;
        // retry with a new random id when the insert fails, at most 5 times
        for(int i=0; i<5; i++){
            try{
                // A fresh random id is drawn on every attempt. An id clash leads to another try
                // with a new id; any other failure is thrown.
                serviceInfo.id = DaoTool.randomId(secureRandom);
                // Reaching the break means the row was written with the id drawn on this attempt.
                result = session.insert("ServiceInfo.insertServiceInfo", serviceInfo);
                break;
            } catch (DuplicateKeyException e){
                // Cleared so that if all five attempts clash, the method returns null instead of
                // an id that is already taken.
                serviceInfo.id = null;
                continue;
            }
        }
        List<MapInfo> mapInfos = serviceInfo.getMapInfos();
        // Map rows are written only after the service row exists, each stamped with the new
        // service id so it points at that service.
        if (result > 0 && CollectionUtils.isNotEmpty(mapInfos)) {
            for (MapInfo mapInfo : mapInfos) {
                mapInfo.setServiceId(serviceInfo.getId());
            }
            session.insert("ServiceInfo.insertMapInfos", mapInfos);
        }
        List<ServiceSceneInfo> serviceSceneInfos = serviceInfo.scenes;
        // Scene rows follow the same rule: they are written only after a successful insert, and
        // each gets the new id.
        if (result > 0 && CollectionUtils.isNotEmpty(serviceSceneInfos)) {
            for (ServiceSceneInfo serviceSceneInfo : serviceSceneInfos) {
                serviceSceneInfo.serviceId = serviceInfo.getId();
            }
            session.insert("ServiceInfo.insertServiceScenes", serviceSceneInfos);
        }
        // Returns the generated id, or null when no attempt succeeded.
        return serviceInfo.getId();
    }

    @Override
    public boolean updateServiceInfos(List<ServiceInfo> serviceInfos) {
        // Succeeds only when the affected row count equals the list size; for example, three
        // services with two rows changed give false.
        return session.update("ServiceInfo.updateServiceInfos", serviceInfos) == serviceInfos.size();
    }

    @Override
    public boolean updateCheckStatus(List<Integer> ids, CheckInfoContent checkInfo) {
        // A null check record skips the query and reports failure.
        if (checkInfo == null) {
            return false;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("ids", ids);
        map.put("checkInfo", checkInfo);
        return session.update("ServiceInfo.updateCheckStatus", map) > 0;
    }

    @Override
    public boolean updateOffline(Integer serviceId, Boolean offline) {
        Map<String, Object> params = new HashMap<>();
        params.put("offline", offline);
        params.put(SERVICE_ID_KEY, serviceId);
        // True only when exactly one service row changed.
        return session.update("ServiceInfo.updateOffline", params) == 1;
    }

    @Override
    public boolean updateEnable(List<Integer> ids, Boolean enable) {
        Map<String, Object> map = new HashMap<>();
        map.put("enable", enable);
        map.put("ids", ids);
        return session.update("ServiceInfo.updateEnable", map) > 0;
    }

    @Override
    public boolean updateServiceInfo(ServiceInfo serviceInfo) {
        return session.update("ServiceInfo.updateServiceInfo", serviceInfo) == 1;
    }

    @Override
    public boolean updateMapInfos(Integer serviceId, List<MapInfo> mapInfos) {
        // Replace, not merge: every map row of the service is deleted before the new list goes in,
        // so an empty or null list clears them.
        deleteMapInfo(Arrays.asList(serviceId));
        if (CollectionUtils.isNotEmpty(mapInfos)) {
            for (MapInfo mapInfo : mapInfos) {
                mapInfo.setServiceId(serviceId);
            }
            session.insert("ServiceInfo.insertMapInfos", mapInfos);
        }
        // Reports success whatever the delete and insert counts were.
        return true;
    }

    @Override
    public boolean updateServiceSceneInfos(Integer serviceId, List<ServiceSceneInfo> serviceSceneInfos) {
        // Same replace pattern as the map rows: the old scene rows go first, then the new ones
        // with this service id.
        deleteServiceSceneInfo(Arrays.asList(serviceId));
        if (CollectionUtils.isNotEmpty(serviceSceneInfos)) {
            for (ServiceSceneInfo serviceSceneInfo : serviceSceneInfos) {
                serviceSceneInfo.serviceId = serviceId;
            }
            session.insert("ServiceInfo.insertServiceScenes", serviceSceneInfos);
        }
        return true;
    }

    @Override
    public boolean deleteServiceInfo(List<Integer> serviceIdList) {
        // An empty or null id list returns false without touching the table.
        if (CollectionUtils.isEmpty(serviceIdList)) {
            return false;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("serviceIds", serviceIdList);
        // The ids go in under serviceIds; the result is true when at least one row was removed.
        return session.delete("ServiceInfo.deleteServiceInfo", map) > 0;
    }

    @Override
    public boolean keepValidThirdPartyServices(List<String> validThirdPartyIds) {
        // An empty or null list returns false and runs no delete at all.
        if (CollectionUtils.isEmpty(validThirdPartyIds)) {
            return false;
        }
        return session.delete("ServiceInfo.keepValidThirdPartyServices", validThirdPartyIds) > 0;
    }

    @Override
    public boolean deleteMapInfo(List<Integer> disableServiceIds) {
        if (CollectionUtils.isEmpty(disableServiceIds)) {
            return false;
        }
        // The deleted count is ignored, so any non-empty input yields true even when no rows
        // matched.
        session.delete("ServiceInfo.deleteMapInfo", disableServiceIds);
        return true;
    }


    @Override
    public boolean deleteServiceSceneInfo(List<Integer> disableServiceIds) {
        if (CollectionUtils.isEmpty(disableServiceIds)) {
            return false;
        }
        session.delete("ServiceInfo.deleteServiceSceneInfo", disableServiceIds);
        return true;
    }

    @Override
    public boolean deleteMapInfoByRootUrlIds(List<Integer> rootUrlIds) {
        if (CollectionUtils.isEmpty(rootUrlIds)) {
            return false;
        }
        // True only when at least one map row was removed, unlike deleteMapInfo, which reports
        // true for any non-empty input.
        return session.delete("ServiceInfo.deleteMapInfoByRootUrlIds", rootUrlIds) > 0;
    }

    @Override
    public ServiceInfo selectServiceInfoById(Integer serviceId) {
        ServiceInfo serviceInfo = session.selectOne("ServiceInfo.selectServiceInfoById", serviceId);
        // Child lists are loaded only for a service that was found, and each costs one more query;
        // a missing id returns null.
        if (serviceInfo != null) {
            List<MapInfo> mapInfos = session.selectList("ServiceInfo.selectMapInfosByServiceId", serviceId);
            serviceInfo.setMapInfos(mapInfos);
            List<ServiceSceneInfo> scenes = session.selectList("ServiceInfo.selectServiceScenesByServiceId", serviceId);
            serviceInfo.scenes = scenes;
        }
        return serviceInfo;
    }

    @Override
    public ServiceInfo selectServiceInfoByLinkPageAndUsername(String linkPage, String username) {
        // A blank link page or a blank user name returns null without querying.
        if (StringUtils.isAnyBlank(linkPage, username)) {
            return null;
        }
        Map<String, String> map = new HashMap<>();
        map.put("linkPage", linkPage);
        map.put("username", username);
        return session.selectOne("ServiceInfo.selectServiceInfoByLinkPageAndUsername", map);
    }

    @Override
    public ServiceInfo selectServiceInfoByThirdPartyId(String uuid) {
        if (StringUtils.isBlank(uuid)) {
            return null;
        }
        return session.selectOne("ServiceInfo.selectServiceInfoByThirdPartyId", uuid);
    }

    @Override
    public Boolean isBatch(Integer serviceId) {
        // MyBatis selectOne yields null when no row matches, so this Boolean, like those of
        // isEnable and isOffline, can be null.
        return session.selectOne("ServiceInfo.isBatch", serviceId);
    }

    @Override
    public Boolean isRegistered(String linkPage) {
        Integer result = session.selectOne("ServiceInfo.isRegistered", linkPage);
        // No row and a zero count both mean not registered.
        return result != null && result > 0;
    }

    @Override
    public Boolean isEnable(Integer serviceId) {
        return session.selectOne("ServiceInfo.isEnable", serviceId);
    }

    @Override
    public List<ServiceInfo> selectServiceInfoByRootUrlId(Integer rootUrlId) {
        return session.selectList("ServiceInfo.selectServiceInfoByRootUrlId", rootUrlId);
    }

    @Override
    public Page<ServiceInfo> selectServiceInfos(ServiceSearchParameter searchParameter) {
        // Keywords are prepared before both the list query and the count query run, and restored
        // after them; any new query on the parameter belongs between the two calls.
        DaoTool.buildKeyword(searchParameter.keywords);
        List<ServiceInfo> serviceInfos = session.selectList("ServiceInfo.selectServiceInfos", searchParameter);
        if (serviceInfos != null) {
            // Each returned service gets its map and scene rows, which costs two extra queries per
            // row.
            for (ServiceInfo serviceInfo : serviceInfos) {
                List<MapInfo> mapInfos = session.selectList("ServiceInfo.selectMapInfosByServiceId", serviceInfo.getId());
                serviceInfo.setMapInfos(mapInfos);
                List<ServiceSceneInfo> scenes = session.selectList("ServiceInfo.selectServiceScenesByServiceId", serviceInfo.getId());
                serviceInfo.scenes = scenes;
            }
        }
        Page<ServiceInfo> page = new Page<>();
        page.content = serviceInfos;
        page.currentPage = searchParameter.currentPage;
        page.pageSize = searchParameter.pageSize;
        // The total comes from a separate count query with the same parameter, and it must be set
        // before calculateTotalPage derives the page count from it.
        page.total = session.selectOne("ServiceInfo.selectServiceCount", searchParameter);
        page.calculateTotalPage();
        DaoTool.restoreKeyword(searchParameter.keywords);
        return page;
    }

    @Override
    public Integer selectServiceCountBySearchParameter(ServiceSearchParameter searchParameter) {
        // Same keyword wrapping as the search: build before the count query, restore after it.
        DaoTool.buildKeyword(searchParameter.keywords);
        Integer count = session.selectOne("ServiceInfo.selectServiceCount", searchParameter);
        DaoTool.restoreKeyword(searchParameter.keywords);
        return count;
    }

    @Override
    public List<Integer> selectServiceIdBySearchParameter(ServiceSearchParameter searchParameter) {
        // Same build-then-restore wrapping around the id query.
        DaoTool.buildKeyword(searchParameter.keywords);
        List<Integer> ids = session.selectList("ServiceInfo.selectServiceIds", searchParameter);
        DaoTool.restoreKeyword(searchParameter.keywords);
        return ids;
    }

    @Override
    public Page<ServiceInfo> selectCanManagedServices(ServiceSearchParameter searchParameter) {
        Page<ServiceInfo> page = new Page<>();
        // A null parameter yields an empty Page with its default fields and runs no query.
        if (searchParameter == null) {
            return page;
        }
        DaoTool.buildKeyword(searchParameter.keywords);
        page.content = session.selectList("ServiceInfo.selectCanManagedServices", searchParameter);
        page.currentPage = searchParameter.currentPage;
        page.pageSize = searchParameter.pageSize;
        // The count comes from a separate statement over the same parameter and is set before
        // calculateTotalPage runs.
        page.total = session.selectOne("ServiceInfo.selectCanManagedServicesCount", searchParameter);
        page.calculateTotalPage();
        DaoTool.restoreKeyword(searchParameter.keywords);
        return page;
    }

    @Override
    public List<ServiceInfo> selectAllCanManagedServices(List<String> userNames, List<Integer> serviceIds) {
        Map<String, Object> map = new HashMap<>();
        map.put("userNames", userNames);
        map.put("serviceIds", serviceIds);
        return session.selectList("ServiceInfo.selectAllCanManagedServiceWithoutPaging", map);
    }

    @Override
    public List<ServiceInfo> selectServiceInfosByUser(String userName, List<Integer> serviceIds) {
        Map<String, Object> map = new HashMap<>();
        map.put("userName", userName);
        map.put("serviceIds", serviceIds);
        return session.selectList("ServiceInfo.selectServiceInfosByUserWithoutPaging", map);
    }

    @Override
    public Boolean isOffline(Integer serviceId) {
        return session.selectOne("ServiceInfo.isOffline", serviceId);
    }

    @Override
    public List<ServiceInfo> selectServiceInfosByIsBatch(Boolean isBatch) {
        return session.selectList("ServiceInfo.selectServiceInfosByIsBatch", isBatch);
    }

    @Override
    public CheckStatus selectCheckStatus(Integer id) {
        return session.selectOne("ServiceInfo.selectCheckStatus", id);
    }

    @Override
    public String selectUserName(Integer id) {
        return session.selectOne("ServiceInfo.selectUserNameById", id);
    }

    @Override
    public boolean deleteServiceInfosByRootUrlIds(List<Integer> rootUrlIds) {
        Map<String, Object> params = new HashMap<>();
        params.put("rootUrlIds", rootUrlIds);
        // The ids go in under rootUrlIds; the result is true when any service row was removed.
        return session.delete("ServiceInfo.deleteServiceInfosByRootUrlIds", params) > 0;
    }

    @Transactional
    @Override
    public boolean updateServicesAddress(String oldAddress, String newAddress) {
        Map<String, String> map = new HashMap<>();
        map.put("oldAddress", oldAddress);
        map.put("newAddress", newAddress);
        // The three address rewrites, on map rows, scene rows and services, run in one
        // transaction; the method returns true whatever the counts.
        session.update("ServiceInfo.updateMapInfosAddress", map);
        session.update("ServiceInfo.updateSceneInfosAddress", map);
        session.update("ServiceInfo.updateServicesAddress", map);
        return true;
    }

    @Transactional
    @Override
    public boolean updateServicesCreateTimeAndUpdateTime(List<Integer> ids, Long createTime, Long updateTime) {
        // An empty or null id list returns false before any update.
        if (CollectionUtils.isEmpty(ids)) {
            return false;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("serviceIds", ids);
        map.put("createTime", createTime);
        map.put("updateTime", updateTime);
        return session.update("ServiceInfo.updateServicesCreateTimeAndUpdateTime", map) > 0;
    }

    @Override
    public Boolean isRegistered(String linkPage, String username) {
        Map<String, String> map = new HashMap<>();
        // Null arguments are left out of the map, so the statement sees that key as absent; the
        // user key here is userName.
        if(linkPage != null){
            map.put("linkPage", linkPage);
        }
        if(username != null){
            map.put("userName", username);
        }
        Integer result = session.selectOne("ServiceInfo.isRegisteredByUser", map);
        return result != null && result > 0;
    }

    @Override
    public MapInfo selectMapInfo(Integer serviceId, String mapName) {
        if (serviceId == null || StringUtils.isBlank(mapName)) {
            return null;
        }
        Map<String, Object> param = new HashMap<>();
        param.put("serviceId", serviceId);
        param.put("mapName", mapName);
        return session.selectOne("ServiceInfo.selectMapInfo", param);
    }

    @Override
    public ServiceSceneInfo selectServiceSceneInfo(Integer serviceId, String sceneName) {
        if (serviceId == null || StringUtils.isBlank(sceneName)) {
            return null;
        }
        Map<String, Object> param = new HashMap<>();
        param.put("serviceId", serviceId);
        param.put("sceneName", sceneName);
        return session.selectOne("ServiceInfo.selectServiceSceneInfo", param);
    }

    @Override
    public Map<Integer, String> selectAllProxiedServices() {
        List<Map<String, Object>> list = session.selectList("ServiceInfo.selectAllProxiedServices");
        Map<Integer, String> map = new HashMap<>();
        for(Map<String, Object> m : list ){
            // Each row is a column map whose id and proxiedUrl values become one entry; a repeated
            // id keeps the later url.
            map.put((Integer) m.get("id"), (String) m.get("proxiedUrl"));
        }
        return map;
    }

    @Override
    public boolean isProxiedUrlAvailable(String url) {
        Integer count = session.selectOne("ServiceInfo.selectExistProxiedServices", url);
        // A url counts as free when no service uses it: a null count and a zero count both mean
        // available.
        return count == null || count <= 0;
    }

    @Override
    public boolean updateServiceProxiedUrl(Integer id, String proxiedUrl) {
        Map<String, Object> map = new HashMap<>();
        map.put("proxiedUrl", proxiedUrl);
        map.put(SERVICE_ID_KEY, id);
        // True only when exactly one row took the new proxied url.
        return session.update("ServiceInfo.updateProxiedUrl", map) == 1;
    }

    @Override
    public boolean selectServicesIsExist(List<Integer> ids) {
        if (CollectionUtils.isEmpty(ids)) {
            return false;
        }
        Integer existCount = session.selectOne("ServiceInfo.selectServicesCount", ids);
        // Every requested id must exist; for example, ids [1, 2, 3] with a count of 2 give false.
        return existCount == ids.size();
    }

    @Override
    public boolean areServicesCreatedByThoseUsers(List<Integer> serviceIds, List<String> userNames) {
        if (CollectionUtils.isEmpty(serviceIds) || CollectionUtils.isEmpty(userNames)) {
            return false;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("ids", serviceIds);
        map.put("userNames", userNames);
        List<Integer> list = session.selectList("ServiceInfo.areServicesCreateByThoseUsers", map);
        // All services must match: the number of ids returned is compared with the number asked
        // for.
        return list.size() == serviceIds.size();
    }

    @Override
    public ServiceInfo selectServiceFromProxyUrl(String proxyUrl) {
        return session.selectOne("ServiceInfo.selectServiceFromProxyUrl", proxyUrl);
    }

    @Override
    public List<ServiceInfo> getServiceFromRandomStrProxyUrl(String includeRandomStrProxyUrl) {
        return session.selectList("ServiceInfo.selectServiceFromRandomStrProxyUrl", includeRandomStrProxyUrl);
    }

    @Override
    public boolean updateServiceVisitCount(Integer serviceId) {
        // Updates the visit count of one service; the result is false when no row changed, such as
        // for an unknown id.
        return session.update("ServiceInfo.updateServiceVisitCount", serviceId) > 0;
    }

    @Override
    public void updateServicesVisitCount(Map<Integer, AtomicInteger> asyncServiceVisitCount) {
        Map<String, Object> params = new HashMap<>();
        // The whole map of ids to counters goes to the statement under visitInfos; nothing here
        // resets the counters.
        params.put("visitInfos", asyncServiceVisitCount);
        session.update("ServiceInfo.updateServicesVisitCount", params);
    }

    @Override
    public Integer selectServicesCount(Long startTime, Long endTime) {
        Map<String, Object> params = new HashMap<>();
        params.put("startTime", startTime);
        params.put("endTime", endTime);
        // Both time bounds go to the statement as given, including nulls.
        return session.selectOne("ServiceInfo.selectServicesCount_stats", params);
    }

    @Override
    public Long selectVisitCount() {
        return session.selectOne("ServiceInfo.selectVisitCount");
    }

    @Override
    public Long selectFirstCreateTime() {
        return session.selectOne("ServiceInfo.selectFirstCreateTime");
    }

    @Override
    public List<ServiceInfo> selectServiceInfosVisitCountGt0() {
        return session.selectList("ServiceInfo.selectServiceInfosVisitCountGt0");
    }

    @Override
    public void calculateServiceTotalVisitCount() {
        session.update("ServiceInfo.calculateServiceTotalVisitCount");
    }

    @Override
    public Map<String, String> selectProxiedUrl(String userName, List<String> linkPages, boolean isDataItemServices) {
        // A null user name or an empty link list returns null, not an empty map.
        if (userName == null) {
            return null;
        }
        if (CollectionUtils.isEmpty(linkPages)) {
            return null;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("dataItemUserName", userName);
        params.put("linkPages", linkPages);
        params.put("isDataItemService", isDataItemServices);
        List<Map<String, String>> idUrls = session.selectList("ServiceInfo.selectProxiedUrl", params);
        Map<String, String> result = new HashMap<>();
        for (Map<String, String> map : idUrls) {
            // Each row supplies a key column and a value column; a repeated key keeps the last
            // value.
            result.put(map.get("key"), map.get("value"));
        }
        return result;
    }

    @Override
    public List<ServiceInfo> selectServiceInfosByIds(List<Integer> serviceIds) {
        // Never returns null: empty input or a null query result becomes an empty list.
        if (CollectionUtils.isEmpty(serviceIds)) {
            return new ArrayList<>();
        }

        List<ServiceInfo> serviceInfos = session.selectList("ServiceInfo.selectServiceInfoByIds", serviceIds);

        if (serviceInfos == null) {
            serviceInfos = new ArrayList<>();
        }

        for (ServiceInfo serviceInfo : serviceInfos) {
            // As in the by-id read, each service gets its map and scene rows through two more
            // queries.
            List<MapInfo> mapInfos = session.selectList("ServiceInfo.selectMapInfosByServiceId", serviceInfo.id);
            serviceInfo.setMapInfos(mapInfos);
            List<ServiceSceneInfo> scenes = session.selectList("ServiceInfo.selectServiceScenesByServiceId", serviceInfo.id);
            serviceInfo.scenes = scenes;
        }

        return serviceInfos;
    }

    @Override
    public List<ServiceSubresource> getSubresourceByServiceId(int serviceId) {
        List<ServiceSubresource> list = session.selectList("ServiceInfo.getSubresourceByServiceId", serviceId);
        // A null result becomes an empty list so callers can iterate over it directly.
        if(list == null){
            return new ArrayList<>();
        }
        return list;
    }

    @Override
    public boolean deleteServiceSubresourceByServiceIds(List<Integer> serviceIds) {
        if (CollectionUtils.isEmpty(serviceIds)) {
            return false;
        }
        return session.delete("ServiceInfo.deleteServiceSubresourceByServiceIds", serviceIds) > 0;
    }

    @Override
    public boolean batchAddServiceSubresource(List<ServiceSubresource> serviceSubresourceList) {
        if (CollectionUtils.isEmpty(serviceSubresourceList)) {
            return false;
        }
        // The whole list is sent in one insert; an empty or null list returns false first.
        return session.insert("ServiceInfo.batchAddServiceSubresource", serviceSubresourceList) > 0;
    }

    @Override
    public ServiceSubresource getSubResFromSubResUrl(String webUrl) {
        return session.selectOne("ServiceInfo.getSubResFromSubResUrl", webUrl);
    }

    @Override
    public boolean updateBatchServicesCredentialId(Integer oldCredentialId, Integer newCredentialId) {
        Map<String, Object> params = new HashMap<>();
        params.put("oldCredentialId", oldCredentialId);
        params.put("newCredentialId", newCredentialId);
        // Moves every service from the old credential to the new one; true is returned whatever
        // the count.
        session.update("ServiceInfo.updateServicesCredentialId", params);
        return true;
    }

    @Override
    public boolean updateCredential(Integer serviceId, Integer credentialId) {
        Map<String, Object> params = new HashMap<>();
        params.put("credentialId", credentialId);
        params.put(SERVICE_ID_KEY, serviceId);
        // True only when exactly one service row changed.
        return session.update("ServiceInfo.updateCredential", params) == 1;
    }
}
