/*
 * Implements the scene service. Each scene lives as a row reached through SceneInfoDao, plus tags,
 * permissions, access records, a scene-count snapshot, recent and favorite records, and an entry
 * in the ResourceESMessenger search index. Inserts and deletes write the row first and touch the
 * side data only when that write reports success. Searches pass the caller's SceneSearchParameter
 * through resolveSearchScope, which rewrites its id fields in place before the DAO query. The
 * public methods then clear or restore those fields before echoing the parameter on the result.
 * Read methods enrich DAO results per scene with tags, authorize settings or favorite counts.
 */
package com.torrerio.iportal.web.components.impl;

import com.google.common.collect.Lists;
import com.torrerio.iportal.search.ResourceESMessenger;
import com.torrerio.iportal.web.commontypes.BasicDirInfo;
import com.torrerio.iportal.web.commontypes.IportalAuthorizeEntity;
import com.torrerio.iportal.web.commontypes.ResourceAccessRecord;
import com.torrerio.iportal.web.commontypes.ResourceCountSnapShot;
import com.torrerio.iportal.web.commontypes.ResourceEntity;
import com.torrerio.iportal.web.commontypes.SceneAccessRecord;
import com.torrerio.iportal.web.commontypes.SceneInfo;
import com.torrerio.iportal.web.commontypes.SceneInfoAttributes;
import com.torrerio.iportal.web.commontypes.SceneSearchParameter;
import com.torrerio.iportal.web.commontypes.TagType;
import com.torrerio.iportal.web.components.DepartmentComponent;
import com.torrerio.iportal.web.components.ResourcesCountSnapShotComponent;
import com.torrerio.iportal.web.components.SceneInfoComponent;
import com.torrerio.iportal.web.dao.CheckInfoDao;
import com.torrerio.iportal.web.dao.DepartmentDao;
import com.torrerio.iportal.web.dao.DirectoryInfoDao;
import com.torrerio.iportal.web.dao.IportalPermissionDao;
import com.torrerio.iportal.web.dao.SceneInfoDao;
import com.torrerio.iportal.web.dao.TagDao;
import com.torrerio.iportal.web.dao.UserFavoriteResourceDao;
import com.torrerio.iportal.web.dao.UserRecentResourceDao;
import com.torrerio.iportal.web.rest.resources.IPortalResource;
import com.torrerio.iportal.web.utils.IportalManagerUtil;
import com.torrerio.iportal.web.utils.IportalResourceCheckUtil;
import com.torrerio.iportal.web.utils.IportalSettingManager;
import com.torrerio.iportal.web.utils.ListTool;
import com.torrerio.iportal.web.utils.SupermapOnlineUtil;
import com.torrerio.server.config.IportalSetting;
import com.torrerio.services.components.commontypes.Page;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.security.User;
import com.torrerio.services.util.ResourceManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.shiro.subject.Subject;
import org.apache.shiro.util.ThreadContext;
import org.restlet.data.Status;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service("sceneInfoComponent")
public class SceneInfoComponentImpl implements SceneInfoComponent {
    /**
     * Localized logger and message source built from IPortalResource; resourceManager also
     * supplies the unauthorized message thrown by deleteSceneInfos.
     */
    private static ResourceManager resourceManager;
    private static LocLoggerFactory loggerFactory;
    private static LocLogger logger;

    static {
        resourceManager = new ResourceManager(IPortalResource.class);
        loggerFactory = new LocLoggerFactory(resourceManager);
        logger = loggerFactory.getLocLogger(SceneInfoComponentImpl.class);
    }

    @Autowired
    private ResourcesCountSnapShotComponent resourcesCountSnapShotComponent;
    @Autowired
    private SceneInfoDao sceneInfoDao;
    @Autowired
    private TagDao tagDao;
    @Autowired
    private IportalPermissionDao iportalPermissionDao;
    @Autowired
    private DirectoryInfoDao directoryInfoDao;
    @Autowired
    private DepartmentDao departmentDao;
    @Autowired
    private DepartmentComponent departmentComponent;
    @Autowired
    private UserRecentResourceDao userRecentResourceDao;
    @Autowired
    private UserFavoriteResourceDao userFavoriteResourceDao;
    @Autowired
    private CheckInfoDao checkInfoDao;

