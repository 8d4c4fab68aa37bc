/*
 * Implements the map-management service: creating, searching, updating, reviewing and deleting map
 * records, plus visit statistics and sprite-file delivery. Every write keeps several stores
 * consistent. The map row is written through viewerMapDao, tags and share grants through their
 * DAOs, and the search index through the ResourceESMessenger singleton, with count snapshots,
 * favorites, recent-use records and visit records cleaned up alongside. Searches first widen a
 * MapSearchParameter with the caller's groups, departments and directory-derived map ids. Before
 * returning, they clear those internal fields so the parameter echoed back in the page holds only
 * what the caller sent.
 */
package com.torrerio.iportal.web.components.impl;

import com.google.common.collect.Lists;
import com.google.common.net.MediaType;
import com.torrerio.iportal.search.ResourceESMessenger;
import com.torrerio.iportal.search.commontypes.ResourceItem;
import com.torrerio.iportal.search.commontypes.UpdateResourceEntity;
import com.torrerio.iportal.web.commontypes.BasicDirInfo;
import com.torrerio.iportal.web.commontypes.CheckInfo;
import com.torrerio.iportal.web.commontypes.CheckInfoContent;
import com.torrerio.iportal.web.commontypes.CheckStatus;
import com.torrerio.iportal.web.commontypes.ConditionalCachingHeaders;
import com.torrerio.iportal.web.commontypes.IportalAuthorizeEntity;
import com.torrerio.iportal.web.commontypes.IportalAuthorizeEntityBase;
import com.torrerio.iportal.web.commontypes.MapAccessRecord;
import com.torrerio.iportal.web.commontypes.MapDayVisit;
import com.torrerio.iportal.web.commontypes.MapSearchParameter;
import com.torrerio.iportal.web.commontypes.MessageInfo;
import com.torrerio.iportal.web.commontypes.MessageObjectType;
import com.torrerio.iportal.web.commontypes.MessageStatus;
import com.torrerio.iportal.web.commontypes.MessageType;
import com.torrerio.iportal.web.commontypes.ResourceAccessRecord;
import com.torrerio.iportal.web.commontypes.ResourceCountSnapShot;
import com.torrerio.iportal.web.commontypes.ResourceEntity.ResourceType;
import com.torrerio.iportal.web.commontypes.TagType;
import com.torrerio.iportal.web.commontypes.ViewerMap;
import com.torrerio.iportal.web.commontypes.ViewerMapAttributes;
import com.torrerio.iportal.web.commontypes.ViewerMapBrief;
import com.torrerio.iportal.web.commontypes.ViewerMapStatus;
import com.torrerio.iportal.web.components.ResourcesCountSnapShotComponent;
import com.torrerio.iportal.web.components.ViewerMapComponent;
import com.torrerio.iportal.web.dao.CheckInfoDao;
import com.torrerio.iportal.web.dao.CommonDao;
import com.torrerio.iportal.web.dao.DepartmentDao;
import com.torrerio.iportal.web.dao.DirectoryInfoDao;
import com.torrerio.iportal.web.dao.IportalPermissionDao;
import com.torrerio.iportal.web.dao.ManagerPermissionDao;
import com.torrerio.iportal.web.dao.MessageDao;
import com.torrerio.iportal.web.dao.PropertiesDao;
import com.torrerio.iportal.web.dao.TagDao;
import com.torrerio.iportal.web.dao.UserFavoriteResourceDao;
import com.torrerio.iportal.web.dao.UserRecentResourceDao;
import com.torrerio.iportal.web.dao.ViewerMapDao;
import com.torrerio.iportal.web.rest.resources.IPortalResource;
import com.torrerio.iportal.web.utils.IportalManagerUtil;
import com.torrerio.iportal.web.utils.IportalResourceCheckUtil;
import com.torrerio.iportal.web.utils.IportalResourceUtil;
import com.torrerio.iportal.web.utils.IportalSettingManager;
import com.torrerio.iportal.web.utils.ListTool;
import com.torrerio.iportal.web.utils.SupermapOnlineUtil;
import com.torrerio.server.config.IportalSetting;
import com.torrerio.server.impl.control.FileMD5Manager;
import com.torrerio.services.components.commontypes.Page;
import com.torrerio.services.rest.HttpError;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.MethodResult;
import com.torrerio.services.rest.util.JsonConverter;
import com.torrerio.services.security.User;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.ws.rs.core.Response;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.apache.shiro.subject.Subject;
import org.apache.shiro.util.ThreadContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.restlet.data.Conditions;
import org.restlet.data.Method;
import org.restlet.data.Status;
import org.restlet.data.Tag;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 地图管理组件默认实现类
 */
@Service("viewerMapComponent")
public class ViewerMapComponentImpl implements ViewerMapComponent {
    private static ResourceManager resourceManager = new ResourceManager(IPortalResource.class);
    private static ResourceManager portalResourceManager = new ResourceManager(
            "com.torrerio.iportal.web.rest.resources.IPortalResource");
    /**
     * Log messages are localized through the portal resource bundle; the separate resourceManager
     * is used only for the oversized-thumbnail warning.
     */
    private static LocLoggerFactory locLoggerFactory = new LocLoggerFactory(portalResourceManager);
    private static LocLogger logger = locLoggerFactory.getLocLogger(ViewerMapComponentImpl.class);

    /**
     * Key of the JSON array inside the "mapViewerConfig" property that lists built-in maps;
     * deletions prune matching entries from it.
     */
    private static final String BUILDIN_MAPS_KEY = "buildinMaps";

    @Autowired
    private ViewerMapDao viewerMapDao;

    @Autowired
    private TagDao tagDao;

    @Autowired
    private IportalPermissionDao iportalPermissionDao;

    @Autowired
    private DirectoryInfoDao directoryInfoDao;

    @Autowired
    private MessageDao messageDao;

    @Autowired
    private DepartmentDao departmentDao;

    @Autowired
    private CheckInfoDao checkInfoDao;

    @Autowired
    private PropertiesDao propertiesDao;

    @Autowired
    private ResourcesCountSnapShotComponent resourcesCountSnapShotComponent;
    @Autowired
    private ManagerPermissionDao managerPermissionDao;

    @Autowired
    private com.torrerio.iportal.web.components.DepartmentComponent departmentComponent;

    @Autowired
    private CommonDao commonDao;
    @Autowired
    private UserRecentResourceDao userRecentResourceDao;
    @Autowired
    private UserFavoriteResourceDao userFavoriteResourceDao;

    /**
     * Provides sprite file metadata (md5, last update) and the sprite file itself for
     * getSpriteFile.
     */
    @Autowired
    SpritesStorageComponentWrapper spritesStorageComponentWrapper;

