/*
 * Spring service that manages review records for registered users and resources. Most methods pass
 * straight through to CheckInfoDao, and the two page queries also turn stored JSON strings into
 * objects. updateResourceCheckStatus, within a transaction, stamps the check time and updates the
 * status. On success it clears the permission cache, notifies resource owners of final results,
 * evicts proxy cache entries for services and pushes the new status to the search messenger.
 * Notifications use checkMessageHandlers, filled after injection, which maps a resource type to a
 * message object type and a function that loads the resource as JSON.
 */
package com.torrerio.iportal.web.components.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.torrerio.iportal.search.ResourceESMessenger;
import com.torrerio.iportal.web.cache.component.impl.ProxyCacheComponentWrapper;
import com.torrerio.iportal.web.commontypes.CheckInfo;
import com.torrerio.iportal.web.commontypes.CheckInfoSearchParameter;
import com.torrerio.iportal.web.commontypes.CheckStatus;
import com.torrerio.iportal.web.commontypes.InsightsWorkspace;
import com.torrerio.iportal.web.commontypes.IportalUser;
import com.torrerio.iportal.web.commontypes.MapDashboard;
import com.torrerio.iportal.web.commontypes.MessageInfo;
import com.torrerio.iportal.web.commontypes.MessageObjectType;
import com.torrerio.iportal.web.commontypes.MessageStatus;
import com.torrerio.iportal.web.commontypes.MessageType;
import com.torrerio.iportal.web.commontypes.RegisteredUserCheckInfo;
import com.torrerio.iportal.web.commontypes.ResourceCheckInfo;
import com.torrerio.iportal.web.commontypes.ResourceEntity;
import com.torrerio.iportal.web.commontypes.ViewerMap;
import com.torrerio.iportal.web.components.CheckInfoComponent;
import com.torrerio.iportal.web.dao.CheckInfoDao;
import com.torrerio.iportal.web.dao.DataItemDao;
import com.torrerio.iportal.web.dao.InsightsWorkspaceDao;
import com.torrerio.iportal.web.dao.IportalAppDao;
import com.torrerio.iportal.web.dao.IportalPermissionDao;
import com.torrerio.iportal.web.dao.MapDashboardDao;
import com.torrerio.iportal.web.dao.MessageDao;
import com.torrerio.iportal.web.dao.SceneInfoDao;
import com.torrerio.iportal.web.dao.ServiceInfoDao;
import com.torrerio.iportal.web.dao.ViewerMapDao;
import com.torrerio.iportal.web.utils.JsonUtil;
import com.torrerio.services.components.commontypes.Page;
import com.torrerio.services.rest.util.JsonConverter;

import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Optional;
import java.util.function.IntFunction;

import javax.annotation.PostConstruct;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.keyvalue.DefaultKeyValue;
import org.apache.commons.lang3.ObjectUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service("checkInfoComponent")
public class CheckInfoComponentImpl implements CheckInfoComponent {

    @Autowired
    private CheckInfoDao checkInfoDao;

    @Autowired
    private MessageDao messageDao;

    @Autowired
    private ViewerMapDao viewerMapDao;

    @Autowired
    private ServiceInfoDao serviceInfoDao;

    @Autowired
    private IportalAppDao iportalAppDao;

    @Autowired
    private MapDashboardDao mapDashboardDao;

    @Autowired
    private DataItemDao dataItemDao;

    @Autowired
    private SceneInfoDao sceneInfoDao;

    @Autowired
    private InsightsWorkspaceDao insightsWorkspaceDao;

    @Autowired
    private ProxyCacheComponentWrapper proxyCacheComponentWrapper;

    @Autowired
    private IportalPermissionDao iportalPermissionDao;

    private final static EnumMap<ResourceEntity.ResourceType, DefaultKeyValue<MessageObjectType, IntFunction<String>>> checkMessageHandlers;
    static {
        checkMessageHandlers = new EnumMap<>(ResourceEntity.ResourceType.class);
    }