    @Override
    @Transactional
    public boolean addSceneInfo(SceneInfo sceneInfo) {
        // Stamps the initial review status for the SCENE type so the inserted row carries it; a
        // null argument skips only this step.
        Optional.ofNullable(sceneInfo).ifPresent(info -> info.checkStatus = IportalResourceCheckUtil.initResourceCheckStatus(ResourceEntity.ResourceType.SCENE));
        boolean inserted = sceneInfoDao.insertSceneInfo(sceneInfo);
        if (inserted) {
            tagDao.insertSceneTags(sceneInfo.id, sceneInfo.userName, sceneInfo.tags);
            iportalPermissionDao.insertScenePermissions(sceneInfo.id, sceneInfo.authorizeSetting);
            // The snapshot recounts all scenes, so taking it after the insert makes the new row
            // part of the count.
            saveSceneCountSnapShot();
            ResourceESMessenger.getInstance().createSceneInfo(sceneInfo);
        }
        // Returns whether the insert succeeded. Tags, permissions, the count snapshot
        // and the search index are only written after a successful insert.
        return inserted;
    }

    @Override
    @Transactional
    public boolean addSceneInfos(List<SceneInfo> sceneInfos) {
        // A null or empty list returns false and writes nothing.
        if (CollectionUtils.isEmpty(sceneInfos)) {
            return false;
        }
        boolean added = true;
        for (SceneInfo sceneInfo : sceneInfos) {
            // addSceneInfo is evaluated before the running flag so one failure does not
            // short-circuit the rest: for results true, false, true every scene is attempted and
            // the method returns false.
            added = addSceneInfo(sceneInfo) && added;
        }
        return added;
    }

    @Override
    @Transactional
    public boolean updateSceneInfo(SceneInfo sceneInfo, User user) {
        // Tags are replaced wholesale: all tags for this id are deleted, then the current list is
        // inserted, so tags missing from sceneInfo.tags disappear.
        sceneInfoDao.updateSceneInfo(sceneInfo);
        List<Integer> idsToDelete = new ArrayList<>();
        idsToDelete.add(sceneInfo.id);
        tagDao.deleteSceneTags(idsToDelete);
        tagDao.insertSceneTags(sceneInfo.id, sceneInfo.userName, sceneInfo.tags);
        // Only an ADMIN role or the scene's owner replaces the permission rows; other callers
        // update fields and tags only, and the index update is told via the false flag that
        // permissions were not changed. The method returns true whatever the DAO calls report.
        if (ArrayUtils.contains(user.roles, "ADMIN") || user.name.equals(sceneInfo.userName)) {
            iportalPermissionDao.deleteScenePermissions(idsToDelete);
            iportalPermissionDao.insertScenePermissions(sceneInfo.id, sceneInfo.authorizeSetting);
            ResourceESMessenger.getInstance().updateResourceItem(sceneInfo, true);
        } else {
            ResourceESMessenger.getInstance().updateResourceItem(sceneInfo, false);
        }

        return true;
    }

    @Override
    @Transactional
    public boolean updateSceneInfoAttributes(SceneInfoAttributes sceneInfoAttributes, String userName) {
        // Same delete-then-insert tag replacement as updateSceneInfo, with tags attributed to the
        // given userName and no permission changes.
        sceneInfoDao.updateSceneInfoAttributes(sceneInfoAttributes);
        List<Integer> idsToDelete = new ArrayList<>();
        idsToDelete.add(sceneInfoAttributes.id);
        tagDao.deleteSceneTags(idsToDelete);
        tagDao.insertSceneTags(sceneInfoAttributes.id, userName, sceneInfoAttributes.tags);
        ResourceESMessenger.getInstance().updateSceneInfo(sceneInfoAttributes);
        iportalPermissionDao.clearUserPermissionCache(Collections.singletonList(null));
        return true;
    }