    /**
     * Inserts the map row and then attaches its tags, share grants, a count snapshot and a
     * search-index entry; all of these use the id assigned by insertMap, so the insert must come
     * first.
     */
    @Transactional
    @Override
    public boolean addViewerMap(ViewerMap viewerMap) {
        // Every new map starts with the initial review status for the MAP type, overwriting
        // whatever the caller supplied.
        viewerMap.checkStatus = IportalResourceCheckUtil.initResourceCheckStatus(ResourceType.MAP);
        viewerMapDao.insertMap(viewerMap);
        // This check runs after the insert, so an empty owner name throws after the row is
        // written; being a RuntimeException inside a @Transactional method, it causes the insert
        // to be rolled back.
        if (StringUtils.isEmpty(viewerMap.getUserName())) {
            throw new IllegalArgumentException("UserName of map must not be null!");
        }
        tagDao.insertMapTags(viewerMap.getId(), viewerMap.getUserName(), viewerMap.getTags());
        iportalPermissionDao.insertPermissions(ResourceType.MAP, viewerMap.getId(), viewerMap.getAuthorizeSetting());
        // Snapshot is taken after the insert so the recorded total already includes the new map.
        recordResourceCountSnapShot();
        ResourceESMessenger.getInstance().createViewerMap(viewerMap);
        return true;
    }

    /**
     * Adds each map in order through addViewerMap; an exception on any map aborts the loop, and
     * the shared transaction rolls back the maps already added. Returns false only for a null or
     * empty list.
     */
    @Transactional
    @Override
    public boolean addViewerMaps(List<ViewerMap> viewerMaps) {
        if (CollectionUtils.isEmpty(viewerMaps)) {
            return false;
        }
        for (ViewerMap viewerMap : viewerMaps) {
            addViewerMap(viewerMap);
        }
        return true;
    }

    @Transactional
    @Override
    public boolean deleteViewerMaps(List<Integer> ids, User currentUser) {
        // Permission is checked for every id before anything is deleted, so one unauthorized id
        // aborts the whole batch with a 401 and no rows are touched.
        checkDeletePermission(ids,currentUser);
        // Dependent cleanup (tags, grants, review records, thumbnail files, built-in map config,
        // snapshot, index, recent and favorite records, visit records) runs only when the DAO
        // reports the rows were deleted; otherwise the method returns false.
        if (viewerMapDao.deleteMaps(ids)) {
            tagDao.deleteMapTags(ids);
            iportalPermissionDao.deletePermissions(ResourceType.MAP, ids);
            checkInfoDao.deleteResourceCheckInfos(ResourceType.MAP, ids);
            deleteThumbnails(ids);
            removeFromBuildinMapsConfig(ids);
            recordResourceCountSnapShot();
            ResourceESMessenger.getInstance().deleteResources(ResourceType.MAP, ids);
            userRecentResourceDao.deleteResourceOperationRecordsByResIds(ResourceType.MAP, ids);
            // Favorites are removed one map at a time because the DAO call takes a single resource
            // id.
            ids.forEach(id -> userFavoriteResourceDao.deleteFavoriteResourceRecordByResource(ResourceType.MAP, id));
            deleteVisitRecords(ids);
            return true;
        }
        return false;
    }

    /**
     * Throws HttpException with CLIENT_ERROR_UNAUTHORIZED on the first id for which the user lacks
     * DELETE permission; returns normally only if all ids pass.
     */
    private void checkDeletePermission(List<Integer> ids,User currentUser) {
        for (int id : ids) {
            boolean hasPermission = iportalPermissionDao.hasPermission(ResourceType.MAP, id, currentUser,
                    IportalAuthorizeEntity.PermissionType.DELETE.name());
            if (!hasPermission) {
                throw new HttpException(Status.CLIENT_ERROR_UNAUTHORIZED,
                        portalResourceManager.getMessage(IPortalResource.IPORTALRESOURCE_USER_IS_NOT_AUTHORIZED));
            }
        }
    }

    /**
     * Single-id variant of the checked delete; it wraps the id in a list so the same list-based
     * DAO calls can be reused. Unlike the batch version, it removes the index entry and favorite
     * records by the single id.
     */
    @Transactional
    @Override
    public boolean deleteViewerMapById(Integer id, User currentUser) {
        List<Integer> ids = new ArrayList<>();
        ids.add(id);

        checkDeletePermission(ids,currentUser);
        if (viewerMapDao.deleteMaps(ids)) {
            tagDao.deleteMapTags(ids);
            iportalPermissionDao.deletePermissions(ResourceType.MAP, ids);
            checkInfoDao.deleteResourceCheckInfos(ResourceType.MAP, ids);
            deleteThumbnails(ids);
            removeFromBuildinMapsConfig(ids);
            recordResourceCountSnapShot();
            ResourceESMessenger.getInstance().deleteResource(ResourceType.MAP, id);
            userRecentResourceDao.deleteResourceOperationRecordsByResIds(ResourceType.MAP, ids);
            userFavoriteResourceDao.deleteFavoriteResourceRecordByResource(ResourceType.MAP, id);
            deleteVisitRecords(ids);
            return true;
        }
        return false;
    }

    /**
     * Searches maps visible under the parameter and returns a page with tags and favorite counts
     * filled in. The parameter is mutated during the search and then trimmed before being attached
     * to the page.
     */
    @Transactional
    @Override
    public Page<ViewerMap> getViewerMaps(MapSearchParameter searchParameter) {
        Page<ViewerMap> viewerMapsPage = null;
        // The caller's directory ids are copied because resolveSearchScope replaces dirIds with
        // the expanded list (sub directories included); the copy is restored before the parameter
        // is echoed back.
        Integer[] oldDirIds = null;
        if (ArrayUtils.isNotEmpty(searchParameter.dirIds)) {
            oldDirIds = Arrays.copyOf(searchParameter.dirIds, searchParameter.dirIds.length);
        }
        resolveSearchScope(searchParameter);

        // Returns an empty page without querying when directories were requested but hold no maps,
        // or when the caller asked for READWRITE/DELETE scope without the matching Shiro
        // permission.
        if ((ArrayUtils.isNotEmpty(searchParameter.dirIds) && ArrayUtils.isEmpty(searchParameter.resourceIds))
                || !hasMapWritePermission(searchParameter.permissionType)) {
            Page page = new Page();
            page.content = Lists.newArrayList();
            searchParameter.groupIds = null;
            searchParameter.resourceIds = null;
            searchParameter.currentUser = null;
            searchParameter.dirIds = oldDirIds;
            page.setSearchParameter(searchParameter);
            return page;
        }

        // A failing query is only logged; the method then falls through and returns an empty page
        // instead of propagating the exception.
        try {
            viewerMapsPage = viewerMapDao.selectMaps(searchParameter);
        } catch (Exception e) {
            logger.warn(e.getMessage(), e);
        }
        if (viewerMapsPage == null) {
            viewerMapsPage = new Page<>();
        }
        // Tags and favorite counts are loaded per map, so a page of n maps costs 2n extra queries.
        if (CollectionUtils.isNotEmpty(viewerMapsPage.content)) {
            for (ViewerMap viewerMap : viewerMapsPage.content) {
                viewerMap.setTags(tagDao.selectMapTagsById(viewerMap.getId()));
                viewerMap.favoriteCount = userFavoriteResourceDao.selectResourceFavoriteCount(ResourceType.MAP,
                        viewerMap.getId());
            }
        }
        // Internal scope fields are cleared so group, resource, department ids and the user object
        // are not returned to the client; dirIds goes back to what the caller originally sent.
        searchParameter.groupIds = null;
        searchParameter.resourceIds = null;
        searchParameter.currentUser = null;
        searchParameter.dirIds = oldDirIds;
        searchParameter.departmentIds = null;
        viewerMapsPage.setSearchParameter(searchParameter);
        return viewerMapsPage;
    }