    @PostConstruct
    private void initCheckMessageHandlers(){
        // Layers are dropped before serialising, so the JSON stored in the message omits them.
        checkMessageHandlers.put(ResourceEntity.ResourceType.MAP, new DefaultKeyValue<>(MessageObjectType.MAPCHECK, id -> {
            ViewerMap viewerMap = viewerMapDao.selectMapById(id);
            viewerMap.layers = null;
            return JsonConverter.toJson(viewerMap);
        }));
        checkMessageHandlers.put(ResourceEntity.ResourceType.SERVICE, new DefaultKeyValue<>(MessageObjectType.SERVICECHECK, id -> {
            return JsonConverter.toJson(serviceInfoDao.selectServiceInfoById(id));
        }));
        checkMessageHandlers.put(ResourceEntity.ResourceType.APP, new DefaultKeyValue<>(MessageObjectType.APPCHECK, id -> {
            return JsonConverter.toJson(iportalAppDao.selectAppById(id));
        }));
        checkMessageHandlers.put(ResourceEntity.ResourceType.MAP_DASHBOARD, new DefaultKeyValue<>(MessageObjectType.MAP_DASHBOARD_CHECK, id -> {
            MapDashboard mapDashboard = mapDashboardDao.selectMapDashboardById(id);
            // Content is dropped here and for insights workspaces below, keeping it out of the
            // stored message JSON.
            mapDashboard.content = null;
            return JsonConverter.toJson(mapDashboard);
        }));
        checkMessageHandlers.put(ResourceEntity.ResourceType.DATA, new DefaultKeyValue<>(MessageObjectType.DATA_CHECK, id -> {
            return JsonConverter.toJson(dataItemDao.getDataItemByDataID(id));
        }));
        checkMessageHandlers.put(ResourceEntity.ResourceType.SCENE, new DefaultKeyValue<>(MessageObjectType.SCENE_CHECK, id -> {
            return JsonConverter.toJson(sceneInfoDao.selectSceneInfoById(id));
        }));
        checkMessageHandlers.put(ResourceEntity.ResourceType.INSIGHTS_WORKSPACE, new DefaultKeyValue<>(MessageObjectType.INSIGHTS_WORKSPACE_CHECK, id -> {
            InsightsWorkspace insightsWorkspace = insightsWorkspaceDao.selectInsightsWorkspaceById(id);
            insightsWorkspace.content = null;
            return JsonConverter.toJson(insightsWorkspace);
        }));
    }

    /**
     * Like the other one-line methods here, this passes arguments straight to CheckInfoDao with no
     * validation or conversion.
     */
    @Override
    public boolean addUserCheckInfo(IportalUser user, RegisteredUserCheckInfo checkInfo) {
        return checkInfoDao.insertUserCheckInfo(user, checkInfo);
    }

    @Override
    public boolean addResourceCheckInfo(ResourceCheckInfo resourceCheckInfo) {
        return checkInfoDao.insertResourceCheckInfo(resourceCheckInfo);
    }

    @Override
    public Page<RegisteredUserCheckInfo> getUserCheckInfos(CheckInfoSearchParameter searchParameter) {
        // A null object type returns null rather than an empty page, so callers must handle null.
        if(searchParameter.objectType == null){
            return null;
        }
        Page<RegisteredUserCheckInfo> page = checkInfoDao.selectUserCheckInfos(searchParameter);
        if(CollectionUtils.isNotEmpty(page.content)){
            for(RegisteredUserCheckInfo item: page.content){
                // The stored value is cast to String and replaced by the parsed IportalUser, so
                // the field's type differs before and after this loop.
                item.userInfoJson = JsonConverter.parseJson((String) item.userInfoJson, IportalUser.class);
            }
        }
        page.setSearchParameter(searchParameter);
        return page;
    }

    @Override
    public Page<ResourceCheckInfo> getResourceCheckInfos(CheckInfoSearchParameter searchParameter) {
        if(searchParameter.objectType == null){
            return null;
        }
        Page<ResourceCheckInfo> page = checkInfoDao.selectResourceCheckInfos(searchParameter);
        if(CollectionUtils.isNotEmpty(page.content)){
            for(ResourceCheckInfo item: page.content){
                // Only JSON strings are converted; the record's checkStatus is written into the
                // resulting object, and other values are left unchanged.
                if(item.resourceItemJson instanceof String && JsonUtil.isJsonString((String) item.resourceItemJson)){
                    JSONObject jsonObject = JSON.parseObject((String) item.resourceItemJson);
                    jsonObject.put("checkStatus", item.checkStatus);
                    item.resourceItemJson = jsonObject;
                }
            }
        }
        page.setSearchParameter(searchParameter);
        return page;
    }