    @Override
    public Page<SceneInfo> getSceneInfos(SceneSearchParameter param) {
        Page<SceneInfo> page = null;
        // dirIds is copied because resolveSearchScope overwrites it with the expanded directory
        // list; the copy is put back so the echoed parameter shows what the caller sent. For
        // example [5] may expand to [5, 7, 9], but the page still reports [5].
        Integer[] copiedDirIds = null;
        if (ArrayUtils.isNotEmpty(param.dirIds)) {
            copiedDirIds = Arrays.copyOf(param.dirIds, param.dirIds.length);
        }
        resolveSearchScope(param);
        // Directories were requested but hold no scenes, so an empty page is returned without
        // querying the DAO.
        if (ArrayUtils.isNotEmpty(param.dirIds) && ArrayUtils.isEmpty(param.resourceIds)) {
            page = new Page<>();
            page.content = Lists.newArrayList();
            param.groupIds = null;
            param.resourceIds = null;
            param.currentUser = null;
            param.dirIds = copiedDirIds;
            page.setSearchParameter(param);
            return page;
        }
        // A DAO failure is logged at warn level and treated as an empty page instead of
        // propagating.
        try {
            page = sceneInfoDao.selectScenes(param);
        } catch (Exception e) {
            logger.warn(e.getMessage(), e);
        }
        if (page == null) {
            page = new Page<>();
        }
        // Two extra queries per scene on the page: its tags and its favorite count.
        if (CollectionUtils.isNotEmpty(page.content)) {
            for (SceneInfo sceneInfo : page.content) {
                sceneInfo.tags = tagDao.selectSceneTagsById(sceneInfo.id);
                sceneInfo.favoriteCount = userFavoriteResourceDao.selectResourceFavoriteCount(ResourceEntity.ResourceType.SCENE, sceneInfo.getId());
            }
        }
        // Resolved ids and the current user are removed so the parameter attached to the page
        // carries only caller-facing filters.
        param.currentUser = null;
        param.dirIds = copiedDirIds;
        param.departmentIds = null;
        param.groupIds = null;
        param.resourceIds = null;
        page.setSearchParameter(param);

        return page;

    }

    /**
     * Mutates the parameter. With a current user it fills groupIds and departmentIds the user can
     * read. With dirIds it expands them by returnSubDir and sets resourceIds to the scene ids in
     * those directories. Otherwise, when isNotInDir is true, it sets resourceIds from the
     * directory DAO called with a null directory list.
     */
    private void resolveSearchScope(SceneSearchParameter parameter) {
        if (parameter.currentUser != null) {
            parameter.groupIds = ListTool.toArray(directoryInfoDao.getGroupIdsByCurrentUser(parameter.currentUser.name));
            parameter.departmentIds = ListTool.toArray(IportalManagerUtil.getCanReadDepartmentIds(departmentDao, parameter.currentUser.name));
        }
        if (parameter.dirIds != null && parameter.dirIds.length > 0) {
            parameter.dirIds = IportalManagerUtil.getDirIdsWithSubDirIdsOrNot(directoryInfoDao, parameter.returnSubDir, parameter.dirIds);
            List<Integer> resourceIds = directoryInfoDao.getResourceIdsByDirIds(Arrays.asList(parameter.dirIds), BasicDirInfo.DirectoryResourceType.SCENE);
            parameter.resourceIds = ListTool.toArray(resourceIds);
        } else if (parameter.isNotInDir != null && parameter.isNotInDir) {
            List<Integer> resourceIds = directoryInfoDao.getResourceIdsByDirIds(null, BasicDirInfo.DirectoryResourceType.SCENE);
            parameter.resourceIds = ListTool.toArray(resourceIds);
        }
    }

    @Override
    public Integer getSceneCountBySearchParameter(SceneSearchParameter param) {
        resolveSearchScope(param);
        // Same short-circuit as getSceneInfos: requested directories with no scenes give 0 without
        // a count query.
        if (ArrayUtils.isNotEmpty(param.dirIds) && ArrayUtils.isEmpty(param.resourceIds)) {
            return 0;
        }
        return sceneInfoDao.selectSceneCountBySearchParameter(param);
    }