    /**
     * Returns true for any permission type other than READWRITE or DELETE (compared
     * case-insensitively), including blank. For those two, the current Shiro subject must hold at
     * least one of the two listed permissions. For example, "readwrite" from a user holding only
     * the admin update/delete permission yields true.
     */
    private boolean hasMapWritePermission(String permissionType) {
        boolean hasPermission = true;
        // isPermitted with several strings returns one boolean per string, in the same order; any
        // true is enough.
        if (StringUtils.isNotBlank(permissionType) && StringUtils.equalsAnyIgnoreCase(permissionType, "READWRITE", "DELETE")) {
            boolean[] permitted = ThreadContext.getSubject().isPermitted("portal:user:createUpdateDeleteMaps",
                    "portal:admin:updateDeleteMaps");
            hasPermission = false;
            for (boolean inspectedPermitted : permitted) {
                if (inspectedPermitted) {
                    return true;
                }
            }
        }
        return hasPermission;
    }

    /**
     * Widens the search parameter in place. With a current user, it fills groupIds and
     * departmentIds from that user's name. With directories, it expands them (optionally with sub
     * directories, per returnSubDir) and sets resourceIds to the maps they contain. With
     * isNotInDir true, it sets resourceIds from getResourceIdsByDirIds called with a null
     * directory list. The directory branch wins when both are set.
     */
    private void resolveSearchScope(MapSearchParameter searchParameter) {
        if (searchParameter.currentUser != null) {
            searchParameter.groupIds = ListTool
                    .toArray(directoryInfoDao.getGroupIdsByCurrentUser(searchParameter.currentUser.name));
            searchParameter.departmentIds = ListTool
                    .toArray(IportalManagerUtil.getCanReadDepartmentIds(departmentDao, searchParameter.currentUser.name));
        }
        if (searchParameter.dirIds != null && searchParameter.dirIds.length > 0) {
            searchParameter.dirIds = IportalManagerUtil.getDirIdsWithSubDirIdsOrNot(directoryInfoDao,
                    searchParameter.returnSubDir, searchParameter.dirIds);
            List<Integer> resourceIds = directoryInfoDao.getResourceIdsByDirIds(Arrays.asList(searchParameter.dirIds),
                    BasicDirInfo.DirectoryResourceType.MAP);
            searchParameter.resourceIds = ListTool.toArray(resourceIds);
        } else if (searchParameter.isNotInDir != null && searchParameter.isNotInDir) {
            List<Integer> resourceIds = directoryInfoDao.getResourceIdsByDirIds(null,
                    BasicDirInfo.DirectoryResourceType.MAP);
            searchParameter.resourceIds = ListTool.toArray(resourceIds);
        }
    }

    /**
     * Counts maps matching the parameter after the same scope widening as the search; directories
     * that hold no maps short-circuit to 0 without a count query.
     */
    @Override
    public Integer getMapCountBySearchParameter(MapSearchParameter searchParameter) {
        resolveSearchScope(searchParameter);
        if (ArrayUtils.isNotEmpty(searchParameter.dirIds) && ArrayUtils.isEmpty(searchParameter.resourceIds)) {
            return 0;
        }
        return viewerMapDao.selectMapCountBySearchParameter(searchParameter);
    }

    /**
     * Builds a directory-id to map-count table. With isNotInDir and no directories, the only key
     * is -1. Otherwise each matching map's directory count is added to that directory and its
     * ancestors, and every requested directory missing from the table gets 0. When there are no
     * resource ids and isNotInDir is not set, every requested directory maps to 0.
     */
    @Override
    public Map<Integer, Integer> getMapCountMapBySearchParameter(MapSearchParameter searchParameter) {
        Map<Integer, Integer> result = new HashMap<>();
        resolveSearchScope(searchParameter);
        // The query runs only if the scope produced map ids, or if the caller asked for maps
        // outside any directory with no directory filter.
        if (!ArrayUtils.isEmpty(searchParameter.resourceIds)
                || (ArrayUtils.isEmpty(searchParameter.dirIds) && Boolean.TRUE.equals(searchParameter.isNotInDir))) {
            List<Integer> mapIds = viewerMapDao.selectMapIdsBySearchParameter(searchParameter);
            // Here the directory filter is empty, so the count of map ids found is all that is
            // reported, under the -1 key.
            if (ArrayUtils.isEmpty(searchParameter.dirIds) && Boolean.TRUE.equals(searchParameter.isNotInDir)) {
                // -1 holds the count of maps that are in no directory
                result.put(-1, CollectionUtils.isNotEmpty(mapIds) ? mapIds.size() : 0);
                return result;
            }
            // No matching maps: all requested directories report 0.
            if (CollectionUtils.isEmpty(mapIds)) {
                initZeroCountsForDirs(result, searchParameter.dirIds);
                return result;
            }
            // selectDirResourceCount returns, per directory id, how many of these map ids it
            // holds; the ancestor roll-up below needs directory info only for the requested ids.
            Map<Integer, Integer> dirResourceCounts = directoryInfoDao.selectDirResourceCount(mapIds);
            // Directory infos come only from the requested ids, so the roll-up can follow parent
            // links only among those directories.
            if (dirResourceCounts != null && dirResourceCounts.size() > 0 && ArrayUtils.isNotEmpty(searchParameter.dirIds)) {
                List<BasicDirInfo> dirInfos = directoryInfoDao.getDirInfosByIds(Arrays.asList(searchParameter.dirIds));
                Map<Integer, BasicDirInfo> dirInfoMap = dirInfos.stream()
                        .collect(Collectors.toMap(dir -> dir.id, dir -> dir));
                for (Map.Entry<Integer, Integer> entry : dirResourceCounts.entrySet()) {
                    accumulateDirResourceCount(dirInfoMap, entry.getKey(), entry.getValue(), result);
                }
            }
        }
        initZeroCountsForDirs(result, searchParameter.dirIds);
        return result;
    }

    /**
     * Adds count to dirId and recursively to each ancestor reachable through dirInfoMap. For
     * example, with dir 3 whose parent is 1 (both requested) and count 2, the recursion first adds
     * 2 to result[1], then adds 2 to result[3]. A parent missing from dirInfoMap still receives
     * the count, but the walk stops there.
     */
    private void accumulateDirResourceCount(Map<Integer, BasicDirInfo> dirInfoMap, Integer dirId, Integer count,
            Map<Integer, Integer> result) {
        BasicDirInfo dirInfo = dirInfoMap.get(dirId);
        if (dirInfo != null && dirInfo.parentDirId != null) {
            accumulateDirResourceCount(dirInfoMap, dirInfo.parentDirId, count, result);
        }
        // Accumulates rather than overwrites, because several child directories can contribute to
        // the same ancestor.
        if (result.get(dirId) != null) {
            result.put(dirId, result.get(dirId) + count);
        } else {
            result.put(dirId, count);
        }
    }

