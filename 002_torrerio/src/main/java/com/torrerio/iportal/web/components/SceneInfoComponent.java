/*
 * Declares storage and access control for scene records: adding one or many, updating scenes and
 * their attributes, searching them as pages or counts, deleting them, and recording visits and
 * access. Permission checks take a scene id with a User. Several mutators take the acting User or
 * user name alongside the data.
 */
package com.torrerio.iportal.web.components;

import com.torrerio.iportal.web.commontypes.IportalAuthorizeEntity;
import com.torrerio.iportal.web.commontypes.SceneAccessRecord;
import com.torrerio.iportal.web.commontypes.SceneInfo;
import com.torrerio.iportal.web.commontypes.SceneInfoAttributes;
import com.torrerio.iportal.web.commontypes.SceneSearchParameter;
import com.torrerio.services.components.commontypes.Page;
import com.torrerio.services.security.User;

import java.util.List;
import java.util.Map;

public interface SceneInfoComponent {

    boolean addSceneInfo(SceneInfo sceneInfo);

    boolean addSceneInfos(List<SceneInfo> sceneInfos);

    boolean updateSceneInfo(SceneInfo sceneInfo, User user);

    boolean updateSceneInfoAttributes(SceneInfoAttributes attributes, String userName);

    Page<SceneInfo> getSceneInfos(SceneSearchParameter searchParameter);
    /**
     * Shares SceneSearchParameter with getSceneInfos but returns only a total instead of a page.
     * The map form below returns Integer keys mapped to Integer counts.
     */
    Integer getSceneCountBySearchParameter(SceneSearchParameter searchParameter);
    Map<Integer, Integer> getSceneCountMapBySearchParameter(SceneSearchParameter searchParameter);

    SceneInfo getSceneInfoById(Integer sceneId);

    boolean updateSceneVisitCount(Integer sceneId);

    String getUserNameBySceneId(Integer sceneId);

    Page<SceneInfo> getSceneInfosByUser(SceneSearchParameter searchParameter);

    Page<SceneInfo> getCanManagedScenes(SceneSearchParameter searchParameter);

    /**
     * There are two delete paths. These two take the acting User, while deleteScenes below takes
     * only the scene ids.
     */
    boolean deleteSceneInfos(List<Integer> sceneIds, User user);

    boolean deleteSceneInfo(Integer sceneId, User user);

    List<IportalAuthorizeEntity> getSceneShareSetting(Integer sceneId);

    boolean hasPermission(Integer sceneId, User user, IportalAuthorizeEntity.PermissionType permissionType);

    /**
     * Tests a list of scene ids against a list of user names in one call.
     */
    boolean areScenesCreatedByThoseUsers(List<Integer> sceneIds, List<String> userNames);

    boolean deleteScenes(List<Integer> sceneIds);

    boolean isPermitManageByUser(Integer sceneId, User user);

    boolean addAccessRecord(SceneAccessRecord accessRecord);

    boolean areScenesExist(List<Integer> sceneIds);
    List<SceneInfo> getSceneInfoAllInfo(List<Integer> serviceIds);
}