    @Override
    public Map<Integer, Integer> getSceneCountMapBySearchParameter(SceneSearchParameter param) {
        // The result maps directory id to scene count; key -1 holds the count for the
        // not-in-directory search.
        Map<Integer, Integer> emptyMap = new HashMap<>();
        resolveSearchScope(param);
        // No resource ids, and either directories were requested or isNotInDir is not true: every
        // requested directory maps to 0, so dirIds [3] yields {3=0}, and no dirIds yields an empty
        // map.
        if (ArrayUtils.isEmpty(param.resourceIds) && (ArrayUtils.isNotEmpty(param.dirIds) || !Boolean.TRUE.equals(param.isNotInDir))) {
            fillMissingDirCounts(emptyMap, param.dirIds);
            return emptyMap;
        }
        List<Integer> sceneIds = sceneInfoDao.selectSceneIdsBySearchParameter(param);
        // For a not-in-directory search without directories, the single entry -1 holds the number
        // of matching scene ids, or 0 when none match.
        if (ArrayUtils.isEmpty(param.dirIds) && Boolean.TRUE.equals(param.isNotInDir)) {
            emptyMap.put(-1, CollectionUtils.isNotEmpty(sceneIds) ? sceneIds.size() : 0);
            return emptyMap;
        }
        if (CollectionUtils.isEmpty(sceneIds)) {
            fillMissingDirCounts(emptyMap, param.dirIds);
            return emptyMap;
        }
        // Per-directory counts come from the DAO for the matched scene ids. They are rolled up to
        // parents only when directories were requested; directories the DAO reports but the caller
        // did not request can still appear as keys.
        Map<Integer, Integer> resultDirResourceCountMap = directoryInfoDao.selectDirResourceCount(sceneIds);
        if (resultDirResourceCountMap != null && resultDirResourceCountMap.size() > 0 && ArrayUtils.isNotEmpty(param.dirIds)) {
            List<BasicDirInfo> searchedDirInfos = directoryInfoDao.getDirInfosByIds(Arrays.asList(param.dirIds));
            // Collectors.toMap throws IllegalStateException if the DAO returns the same directory
            // id twice.
            Map<Integer, BasicDirInfo> searchedDirInfosMap = searchedDirInfos.stream().collect(Collectors.toMap(basicDirInfo -> basicDirInfo.id, basicDirInfo -> basicDirInfo));
            for (Map.Entry<Integer, Integer> entry : resultDirResourceCountMap.entrySet()) {
                accumulateDirCounts(searchedDirInfosMap, entry.getKey(), entry.getValue(), emptyMap);
            }
        }
        fillMissingDirCounts(emptyMap, param.dirIds);

        return emptyMap;
    }

    /**
     * Adds the count to the directory and, first, recursively to its ancestors. The chain is
     * followed only through directories present in dirInfoMap; a parent outside the map receives
     * the count under its own id, and the walk stops there. Example: searched dirs 1 (no parent)
     * and 2 (parent 1) with DAO counts {2=4, 1=1} give {1=4, 2=4} after the first entry and {1=5,
     * 2=4} after the second.
     */
    private void accumulateDirCounts(Map<Integer, BasicDirInfo> dirInfoMap, Integer resultDirId, Integer resultDirResourceCount, Map<Integer, Integer> resultDirResourceCountMap) {
        BasicDirInfo basicDirInfo = dirInfoMap.get(resultDirId);
        if (basicDirInfo != null && basicDirInfo.parentDirId != null) {
            accumulateDirCounts(dirInfoMap, basicDirInfo.parentDirId, resultDirResourceCount, resultDirResourceCountMap);
        }
        if (resultDirResourceCountMap.get(resultDirId) != null) {
            resultDirResourceCountMap.put(resultDirId, resultDirResourceCountMap.get(resultDirId) + resultDirResourceCount);
        } else {
            resultDirResourceCountMap.put(resultDirId, resultDirResourceCount);
        }
    }

    /**
     * Only adds zeros for searched directories with no entry; counts already accumulated are left
     * as they are.
     */
    private void fillMissingDirCounts(Map<Integer, Integer> emptyMap, Integer[] searchedDirIds) {
        if (ArrayUtils.isNotEmpty(searchedDirIds)) {
            for (Integer dirId : searchedDirIds) {
                if (!emptyMap.containsKey(dirId)) {
                    emptyMap.put(dirId, 0);
                }
            }
        }
    }