    /**
     * Ensures every requested directory appears in the result, using 0 only where no count was
     * accumulated; existing values are left alone.
     */
    private void initZeroCountsForDirs(Map<Integer, Integer> result, Integer[] dirIds) {
        if (ArrayUtils.isNotEmpty(dirIds)) {
            for (Integer dirId : dirIds) {
                if (!result.containsKey(dirId)) {
                    result.put(dirId, 0);
                }
            }
        }
    }

    /**
     * Returns the page of maps the parameter allows managing, with share settings and tags filled
     * in on every returned map.
     */
    @Transactional
    @Override
    public Page<ViewerMap> getCanManagedMaps(MapSearchParameter searchParameter) {
        Page<ViewerMap> result = viewerMapDao.selectCanManagedMaps(searchParameter);
        fillAuthorizeSettings(result.content);
        fillTags(result.content);
        return result;
    }

    /**
     * For each map, combines user, group and department grants into one share-setting list, in
     * that order. User grants come back typed as IportalAuthorizeEntityBase and are cast, so any
     * element not of IportalAuthorizeEntity type would throw ClassCastException.
     */
    private void fillAuthorizeSettings(List<ViewerMap> viewerMaps) {
        if (CollectionUtils.isNotEmpty(viewerMaps)) {
            for (ViewerMap viewerMap : viewerMaps) {
                List<IportalAuthorizeEntity> shareSettingList = new ArrayList<>();
                List<IportalAuthorizeEntityBase> targetSettingList = iportalPermissionDao
                        .selectPermissionsToUser(ResourceType.MAP, viewerMap.getId());
                List<IportalAuthorizeEntity> portalAuthorizeEntityList = targetSettingList.stream()
                        .map(entityBase -> (IportalAuthorizeEntity) entityBase).collect(Collectors.toList());
                shareSettingList.addAll(portalAuthorizeEntityList);
                shareSettingList.addAll(iportalPermissionDao.selectPermissionsToGroup(ResourceType.MAP, viewerMap.getId()));
                shareSettingList.addAll(iportalPermissionDao.selectPermissionsToDepartment(ResourceType.MAP, viewerMap.getId()));
                viewerMap.setAuthorizeSetting(shareSettingList);
                // Role information is then set on the merged list by the utility, after all three
                // grant kinds are present.
                IportalManagerUtil.setAuthorizeEntityRoles(viewerMap.authorizeSetting);
            }
        }
    }

    /**
     * Loads tags through the generic TagType.MAP lookup, unlike the search path, which uses
     * selectMapTagsById.
     */
    private void fillTags(List<ViewerMap> viewerMaps) {
        if (CollectionUtils.isNotEmpty(viewerMaps)) {
            for (ViewerMap viewerMap : viewerMaps) {
                viewerMap.setTags(tagDao.selectTags(TagType.MAP, viewerMap.id));
            }
        }

    }

    /**
     * Unlike getViewerMaps, this does no scope widening and no tag loading; it fills only share
     * settings.
     */
    @Transactional
    @Override
    public Page<ViewerMap> getViewerMapsByUser(MapSearchParameter searchParameter) {
        Page<ViewerMap> viewerMapsPage = viewerMapDao.selectMaps(searchParameter);
        fillAuthorizeSettings(viewerMapsPage.content);
        // The user object is cleared so it is not serialized back with the page.
        searchParameter.currentUser = null;
        viewerMapsPage.setSearchParameter(searchParameter);
        return viewerMapsPage;
    }

    /**
     * Returns null when no map has the id; otherwise the map with tags, share settings and
     * favorite count attached.
     */
    @Transactional
    @Override
    public ViewerMap getViewerMapById(Integer mapId) {
        ViewerMap viewerMap = viewerMapDao.selectMapById(mapId);
        if (viewerMap != null) {
            viewerMap.setTags(tagDao.selectMapTagsById(mapId));
            fillAuthorizeSettings(Arrays.asList(viewerMap));
            viewerMap.favoriteCount = userFavoriteResourceDao.selectResourceFavoriteCount(ResourceType.MAP,
                    viewerMap.getId());
        }

        return viewerMap;
    }

    /**
     * Always replaces the map fields and tags. Share grants are replaced only when the user holds
     * the ADMIN role or is the map's creator; for anyone else the grants stay untouched and only
     * an info line is logged. The index update receives true only in the branch that rewrote
     * grants.
     */
    @Transactional
    @Override
    public boolean updateViewerMap(ViewerMap viewerMap, User user) {
        // Tags are deleted and re-inserted, so the caller's tag list fully replaces the stored
        // one; an empty list leaves the map with no tags.
        viewerMapDao.updateMap(viewerMap);
        tagDao.deleteMapTags(viewerMap.getId());
        tagDao.insertMapTags(viewerMap.getId(), viewerMap.getUserName(), viewerMap.getTags());
        String createUserName = viewerMapDao.selectUserNameByMapId(viewerMap.getId());
        // A null user never reaches the grant rewrite. The creator is read back from the database,
        // not taken from the submitted map, so a submitted userName does not grant this right.
        if (user != null && (ArrayUtils.contains(user.roles, "ADMIN") || user.name.equals(createUserName))) {
            List<Integer> mapIds = new ArrayList<>();
            mapIds.add(viewerMap.getId());
            iportalPermissionDao.deletePermissions(ResourceType.MAP, mapIds);
            iportalPermissionDao.insertPermissions(ResourceType.MAP, viewerMap.getId(), viewerMap.getAuthorizeSetting());
            ResourceESMessenger.getInstance().updateResourceItem(viewerMap, true);
        } else {
            logger.info("current user has no permission to edit sharesetting of map {}.", viewerMap.getId());
            ResourceESMessenger.getInstance().updateResourceItem(viewerMap, false);
        }
        iportalPermissionDao.clearUserPermissionCache(Collections.singletonList(null));
        return true;
    }

    /**
     * Updates only the attribute subset; tags are rewritten under the session user's name, and the
     * cache clearing, tag rewrite and index update happen only when the attribute update
     * succeeded.
     */
    @Override
    public boolean updateViewerMapAttributes(ViewerMapAttributes viewerMap, String sessionUserName) {
        boolean result = viewerMapDao.updateMapAttributes(viewerMap);
        if (result) {
            iportalPermissionDao.clearUserPermissionCache(Collections.singletonList(null));
            tagDao.deleteMapTags(viewerMap.id);
            tagDao.insertMapTags(viewerMap.id, sessionUserName, viewerMap.tags);
            ResourceESMessenger.getInstance().updateViewerMap(viewerMap);
        }
        return result;
    }