    @Override
    public boolean deleteUserCheckInfosByCheckIds(List<Integer> checkIds) {
        return checkInfoDao.deleteUserCheckInfosByCheckIds(checkIds);
    }

    @Override
    public boolean deleteResourceCheckInfos(List<Integer> checkIds) {
        return checkInfoDao.deleteResourceCheckInfos(checkIds);
    }

    @Override
    public RegisteredUserCheckInfo getUserCheckInfoById(Integer checkId) {
        return checkInfoDao.selectUserCheckInfoById(checkId);
    }

    @Override
    public ResourceCheckInfo getResourceCheckInfoById(Integer checkId) {
        return checkInfoDao.selectResourceCheckInfoById(checkId);
    }

    @Override
    public boolean updateUserCheckInfos(List<Integer> checkIds, RegisteredUserCheckInfo registeredUserCheckInfo) {
        return checkInfoDao.updateUserCheckInfos(checkIds, registeredUserCheckInfo);
    }

    @Override
    public boolean updateResourceCheckInfos(List<Integer> checkIds, ResourceCheckInfo resourceCheckInfo) {
        return checkInfoDao.updateResourceCheckInfos(checkIds, resourceCheckInfo);
    }

    @Override
    @Transactional
    public boolean updateResourceCheckStatus(ResourceEntity.ResourceType resourceType, List<Integer> resourceIds, CheckInfo checkInfo) {
        // Missing type, ids, check info, status or checking user returns false without touching
        // the database.
        if(resourceType == null || CollectionUtils.isEmpty(resourceIds) || checkInfo == null || ObjectUtils.anyNull(checkInfo.checkStatus, checkInfo.checkUser)){
            return false;
        }
        // The check time is always set here, overwriting any value supplied by the caller.
        checkInfo.checkTime = System.currentTimeMillis();
        boolean success = checkInfoDao.updateResourceCheckStatus(resourceType, resourceIds, checkInfo);
        if(success){
            iportalPermissionDao.clearUserPermissionCache(Collections.singletonList(null));
            // UNCHECKED and LOCKED send no message; any other status sends one message per
            // resource id.
            if(!Arrays.asList(CheckStatus.UNCHECKED, CheckStatus.LOCKED).contains(checkInfo.checkStatus)){
                for(Integer id: resourceIds){
                    notifyCheckResult(resourceType, id);
                }
            }
            if(resourceType.equals(ResourceEntity.ResourceType.SERVICE)){
                proxyCacheComponentWrapper.deleteServices(resourceIds.toArray(new Integer[0]));
            }
            // These side effects run inside the transaction after the DAO update; under Spring's
            // default rules a runtime exception from any of them rolls back the status change.
            ResourceESMessenger.getInstance().updateResourcesCheckStatus(resourceType, resourceIds, checkInfo.checkStatus);
        }
        return success;
    }

    /**
     * Owner is the resource JSON's userName field, or null when the loaded value is not a JSON
     * string; the message is stored as an unread notification carrying that JSON.
     */
    private void notifyCheckResult(ResourceEntity.ResourceType resourceType, Integer id) {
        Optional.ofNullable(checkMessageHandlers.get(resourceType)).ifPresent(handler -> {
            MessageObjectType messageObjectType = handler.getKey();
            String resourceJson = handler.getValue().apply(id);
            String owner = null;
            if(JsonUtil.isJsonString(resourceJson)){
                owner = JSON.parseObject(resourceJson).getString("userName");
            }
            MessageInfo messageInfo = new MessageInfo(owner, MessageType.NOTIFICATION, MessageStatus.UNREAD, messageObjectType, id);
            messageInfo.objectInfo = resourceJson;
            messageDao.insertMessage(messageInfo);
        });
    }

    /**
     * The answer comes entirely from the DAO query.
     */
    @Override
    public boolean areUncheckedUsersInThoseDepartments(List<Integer> checkIds, List<Integer> departmentIds) {
        return checkInfoDao.areUncheckedUsersInThoseDepartments(checkIds, departmentIds);
    }

    @Override
    public boolean updateUnCheckedResourceObjectInfo(ResourceCheckInfo resourceCheckInfo) {
        return checkInfoDao.updateUnCheckedResourceObjectInfo(resourceCheckInfo);
    }

}