    @Override
    public SceneInfo getSceneInfoById(Integer id) {
        // Returns null when no scene has this id; otherwise it attaches tags, authorize settings
        // and favorite count.
        SceneInfo info = sceneInfoDao.selectSceneInfoById(id);
        if (info != null) {
            info.tags = tagDao.selectSceneTagsById(id);
            loadAuthorizeSettings(Arrays.asList(info));
            info.favoriteCount = userFavoriteResourceDao.selectResourceFavoriteCount(ResourceEntity.ResourceType.SCENE, id);
        }
        return info;
    }

    @Override
    public Page<SceneInfo> getSceneInfosByUser(SceneSearchParameter param) {
        // No scope resolution or tag loading here; only the authorize settings are attached, and
        // the user is cleared from the echoed parameter.
        Page<SceneInfo> result = sceneInfoDao.selectScenes(param);
        loadAuthorizeSettings(result.content);
        param.currentUser = null;
        result.setSearchParameter(param);
        return result;
    }

    @Override
    @Transactional
    public boolean deleteSceneInfos(List<Integer> sceneIds, User user) {
        // If any id lacks DELETE permission, nothing is deleted and an HTTP 401 is thrown; the
        // single-id deleteSceneInfo returns false instead.
        if (!checkDeletePermissions(sceneIds, user)) {
            throw new HttpException(Status.CLIENT_ERROR_UNAUTHORIZED, resourceManager.getMessage(IPortalResource.IPORTALRESOURCE_USER_IS_NOT_AUTHORIZED));
        }

        // Side data is removed only when the DAO reports the delete succeeded. The snapshot is
        // taken after the delete so the count excludes the removed scenes.
        if (sceneInfoDao.deleteSceneInfos(sceneIds)) {
            tagDao.deleteSceneTags(sceneIds);
            iportalPermissionDao.deleteScenePermissions(sceneIds);
            deleteAccessRecords(sceneIds);
            saveSceneCountSnapShot();
            ResourceESMessenger.getInstance().deleteResources(ResourceEntity.ResourceType.SCENE, sceneIds);
            userRecentResourceDao.deleteResourceOperationRecordsByResIds(ResourceEntity.ResourceType.SCENE, sceneIds);
            // Favorite records are removed with one DAO call per scene id.
            sceneIds.forEach(itemId -> userFavoriteResourceDao.deleteFavoriteResourceRecordByResource(ResourceEntity.ResourceType.SCENE, itemId));
            return true;
        }
        return false;
    }