    /**
     * Same merge as fillAuthorizeSettings for one map id, without setting roles on the result.
     */
    @Override
    public List<IportalAuthorizeEntity> getShareSetting(Integer mapId) {
        List<IportalAuthorizeEntity> shareSettingList = new ArrayList<>();
        List<IportalAuthorizeEntityBase> targetSettingList = iportalPermissionDao.selectPermissionsToUser(ResourceType.MAP,
                mapId);
        List<IportalAuthorizeEntity> portalAuthorizeEntityList = targetSettingList.stream()
                .map(entityBase -> (IportalAuthorizeEntity) entityBase).collect(Collectors.toList());
        shareSettingList.addAll(portalAuthorizeEntityList);
        shareSettingList.addAll(iportalPermissionDao.selectPermissionsToGroup(ResourceType.MAP, mapId));
        shareSettingList.addAll(iportalPermissionDao.selectPermissionsToDepartment(ResourceType.MAP, mapId));
        return shareSettingList;
    }

    /**
     * Increments the stored counter and adds 1 to the map's heat in the index only when the
     * counter update succeeded.
     */
    @Deprecated
    @Transactional
    @Override
    public boolean updateVisitCount(Integer mapId) {
        boolean result = viewerMapDao.updateMapVisitCount(mapId);
        if (result) {
            ResourceESMessenger.getInstance().updateResourceHeat(ResourceType.MAP, mapId, 1);
        }
        return result;
    }

    /**
     * Passes null for both time bounds to the range-count query.
     */
    @Override
    public Integer getVisitCount(Integer mapId) {
        return viewerMapDao.selectVisitCountInTimeRange(mapId, null, null);
    }

    /**
     * Records one visit stamped with the current server time in milliseconds.
     */
    @Override
    public boolean addMapVisitDetail(Integer mapId) {
        return viewerMapDao.insertMapVisitTime(mapId, System.currentTimeMillis());
    }

    /**
     * The destination depends on the deployment mode: the online mode stores the record in the
     * database, and otherwise it is sent as a one-element batch to the search index, whose
     * isSucceed gives the result.
     */
    @Override
    public boolean addMapAccessRecord(MapAccessRecord mapAccessRecord) {
        boolean success;
        if (SupermapOnlineUtil.isSuperMapOL()) {
            success = viewerMapDao.insertAccessRecord(mapAccessRecord);
        } else {
            success = ResourceESMessenger.getInstance().batchIndexAccessRecords(Collections
                    .singletonList(new ResourceAccessRecord(mapAccessRecord))).isSucceed();
        }
        return success;
    }

    /**
     * Changes the status only if the user holds READWRITE on the map; returns false without
     * writing otherwise.
     */
    @Deprecated
    @Transactional
    @Override
    public boolean updateStatusById(Integer mapId, ViewerMapStatus mapStatus, User user) {
        boolean isSuccessful = false;
        if (iportalPermissionDao.hasPermission(ResourceType.MAP, mapId, user,
                IportalAuthorizeEntity.PermissionType.READWRITE.name())) {
            isSuccessful = viewerMapDao.updateMapStatus(mapId, mapStatus, user);
        }
        return isSuccessful;
    }

    /**
     * Returns true for any non-empty list even when some or all per-map updates were refused,
     * because their results are ignored.
     */
    @Deprecated
    @Transactional
    @Override
    public boolean updateStatus(List<Integer> ids, ViewerMapStatus mapStatus, User user) {
        if (CollectionUtils.isEmpty(ids)) {
            return false;
        }
        for (Integer id : ids) {
            updateStatusById(id, mapStatus, user);
        }
        return true;
    }

    /**
     * An empty or null list returns false without touching the database.
     */
    @Override
    public boolean updateIsBottomMaps(List<Integer> mapIds, boolean isBottomMap) {
        boolean succ = false;
        if (CollectionUtils.isNotEmpty(mapIds)) {
            succ = viewerMapDao.updateIsBottomMaps(mapIds, isBottomMap);
        }
        return succ;
    }

    @Override
    public boolean isLoaded(String url) {
        return viewerMapDao.isLoaded(url);
    }

    @Override
    public Integer getIServerMapId(String instanceName, String mapTitle) {
        return viewerMapDao.selectIServerMapId(instanceName, mapTitle);
    }

    /**
     * Rejects a null id or a blank image. On success, it also patches only the THUMBNAIL field of
     * the index entry.
     */
    @Override
    public boolean updateThumbnailByMapId(Integer mapId, String thumbnailBase64) {
        if (mapId == null || StringUtils.isBlank(thumbnailBase64)) {
            return false;
        }
        boolean result = viewerMapDao.updateThumbnailByMapId(mapId, thumbnailBase64);
        if (result) {
            ResourceItem item = new ResourceItem();
            // Index ids combine the type name and the map id, for example "MAP" + 12 gives
            // "MAP12".
            item.id = ResourceType.MAP.name() + mapId.toString();
            item.thumbnail = thumbnailBase64;
            UpdateResourceEntity.ItemField[] fields = { UpdateResourceEntity.ItemField.THUMBNAIL };
            ResourceESMessenger.getInstance().updateResourceItem(item, fields);
        }
        return result;
    }

    @Override
    public List<Integer> getMapPermissionGroupIds(Integer mapId, User user) {
        return iportalPermissionDao.selectAuthorizedGroupIds(ResourceType.MAP, mapId, user);
    }

    @Override
    public List<IportalAuthorizeEntity> getMapPermissionGroups(Integer mapId) {
        return iportalPermissionDao.selectPermissionsToGroup(ResourceType.MAP, mapId);
    }

    /**
     * Grants write access by checking, in order: a READWRITE grant to GUEST, a READWRITE grant to
     * the user by name, map ownership, then group-level write grants. The first match returns
     * true. A null map id returns false immediately.
     */
    @Override
    public Boolean getIsWritePermissionToMapByUser(Integer mapId, User user) {
        if (mapId == null) {
            return false;
        }
        List<IportalAuthorizeEntityBase> targetSettingList = iportalPermissionDao.selectPermissionsToUser(ResourceType.MAP,
                mapId);
        List<IportalAuthorizeEntity> portalAuthorizeEntityList = targetSettingList.stream()
                .map(entityBase -> (IportalAuthorizeEntity) entityBase).collect(Collectors.toList());
        String entityName;
        IportalAuthorizeEntity.PermissionType permissionType;
        // Only user-level grants are scanned here; department grants are not consulted anywhere in
        // this method.
        for (IportalAuthorizeEntity portalAuthorizeEntity : portalAuthorizeEntityList) {
            entityName = portalAuthorizeEntity.entityName;
            permissionType = portalAuthorizeEntity.permissionType;
            if (entityName.equals("GUEST") && permissionType == IportalAuthorizeEntity.PermissionType.READWRITE) {
                return true;
            }
            if (user != null && entityName.equals(user.name)
                    && permissionType == IportalAuthorizeEntity.PermissionType.READWRITE) {
                return true;
            }

        }
        // Ownership is compared with the map's stored userName; a missing map or null user skips
        // to the group check.
        ViewerMap viewerMap = viewerMapDao.selectMapById(mapId);
        if (user != null && viewerMap != null && viewerMap.userName.equals(user.name)) {
            return true;
        }
        // 判断是否拥有用户组的资源写权限
        return iportalPermissionDao.hasWritePermissionToGroup(ResourceType.MAP, mapId, user);
    }