    @Override
    @Transactional
    public boolean deleteSceneInfo(Integer sceneId, User user) {

        List<Integer> sceneIds = new ArrayList<>();
        sceneIds.add(sceneId);

        if (!checkDeletePermissions(sceneIds, user)) {
            return false;
        }

        if (sceneInfoDao.deleteSceneInfos(sceneIds)) {
            tagDao.deleteSceneTags(sceneIds);
            iportalPermissionDao.deleteScenePermissions(sceneIds);
            deleteAccessRecords(sceneIds);
            saveSceneCountSnapShot();
            ResourceESMessenger.getInstance().deleteResource(ResourceEntity.ResourceType.SCENE, sceneId);
            userRecentResourceDao.deleteResourceOperationRecordsByResIds(ResourceEntity.ResourceType.SCENE, sceneIds);
            userFavoriteResourceDao.deleteFavoriteResourceRecordByResource(ResourceEntity.ResourceType.SCENE, sceneId);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Stops at the first scene without DELETE permission; an empty list passes.
     */
    private boolean checkDeletePermissions(List<Integer> sceneIds, User user) {
        for (Integer sceneId : sceneIds) {
            if (!hasPermission(sceneId, user, IportalAuthorizeEntity.PermissionType.DELETE)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean hasPermission(Integer serviceId, User user, IportalAuthorizeEntity.PermissionType permissionType) {
        return iportalPermissionDao.hasScenePermission(serviceId, user, permissionType);
    }

    /**
     * A user passes when they hold the ADMIN role or own every scene; the loop stops at the first
     * scene owned by someone else.
     */
    private boolean checkOwnership(List<Integer> sceneIds, User user) {
        for (Integer sceneId : sceneIds) {
            String userName = sceneInfoDao.selectUserNameBySceneId(sceneId);
            if (!ArrayUtils.contains(user.roles, "ADMIN") && !user.name.equals(userName)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public List<IportalAuthorizeEntity> getSceneShareSetting(Integer sceneId) {
        // Merges user, group and department permissions, in that order, into one list.
        List<IportalAuthorizeEntity> result = new ArrayList<>();
        result.addAll(iportalPermissionDao.selectScenePermission(sceneId));
        result.addAll(iportalPermissionDao.selectScenePermissionToGroup(sceneId));
        result.addAll(iportalPermissionDao.selectPermissionsToDepartment(ResourceEntity.ResourceType.SCENE, sceneId));
        return result;
    }

    @Override
    public String getUserNameBySceneId(Integer sceneId) {
        // A null id returns null without touching the DAO.
        return sceneId != null ? sceneInfoDao.selectUserNameBySceneId(sceneId) : null;
    }

    @Override
    public boolean updateSceneVisitCount(Integer sceneId) {
        // The index heat is raised by 1 only when the DAO reports the visit count was updated.
        boolean result = sceneInfoDao.updateSceneVisitCount(sceneId);
        if (result) {
            ResourceESMessenger.getInstance().updateResourceHeat(ResourceEntity.ResourceType.SCENE, sceneId, Integer.valueOf(1));
        }
        return result;
    }

    @Override
    public Page<SceneInfo> getCanManagedScenes(SceneSearchParameter param) {
        // Managed scenes get authorize settings and tags attached; tags come from the generic
        // selectTags query, not the scene-specific one used by getSceneInfos.
        Page<SceneInfo> result = sceneInfoDao.selectCanManagedScenes(param);
        loadAuthorizeSettings(result.content);
        loadTags(result.content);
        return result;
    }

    /**
     * Three permission queries per scene, for users, groups and departments. The result replaces
     * any setting the scene already had; user entries are cast to IportalAuthorizeEntity so all
     * three fit one list.
     */
    private void loadAuthorizeSettings(List<SceneInfo> sceneInfos) {
        if (CollectionUtils.isNotEmpty(sceneInfos)) {
            for (SceneInfo sceneInfo : sceneInfos) {
                List<IportalAuthorizeEntity> authorizeSetting = new ArrayList<>();
                authorizeSetting.addAll(iportalPermissionDao.selectPermissionsToUser(ResourceEntity.ResourceType.SCENE, sceneInfo.getId()).stream().map(item -> (IportalAuthorizeEntity) item).collect(Collectors.toList()));
                authorizeSetting.addAll(iportalPermissionDao.selectPermissionsToGroup(ResourceEntity.ResourceType.SCENE, sceneInfo.getId()));
                authorizeSetting.addAll(iportalPermissionDao.selectPermissionsToDepartment(ResourceEntity.ResourceType.SCENE, sceneInfo.getId()));
                sceneInfo.setAuthorizeSetting(authorizeSetting);
            }
        }
    }

    private void loadTags(List<SceneInfo> sceneInfos) {
        if (CollectionUtils.isNotEmpty(sceneInfos)) {
            for (SceneInfo sceneInfo : sceneInfos) {
                List<String> tags = tagDao.selectTags(TagType.SCENE, sceneInfo.id);
                sceneInfo.setTags(tags);
            }
        }
    }

    @Override
    public boolean areScenesCreatedByThoseUsers(List<Integer> sceneIds, List<String> userNames) {
        return sceneInfoDao.areScenesCreatedByThoseUsers(sceneIds, userNames);
    }

    @Override
    public boolean deleteScenes(List<Integer> sceneIds) {
        boolean result = sceneInfoDao.deleteSceneInfos(sceneIds);
        if (result) {
            tagDao.deleteSceneTags(sceneIds);
            iportalPermissionDao.deleteScenePermissions(sceneIds);
            deleteAccessRecords(sceneIds);

            saveSceneCountSnapShot();
            ResourceESMessenger.getInstance().deleteResources(ResourceEntity.ResourceType.SCENE, sceneIds);
            userRecentResourceDao.deleteResourceOperationRecordsByResIds(ResourceEntity.ResourceType.SCENE, sceneIds);
            sceneIds.forEach(itemId -> userFavoriteResourceDao.deleteFavoriteResourceRecordByResource(ResourceEntity.ResourceType.SCENE, itemId));
        }
        return result;
    }

    /**
     * Access records are kept either in the scene DAO or in the search index, chosen by the
     * SupermapOnlineUtil check; addAccessRecord uses the same split.
     */
    private void deleteAccessRecords(List<Integer> sceneIds) {
        if (SupermapOnlineUtil.isSuperMapOL()) {
            sceneInfoDao.deleteRecordsBySceneIds(sceneIds);
        } else {
            ResourceESMessenger.getInstance().deleteAccessRecords(ResourceEntity.ResourceType.SCENE, sceneIds);
        }
    }

    /**
     * Records the current time and the total scene count (both filters null); called after inserts
     * and deletes but not after updates.
     */
    private void saveSceneCountSnapShot() {
        ResourceCountSnapShot snapShot = new ResourceCountSnapShot();
        snapShot.time = System.currentTimeMillis();
        snapShot.resourceType = ResourceEntity.ResourceType.SCENE;
        snapShot.count = sceneInfoDao.selectScenesCount(null, null).intValue();
        resourcesCountSnapShotComponent.addSnapShot(snapShot);
    }

    @Override
    public boolean isPermitManageByUser(Integer serviceId, User user) {
        // Checks run in order: no owner, no user or no roles means false; the ADMIN role means
        // true; then the current Shiro subject must hold the view or the update-delete scenes
        // permission.
        String userName = sceneInfoDao.selectUserNameBySceneId(serviceId);
        if (userName == null || user == null || ArrayUtils.isEmpty(user.roles)) {
            return false;
        }
        if (user.isRole("ADMIN")) {
            return true;
        }
        // Requires a Shiro Subject bound to the current thread.
        Subject subject = ThreadContext.getSubject();
        if (!subject.isPermitted("portal:admin:viewScenes") && !subject.isPermitted("portal:admin:updateDeleteScenes")) {
            return false;
        }
        IportalSetting iportalSetting = IportalSettingManager.getInstance().getIportalSetting();
        // When the department feature is configured and disabled, any user who passed the
        // permission check may manage every scene. If the setting or its department part is
        // missing, the department check below still applies.
        if (iportalSetting != null && iportalSetting.departmentSetting != null && !iportalSetting.departmentSetting.enable) {
            return true;
        }
        // Otherwise the scene's owner must be among the user names the caller's departments allow
        // them to manage.
        if (IportalManagerUtil.getCanManagedUserNames(departmentComponent, user.name).contains(userName)) {
            return true;
        }
        return false;
    }

    @Override
    public boolean addAccessRecord(SceneAccessRecord sceneAccessRecord) {
        if (SupermapOnlineUtil.isSuperMapOL()) {
            return sceneInfoDao.insertAccessRecord(sceneAccessRecord);
        } else {
            // The record is wrapped as a generic ResourceAccessRecord and indexed as a batch of
            // one; the result is the batch's success flag.
            return ResourceESMessenger.getInstance().batchIndexAccessRecords(
                    Collections.singletonList(new ResourceAccessRecord(sceneAccessRecord))).isSucceed();
        }
    }

    @Override
    public boolean areScenesExist(List<Integer> sceneIds) {
        return sceneInfoDao.selectScenesIsExist(sceneIds);
    }

    @Override
    public List<SceneInfo> getSceneInfoAllInfo(List<Integer> sceneIds) {
        // Attaches tags and authorize settings, but not favorite counts.
        List<SceneInfo> result = sceneInfoDao.selectSceneInfoByIds(sceneIds);
        for (SceneInfo sceneInfo : result) {
            List<String> tags = tagDao.selectTags(TagType.SCENE, sceneInfo.getId());
            sceneInfo.setTags(tags);
        }
        loadAuthorizeSettings(result);
        return result;
    }
}