    /**
     * Returns one entry per calendar day (server default time zone) from the day containing
     * startTime through the day containing endTime. Each entry holds that day's midnight and the
     * visit count clipped to [startTime, endTime]. For example, a start at 15:00 on day D and an
     * end at 10:00 on D+1 gives two entries: D counted from 15:00 to 23:59:59.999, and D+1 counted
     * from 00:00 to 10:00.
     */
    @Override
    public List<MapDayVisit> getDayVisitCountInTimeRange(Integer mapId, long startTime, long endTime) {
        List<MapDayVisit> visits = new ArrayList<>();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(startTime);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        // clear() before set() zeroes the milliseconds too, so thisDayStart is exactly midnight.
        calendar.clear();
        calendar.set(year, month, day, 0, 0, 0);
        long thisDayStart = calendar.getTimeInMillis();
        // If endTime precedes the first midnight, the loop never runs and the list is empty.
        while (thisDayStart <= endTime) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
            long tomorrowStart = calendar.getTimeInMillis();
            long thisDayEnd = tomorrowStart - 1;
            long currentStart = thisDayStart;
            long currentEnd = thisDayEnd;
            // Only the first and last days are clipped; full days in between use midnight to the
            // millisecond before the next midnight.
            if (currentStart < startTime) {
                currentStart = startTime;
            }
            if (currentEnd > endTime) {
                currentEnd = endTime;
            }
            int visitCount = viewerMapDao.selectVisitCountInTimeRange(mapId, currentStart, currentEnd);
            visits.add(new MapDayVisit(thisDayStart, visitCount));
            thisDayStart = tomorrowStart;
            // The size check follows the add, so at most 366 entries are returned no matter how
            // long the range is.
            if (visits.size() > 365) {
                break;
            }
        }
        return visits;
    }

    @Override
    public Integer getVisitRank(Integer mapId, Long startTime, Long endTime) {
        return viewerMapDao.selectVisitRank(mapId, startTime, endTime);
    }

    @Override
    public boolean areMapsCreatedByThoseUsers(List<Integer> mapIds, List<String> usersName) {
        return viewerMapDao.areMapsCreatedByThoseUsers(mapIds, usersName);
    }

    /**
     * Same cleanup sequence as the checked batch delete, but without any permission check; callers
     * must have authorized the ids themselves.
     */
    @Override
    public boolean deleteViewerMaps(List<Integer> ids) {
        boolean result = viewerMapDao.deleteMaps(ids);
        if (result) {
            tagDao.deleteMapTags(ids);
            iportalPermissionDao.deletePermissions(ResourceType.MAP, ids);
            checkInfoDao.deleteResourceCheckInfos(ResourceType.MAP, ids);
            deleteThumbnails(ids);
            removeFromBuildinMapsConfig(ids);
            recordResourceCountSnapShot();
            ResourceESMessenger.getInstance().deleteResources(ResourceType.MAP, ids);
            userRecentResourceDao.deleteResourceOperationRecordsByResIds(ResourceType.MAP, ids);
            ids.forEach(id -> userFavoriteResourceDao.deleteFavoriteResourceRecordByResource(ResourceType.MAP, id));
            deleteVisitRecords(ids);
        }
        return result;
    }

    @Override
    public CheckStatus getCheckStatus(Integer mapId) {
        return viewerMapDao.selectCheckStatus(mapId);
    }

    /**
     * Stamps the review with the current time and, when the status update succeeds, sends one
     * notification per map and updates review status in the index. A null or empty list returns
     * false.
     */
    @Override
    public boolean updateCheckStatus(List<Integer> ids, CheckInfo checkInfo) {
        if (CollectionUtils.isEmpty(ids)) {
            return false;
        }
        CheckInfoContent checkInfoContent = new CheckInfoContent(checkInfo);
        // The time is set on the copy passed to the DAO; the caller's CheckInfo object is not
        // modified.
        checkInfoContent.checkTime = System.currentTimeMillis();
        boolean result = viewerMapDao.updateCheckStatus(ids, checkInfoContent);
        if (result) {
            for (Integer mapId : ids) {
                sendMapCheckMessage(mapId);
            }
            ResourceESMessenger.getInstance().updateResourcesCheckStatus(ResourceType.MAP, ids, checkInfo.checkStatus);
        }
        return result;
    }

    /**
     * Sends an unread notification to the map's owner with the map serialized as JSON. The map
     * must exist, since its userName is read without a null check.
     */
    private void sendMapCheckMessage(Integer mapId) {
        ViewerMap viewerMap = viewerMapDao.selectMapById(mapId);
        MessageInfo messageInfo = new MessageInfo(viewerMap.userName, MessageType.NOTIFICATION, MessageStatus.UNREAD,
                MessageObjectType.MAPCHECK, mapId);
        // Layers are dropped only from this in-memory copy, so the notification payload omits
        // them; the stored map is unaffected.
        viewerMap.layers = null;
        messageInfo.objectInfo = JsonConverter.toJson(viewerMap);
        messageDao.insertMessage(messageInfo);
    }

    /**
     * Single-map review that also records who reviewed; user must be non-null because its name is
     * read unconditionally.
     */
    @Override
    public boolean updateCheckStatusById(Integer mapId, CheckInfo checkInfo, User user) {
        List<Integer> ids = new ArrayList<>();
        ids.add(mapId);
        CheckInfoContent checkInfoContent = new CheckInfoContent(checkInfo);
        checkInfoContent.checkTime = System.currentTimeMillis();
        checkInfoContent.checkUser = user.name;
        boolean result = viewerMapDao.updateCheckStatus(ids, checkInfoContent);
        if (result) {
            sendMapCheckMessage(mapId);
            ResourceESMessenger.getInstance().updateResourcesCheckStatus(ResourceType.MAP, ids, checkInfo.checkStatus);
        }
        return result;
    }

    @Override
    public boolean hasPermission(Integer mapId, User currentUser, IportalAuthorizeEntity.PermissionType permissionType) {
        return iportalPermissionDao.hasPermission(ResourceType.MAP, mapId, currentUser, permissionType.name());
    }

    /**
     * Removes, per map, the thumbnail image file and the temp directory named by the map id under
     * the application's thumbnail folder; deleteQuietly ignores missing paths and failures.
     */
    private void deleteThumbnails(List<Integer> mapIds) {
        if (CollectionUtils.isEmpty(mapIds)) {
            return;
        }
        for (Integer mapId : mapIds) {
            // Paths follow the pattern "map<id>.png", for example map 12 gives
            // "./resources/thumbnail/map12.png".
            String thumbnailPath = Tool.getApplicationPath("./resources/thumbnail/map" + mapId.toString() + ".png");
            FileUtils.deleteQuietly(new File(thumbnailPath));
            String tilePath = Tool.getApplicationPath("./resources/thumbnail/temp/" + mapId.toString());
            FileUtils.deleteQuietly(new File(tilePath));
        }
    }

    /**
     * Drops deleted map ids from the built-in maps list in the "mapViewerConfig" property and
     * writes the property back only when at least one entry was removed. Internet-map entries are
     * always kept. A JSON error is logged and leaves the stored property unchanged.
     */
    private void removeFromBuildinMapsConfig(List<Integer> ids) {
        if (CollectionUtils.isEmpty(ids)) {
            return;
        }
        String mapViewerConfig = propertiesDao.selectProperty("mapViewerConfig");
        if (StringUtils.isBlank(mapViewerConfig)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(mapViewerConfig);
            // Returns early when the config has no built-in maps key or the list is empty, so
            // nothing is rewritten.
            if (!jsonObject.has(BUILDIN_MAPS_KEY) || jsonObject.get(BUILDIN_MAPS_KEY) == null) {
                return;
            }
            JSONArray buildinMaps = jsonObject.getJSONArray(BUILDIN_MAPS_KEY);
            if (buildinMaps == null || buildinMaps.length() == 0) {
                return;
            }
            JSONArray newBuildinMaps = new JSONArray();
            int mapId;
            // Example: entries [internet, mapId 5, mapId 7] with ids [5] keep the internet entry
            // and mapId 7, giving length 2 instead of 3, so the property is rewritten.
            for (int i = 0; i < buildinMaps.length(); i++) {
                JSONObject buildinMapJsonObject = buildinMaps.getJSONObject(i);
                // Entries flagged isInternetMap are kept before mapId is read; such entries are
                // kept regardless of the deleted ids.
                if (buildinMapJsonObject.getBoolean("isInternetMap")) {
                    newBuildinMaps.put(buildinMaps.get(i));
                    continue;
                }
                mapId = buildinMapJsonObject.getInt("mapId");
                if (!ids.contains(mapId)) {
                    newBuildinMaps.put(buildinMaps.get(i));
                }
            }
            // Equal lengths mean nothing matched, so the property write is skipped.
            if (newBuildinMaps.length() == buildinMaps.length()) {
                return;
            }
            JSONObject newJsonObject = jsonObject;
            newJsonObject.put(BUILDIN_MAPS_KEY, newBuildinMaps);
            propertiesDao.updateProperty("mapViewerConfig", newJsonObject.toString());
        } catch (JSONException e) {
            logger.warn(e.getMessage());
            logger.debug(e.getMessage(), e);
        }
    }

    @Override
    public ViewerMapBrief getViewerMapBriefById(Integer id) {
        return viewerMapDao.selectMapBriefById(id);
    }

    @Override
    public boolean areMapsExist(List<Integer> mapIds) {
        return viewerMapDao.selectMapsIsExist(mapIds);
    }


    /**
     * Rejects the image when its encoded byte length, in the platform default charset, exceeds the
     * fixed limit; only then does the generic resource thumbnail update run.
     */
    @Override
    public boolean updateMapThumbnail(Integer mapId, String thumbnailBase64) {
        if (thumbnailBase64.getBytes().length > 1398101L) {
            logger.warn(resourceManager
                    .getMessage(IPortalResource.IPORTALMAPSRESOURCE_SAVE_MAP_FAIL_GENERATE_THUMBNAIL_TOO_LARGE));
            return false;
        }
        return IportalResourceUtil.updateResourceThumbnail(ResourceType.MAP, "map", mapId, thumbnailBase64, commonDao);
    }

    /**
     * Records the current map total with the current time; it is called after adds and deletes so
     * the history tracks count changes.
     */
    private void recordResourceCountSnapShot() {
        ResourceCountSnapShot snapShot = new ResourceCountSnapShot();
        snapShot.time = System.currentTimeMillis();
        snapShot.resourceType = ResourceType.MAP;
        // Passing null for both arguments is how the total used for the snapshot is obtained.
        snapShot.count =  viewerMapDao.selectMapsCount(null, null);
        resourcesCountSnapShotComponent.addSnapShot(snapShot);
    }

    /**
     * Decides in order: no user or no roles returns false; the ADMIN role returns true; an unknown
     * map returns false; a subject lacking both admin map permissions returns false; disabled
     * department settings return true; otherwise the map owner must be among the users this user
     * can manage.
     */
    @Override
    public boolean isPermitManageByUser(Integer id, User user) {
        if (user == null || ArrayUtils.isEmpty(user.roles)) {
            return false;
        }
        // ADMIN passes before the map's existence is checked, so it returns true even for an id
        // with no map.
        if (user.isRole("ADMIN")) {
            return true;
        }

        String mapUserName = viewerMapDao.selectUserNameByMapId(id);
        if (mapUserName == null) {
            return false;
        }

        // The Shiro subject bound to the current thread is consulted, not the passed user, for the
        // permission strings.
        Subject subject = ThreadContext.getSubject();
        if (!subject.isPermitted("portal:admin:viewMaps")
                && !subject.isPermitted("portal:admin:updateDeleteMaps")) {
            return false;
        }
        // When department management is switched off, any holder of the admin map permissions may
        // manage every map; a null setting or null department setting falls through to the
        // department check.
        IportalSetting iportalSetting = IportalSettingManager.getInstance().getIportalSetting();
        if (iportalSetting != null && iportalSetting.departmentSetting != null
                && !iportalSetting.departmentSetting.enable) {
            return true;
        }

        List<String> canManagedUserNames = IportalManagerUtil.getCanManagedUserNames(departmentComponent, user.name);
        if (canManagedUserNames.contains(mapUserName)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Loads the maps for the ids with tags and share settings; maps not found are simply absent
     * from the list.
     */
    @Override
    public List<ViewerMap> getViewerMapsAllInfo(List<Integer> ids) {
        List<ViewerMap> viewerMaps = viewerMapDao.selectMapsByIds(ids);
        for (ViewerMap viewerMap : viewerMaps) {
            viewerMap.setTags(tagDao.selectTags(TagType.MAP, viewerMap.getId()));
        }
        fillAuthorizeSettings(viewerMaps);
        return viewerMaps;
    }

    /**
     * Deletes visit data from the same store addMapAccessRecord wrote to: the database in the
     * online mode, otherwise the search index.
     */
    private void deleteVisitRecords(List<Integer> ids) {
        if (SupermapOnlineUtil.isSuperMapOL()) {
            viewerMapDao.deleteVisitDetailsByMapIds(ids);
        } else {
            ResourceESMessenger.getInstance().deleteAccessRecords(ResourceType.MAP, ids);
        }
    }

    /**
     * Maps the requested media type to a file extension: PNG gives ".png" and "application/json"
     * gives ".json". Any other type leaves the extension empty and is passed on as such.
     */
    @SuppressWarnings("deprecation")
    @Override
    public Response getSpriteFile(ConditionalCachingHeaders conditionalCachingHeaders, String type, Integer mapId,
            Integer ratio) {
        String format = "";
        if ((MediaType.PNG.toString()).equalsIgnoreCase(type)) {
            format = ".png";
        } else if ("application/json".equalsIgnoreCase(type)) {
            format = ".json";
        }
        return buildSpriteResponse(conditionalCachingHeaders, type, mapId, ratio, format);
    }

    /**
     * Builds a conditional response from the sprite file's md5 and last-update time. A missing
     * file gives 404, another I/O failure gives 503, and incomplete metadata gives 400. When the
     * client's cache headers still match, the result is 304 without a body; otherwise the file
     * content follows.
     */
    private Response buildSpriteResponse(ConditionalCachingHeaders conditionalCachingHeaders, String type, Integer mapId,
            Integer ratio, String format) {
        Response.ResponseBuilder builder = Response.ok();
        FileMD5Manager.FileInfo spriteFileInfo;
        try {
            spriteFileInfo = spritesStorageComponentWrapper.getSpriteFileInfo(mapId, format);
        } catch (FileNotFoundException e) {
            return buildErrorResponse(Response.Status.NOT_FOUND.getStatusCode(),
                    portalResourceManager.getMessage(IPortalResource.IPORTAL_SPRITE_FILE_NOT_EXIST));
        } catch (IOException e) {
            return buildErrorResponse(Response.Status.SERVICE_UNAVAILABLE.getStatusCode(), e.getMessage());
        }
        // Metadata is required to have both an md5 and a positive update time; either missing
        // yields 400, so the later null checks always see values.
        if (spriteFileInfo == null || StringUtils.isEmpty(spriteFileInfo.md5) || spriteFileInfo.lastUpdate <= 0) {
            return buildErrorResponse(Response.Status.BAD_REQUEST.getStatusCode(),
                    portalResourceManager.getMessage(IPortalResource.IPORTAL_SPRITE_FILE_GET_FAILED, format));
        }
        Date lastModified = null;
        if (spriteFileInfo.lastUpdate > 0) {
            lastModified = new Date(spriteFileInfo.lastUpdate);
            // Last-Modified is sent as the raw millisecond number, which isNotModified accepts
            // back in numeric form.
            builder.header("Last-Modified", String.valueOf(spriteFileInfo.lastUpdate));
        }
        String etagStr = spriteFileInfo.md5;
        Tag etag = null;
        if (!StringUtils.isEmpty(etagStr)) {
            etag = new Tag(etagStr);
            builder.header("ETag", etag.format());
        }
        // The validators are set on the builder first so a 304 response still carries ETag and
        // Last-Modified.
        if (isNotModified(conditionalCachingHeaders, etag, lastModified)) {
            builder.status(Status.REDIRECTION_NOT_MODIFIED.getCode());
            return builder.build();
        }
        return writeSpriteFileResponse(spritesStorageComponentWrapper, mapId, ratio, format, type, builder);
    }

    /**
     * Wraps the status and message in a MethodResult and returns it as a JSON body with that
     * status code.
     */
    private Response buildErrorResponse(int statusCode, String errorMessage) {
        MethodResult result = new MethodResult();
        result.setError(new HttpError(statusCode, errorMessage));
        return Response.status(statusCode).type("application/json").entity(result).build();
    }

    /**
     * Reads the whole sprite file for the given ratio and extension into memory as the body. The
     * content type is set only for PNG or JSON requests, so other types are sent without one.
     */
    private Response writeSpriteFileResponse(SpritesStorageComponentWrapper spritesStorageComponentWrapper,
            Integer mapId, Integer ratio, String format, String type, Response.ResponseBuilder builder) {
        try {
            builder.entity(FileUtils
                    .readFileToByteArray(spritesStorageComponentWrapper.retrieveSpriteFile(mapId, ratio, format)));
        } catch (FileNotFoundException e) {
            return buildErrorResponse(Response.Status.NOT_FOUND.getStatusCode(),
                    portalResourceManager.getMessage(IPortalResource.IPORTAL_SPRITE_FILE_NOT_EXIST));
        } catch (IOException e) {
            return buildErrorResponse(Response.Status.SERVICE_UNAVAILABLE.getStatusCode(), e.getMessage());
        }
        if ((MediaType.PNG.toString()).equalsIgnoreCase(type)) {
            builder.type(MediaType.PNG.toString());
        } else if ("application/json".equalsIgnoreCase(type)) {
            builder.type("application/json");
        }
        return builder.build();
    }

    /**
     * Builds Restlet Conditions from the request's If-None-Match, If-Match, If-Modified-Since and
     * If-Unmodified-Since values. It returns true only when those conditions evaluate to 304 for a
     * GET on an existing entity. For example, an If-None-Match equal to the file's md5 tag yields
     * 304.
     */
    private boolean isNotModified(ConditionalCachingHeaders conditionalCachingHeaders, Tag etag, Date lastModified) {
        Conditions conditions = new Conditions();
        // Each header is parsed as a single tag; a list of several tags is not split.
        if (!StringUtils.isEmpty(conditionalCachingHeaders.ifNoneMatchStr)) {
            Tag ifNoneMatch = Tag.parse(conditionalCachingHeaders.ifNoneMatchStr);
            List<Tag> ifNoneMatchList = new ArrayList<>();
            ifNoneMatchList.add(ifNoneMatch);
            conditions.setNoneMatch(ifNoneMatchList);
        }
        if (!StringUtils.isEmpty(conditionalCachingHeaders.ifMatchStr)) {
            Tag ifMatch = Tag.parse(conditionalCachingHeaders.ifMatchStr);
            List<Tag> ifMatchList = new ArrayList<>();
            ifMatchList.add(ifMatch);
            conditions.setMatch(ifMatchList);
        }
        if (!StringUtils.isEmpty(conditionalCachingHeaders.ifModifiedSinceStr)) {
            // A positive number is read as epoch milliseconds, for example "5000" becomes
            // Date(5000). Anything else, such as an HTTP date string where toLong returns 0, goes
            // to the deprecated Date(String) parser, which throws IllegalArgumentException on text
            // it cannot read.
            long timeStamp = NumberUtils.toLong(conditionalCachingHeaders.ifModifiedSinceStr);
            Date ifModifiedSince;
            if (timeStamp > 0) {
                ifModifiedSince = new Date(timeStamp);
            } else {
                // Same numeric-or-text parsing applies to If-Unmodified-Since below.
                ifModifiedSince = new Date(conditionalCachingHeaders.ifModifiedSinceStr);
            }
            conditions.setModifiedSince(ifModifiedSince);
        }
        if (!StringUtils.isEmpty(conditionalCachingHeaders.ifUnmodifiedSinceStr)) {
            long timeStamp = NumberUtils.toLong(conditionalCachingHeaders.ifUnmodifiedSinceStr);
            Date unifModifiedSince;
            if (timeStamp > 0) {
                unifModifiedSince = new Date(timeStamp);
            } else {
                unifModifiedSince = new Date(conditionalCachingHeaders.ifUnmodifiedSinceStr);
            }
            conditions.setUnmodifiedSince(unifModifiedSince);
        }

        // A null status from Restlet means no condition fired, so the full response is sent.
        Status status = conditions.getStatus(Method.GET, true, etag, lastModified);
        return status != null && status.equals(Status.REDIRECTION_NOT_MODIFIED);
    }
}
