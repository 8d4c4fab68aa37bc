/*
 * Manages map dashboard records. Each write goes to the dashboard table first, and only when that
 * succeeds are the dashboard's tags and permission rows rewritten, the count snapshot refreshed
 * and ResourceESMessenger told about the change. Reads load a row or a page from the dashboard
 * DAO, then fill in tags, authorize settings and favorite counts one dashboard at a time through
 * the private loaders. The user-facing deletes check DELETE permission before removing rows, then
 * clear tags, permissions, recent-visit and favorite records and the search index entries. The
 * class keeps no per-request state of its own; it shares only the static message resources and the
 * injected DAOs.
 */
package com.torrerio.iportal.web.components.impl;

import com.torrerio.iportal.search.ResourceESMessenger;
import com.torrerio.iportal.web.commontypes.IportalAuthorizeEntity;
import com.torrerio.iportal.web.commontypes.MapDashboard;
import com.torrerio.iportal.web.commontypes.MapDashboardAttributes;
import com.torrerio.iportal.web.commontypes.MapDashboardSearchParameter;
import com.torrerio.iportal.web.commontypes.ResourceCountSnapShot;
import com.torrerio.iportal.web.commontypes.ResourceEntity;
import com.torrerio.iportal.web.commontypes.TagType;
import com.torrerio.iportal.web.components.MapDashboardComponent;
import com.torrerio.iportal.web.components.ResourcesCountSnapShotComponent;
import com.torrerio.iportal.web.dao.CheckInfoDao;
import com.torrerio.iportal.web.dao.DepartmentDao;
import com.torrerio.iportal.web.dao.DirectoryInfoDao;
import com.torrerio.iportal.web.dao.IportalPermissionDao;
import com.torrerio.iportal.web.dao.MapDashboardDao;
import com.torrerio.iportal.web.dao.TagDao;
import com.torrerio.iportal.web.dao.UserFavoriteResourceDao;
import com.torrerio.iportal.web.dao.UserRecentResourceDao;
import com.torrerio.iportal.web.rest.resources.IPortalResource;
import com.torrerio.iportal.web.utils.IportalManagerUtil;
import com.torrerio.iportal.web.utils.IportalResourceCheckUtil;
import com.torrerio.iportal.web.utils.ListTool;
import com.torrerio.services.components.commontypes.Page;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.security.User;
import com.torrerio.services.util.ResourceManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.restlet.data.Status;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Registered under the bean name mapDashboardComponent, so callers that look it up by name depend
 * on this exact string.
 */
@Service("mapDashboardComponent")
public class MapDashboardComponentImpl implements MapDashboardComponent {
    /**
     * The logger and every error message are resolved from IPortalResource keys through this
     * resource manager, so the texts can be localized.
     */
    private static ResourceManager resourceManager = new ResourceManager(IPortalResource.class);
    private static LocLoggerFactory loggerFactory = new LocLoggerFactory(resourceManager);
    private static LocLogger logger = loggerFactory.getLocLogger(MapDashboardComponentImpl.class);
    /**
     * Used as the argument in the bad-request message, so a null-id error names the mapDashboardId
     * parameter.
     */
    private final static String mapDashboardIdKey = "mapDashboardId";
    @Autowired
    MapDashboardDao mapDashboardDao;
    @Autowired
    IportalPermissionDao iportalPermissionDao;
    @Autowired
    TagDao tagDao;
    @Autowired
    private ResourcesCountSnapShotComponent resourcesCountSnapShotComponent;
    @Autowired
    private DirectoryInfoDao directoryInfoDao;
    @Autowired
    private DepartmentDao departmentDao;

    @Autowired
    private UserRecentResourceDao userRecentResourceDao;
    @Autowired
    private UserFavoriteResourceDao userFavoriteResourceDao;
    @Autowired
    private CheckInfoDao checkInfoDao;

    /**
     * 添加可视化大屏组件数据
     *
     * @param mapDashboard
     * @return
     */
    @Override
    @Transactional
    public boolean addMapDashboard(MapDashboard mapDashboard) {
        // A lambda cannot assign a local boolean, so this AtomicBoolean carries the result out of
        // ifPresent. It stays false when mapDashboard is null or the insert fails.
        AtomicBoolean ab = new AtomicBoolean(false);
        Optional.ofNullable(mapDashboard).ifPresent(m -> {
            // Each new dashboard gets the initial check status for the MAP_DASHBOARD type before
            // the row is written.
            m.checkStatus = IportalResourceCheckUtil.initResourceCheckStatus(ResourceEntity.ResourceType.MAP_DASHBOARD);
            // Tags and permissions below use m.id, so they run only after the insert reports
            // success.
            boolean insertBoolean = mapDashboardDao.insertMapDashboard(m);
            if (insertBoolean) {
                tagDao.insertTags(m.userName, m.tags, TagType.MAPDASHBOARD, m.id);
                iportalPermissionDao.insertPermissions(ResourceEntity.ResourceType.MAP_DASHBOARD, m.id, m.authorizeSetting);
                // The snapshot is taken after the insert, so the stored count already includes the
                // new dashboard.
                recordResourceCountSnapShot();

                //将可视化大屏资源的权限信息、标签信息更新到ES
                ResourceESMessenger.getInstance().createResource(m, null);

                ab.set(true);
            } else {
                // A failed insert only logs a warning, and no tags, permissions or index entries
                // are written.
                logger.warn(resourceManager.getMessage(IPortalResource.IPORTAL_COMPONENT_ADD_INSIGHTSWORKSPACE_FAIL));
            }
        });

        return ab.get();
    }

    @Override
    @Transactional
    public boolean deleteMapDashboards(List<Integer> ids, User user) {
        // A null or empty id list returns false before any permission check or delete.
        if (CollectionUtils.isEmpty(ids)) {
            return false;
        }

        // The check is all or nothing. If even one id lacks DELETE permission for this user, an
        // unauthorized HttpException is thrown and none of the dashboards are deleted.
        if (!canDeleteAll(ids, user)) {
            throw new HttpException(Status.CLIENT_ERROR_UNAUTHORIZED,
                    resourceManager.getMessage(IPortalResource.IPORTALRESOURCE_USER_IS_NOT_AUTHORIZED));
        }
        // Hands off to the overload without a user once every id has passed the permission check.
        return this.deleteMapDashboards(ids);
    }

    /**
     * Stops at the first id without DELETE permission. An empty list would pass, but the public
     * caller rejects it first.
     */
    private boolean canDeleteAll(List<Integer> ids, User user) {
        for (Integer id : ids) {
            if (!iportalPermissionDao.hasPermission(ResourceEntity.ResourceType.MAP_DASHBOARD, id, user, IportalAuthorizeEntity.PermissionType.DELETE.name())) {
                return false;
            }
        }
        return true;
    }

    /**
     * 更新可视化大屏组件数据
     *
     * @param mapDashboard
     * @return
     */
    @Override
    @Transactional
    public boolean updateMapDashboard(MapDashboard mapDashboard, User user) {
        // Returns false for a null dashboard, a missing id, or a user without READWRITE permission
        // on that id.
        if (mapDashboard != null && mapDashboard.id != null) {
            if (!this.hasMapDashboardPermission(mapDashboard.id, user, IportalAuthorizeEntity.PermissionType.READWRITE)) {
                return false;
            }
            // Tags, permissions and the index are touched only if the row update succeeds, so a
            // failed update leaves the old tags and grants in place.
            boolean updateBoolean = mapDashboardDao.updateMapDashboard(mapDashboard);
            if (updateBoolean) {
                // The tag and permission delete methods take a list, so the single id is wrapped.
                List<Integer> ids = new ArrayList<>();
                ids.add(mapDashboard.id);

                //先删除标签数据，再插用户选的标签
                tagDao.deleteTags(TagType.MAPDASHBOARD, ids);
                tagDao.insertTags(mapDashboard.userName, mapDashboard.tags, TagType.MAPDASHBOARD, mapDashboard.id);

                //先删除权限数据，再插用户选的权限
                iportalPermissionDao.deletePermissions(ResourceEntity.ResourceType.MAP_DASHBOARD, ids);
                // The new grants come from mapDashboard.authorizeSetting. A null or empty setting
                // leaves the dashboard with none of the grant rows that were just deleted.
                iportalPermissionDao.insertPermissions(ResourceEntity.ResourceType.MAP_DASHBOARD, mapDashboard.id, mapDashboard.authorizeSetting);

                //将可视化大屏资源的最新信息更新到ES
                ResourceESMessenger.getInstance().updateResourceItem(mapDashboard, true);

                return true;
            }
        }
        return false;
    }

    /**
     * 根据 id 获取可视化大屏结果集
     *
     * @param mapDashboardId
     * @return
     */
    @Override
    public MapDashboard selectMapDashboardById(Integer mapDashboardId) {
        // A null id is rejected with a bad-request HttpException rather than passed on to the DAO.
        if (mapDashboardId == null) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage
                    (IPortalResource.ALLRESOURCE_PARAM_IS_NULL, mapDashboardIdKey));
        }
        // When no row is found, null is returned and nothing else is loaded.
        MapDashboard mapDashboard = mapDashboardDao.selectMapDashboardById(mapDashboardId);
        if (mapDashboard != null) {
            mapDashboard.tags = tagDao.selectTags(TagType.MAPDASHBOARD, mapDashboardId);
            // Wrapped in a one-element list so the list-based permission loader can be reused.
            loadAuthorizeSettings(Arrays.asList(mapDashboard));

            //该可视化大屏资源收藏总数
            mapDashboard.favoriteCount = userFavoriteResourceDao.selectResourceFavoriteCount(
                    ResourceEntity.ResourceType.MAP_DASHBOARD, mapDashboardId);
        }
        return mapDashboard;
    }

    @Override
    public String getUsernameById(Integer mapDashboardId) {
        if (mapDashboardId == null) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage
                    (IPortalResource.ALLRESOURCE_PARAM_IS_NULL, mapDashboardIdKey));
        }
        // Returns the user name stored with the dashboard as the DAO reports it; no tags or
        // permissions are loaded.
        return mapDashboardDao.selectUsernameById(mapDashboardId);
    }

    /**
     * 根据 id 累加中可视化大屏组件数据的访问量
     *
     * @param mapDashboardId
     * @return
     */
    @Override
    @Transactional
    public boolean updateMapDashboardVisitCount(Integer mapDashboardId) {
        if (mapDashboardId == null) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage
                    (IPortalResource.ALLRESOURCE_PARAM_IS_NULL, mapDashboardIdKey));
        }
        // The index heat is raised by 1 only when the database counter update succeeds, which
        // keeps the two counts moving together.
        boolean updateBoolean = mapDashboardDao.updateMapDashboardVisitCount(mapDashboardId);
        if (updateBoolean) {
            //该可视化大屏资源的点击量+1
            ResourceESMessenger.getInstance().updateResourceHeat
                    (ResourceEntity.ResourceType.MAP_DASHBOARD, mapDashboardId, 1);

            return true;
        }
        return false;
    }

    /**
     * 根据 id 删除可视化大屏组件数据
     *
     * @param mapDashboardId
     * @return
     */
    @Override
    @Transactional
    public boolean deleteMapDashboardById(Integer mapDashboardId, User user) {
        if (mapDashboardId == null) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage
                    (IPortalResource.ALLRESOURCE_PARAM_IS_NULL, mapDashboardIdKey));
        }

        // The list form is what the row, permission, tag and recent-record delete methods expect.
        List<Integer> ids = new ArrayList<>();
        ids.add(mapDashboardId);

        // 校验当前用户是否有删除权限
        boolean hasPermission = iportalPermissionDao.hasPermission(ResourceEntity.ResourceType.MAP_DASHBOARD, mapDashboardId, user, IportalAuthorizeEntity.PermissionType.DELETE.name());
        // Unlike the list delete, missing permission here returns false instead of throwing.
        if (!hasPermission) {
            return false;
        }

        // All dependent cleanup runs only if the row delete succeeded, so a failed delete leaves
        // tags, grants and favorites untouched.
        boolean deleteBoolean = mapDashboardDao.deleteMapDashboards(ids);
        if (deleteBoolean) {
            //先删除权限数据和标签数据
            iportalPermissionDao.deletePermissions(ResourceEntity.ResourceType.MAP_DASHBOARD, ids);
            tagDao.deleteTags(TagType.MAPDASHBOARD, ids);

            // The snapshot is taken after the delete, so its count no longer includes this
            // dashboard.
            recordResourceCountSnapShot();

            //该可视化大屏资源从es中删除
            ResourceESMessenger.getInstance().deleteResource
                    (ResourceEntity.ResourceType.MAP_DASHBOARD, mapDashboardId);

            //删除该可视化大屏相关的最近访问和收藏记录
            userRecentResourceDao.deleteResourceOperationRecordsByResIds(ResourceEntity.ResourceType.MAP_DASHBOARD, ids);
            userFavoriteResourceDao.deleteFavoriteResourceRecordByResource(
                    ResourceEntity.ResourceType.MAP_DASHBOARD, mapDashboardId);

            return true;
        }
        return false;
    }

    /**
     * 查询用户可视化大屏组件的结果集
     *
     * @param mapDashboardSearchParameter
     * @return
     */
    @Override
    public Page<MapDashboard> selectMapDashboards(MapDashboardSearchParameter mapDashboardSearchParameter) {
        // With a current user, the parameter gets the group ids and the readable department ids of
        // that user so the DAO query can use them. Without one, those fields stay as the caller
        // passed them.
        if (mapDashboardSearchParameter.currentUser != null) {
            //查询用户所能访问的分组
            List<Integer> groupIdList = directoryInfoDao.getGroupIdsByCurrentUser(mapDashboardSearchParameter.currentUser.name);
            Integer[] groupIds = ListTool.toArray(groupIdList);
            mapDashboardSearchParameter.groupIds = groupIds;

            //查询用户所能访问的组织结构
            List<Integer> departmentIds = IportalManagerUtil.getCanReadDepartmentIds(departmentDao, mapDashboardSearchParameter.currentUser.name);
            Integer[] departmentIdsInteger = ListTool.toArray(departmentIds);
            mapDashboardSearchParameter.departmentIds = departmentIdsInteger;
        }

        Page<MapDashboard> mapDashboardPage = mapDashboardDao.selectMapDashboards(mapDashboardSearchParameter);
        // Each dashboard on the page costs separate queries: one for tags, three for grants and
        // one for the favorite count. A page of 10 therefore runs 50 extra queries.
        if (CollectionUtils.isNotEmpty(mapDashboardPage.content)) {
            List<MapDashboard> resultList = mapDashboardPage.content;
            for (MapDashboard mapDashboard : resultList) {
                mapDashboard.tags = tagDao.selectTags(TagType.MAPDASHBOARD, mapDashboard.id);
                loadAuthorizeSettings(Arrays.asList(mapDashboard));

                //该可视化大屏资源收藏总数
                mapDashboard.favoriteCount = userFavoriteResourceDao.selectResourceFavoriteCount(
                        ResourceEntity.ResourceType.MAP_DASHBOARD, mapDashboard.id);
            }
        }
        //currentUser 返回数据字段不需要显示，需要删除
        mapDashboardSearchParameter.currentUser = null;

        // The parameter, with currentUser now cleared, is attached to the page so the response
        // echoes the filters that were applied.
        mapDashboardPage.setSearchParameter(mapDashboardSearchParameter);
        return mapDashboardPage;
    }

    @Override
    public boolean hasMapDashboardPermission(Integer mapDashBoardId, User user, IportalAuthorizeEntity.PermissionType permissionType) {
        // Any null argument denies access instead of throwing.
        if (mapDashBoardId == null || user == null || permissionType == null) {
            return false;
        }
        return iportalPermissionDao.hasPermission(ResourceEntity.ResourceType.MAP_DASHBOARD, mapDashBoardId, user, permissionType.name());
    }

    @Override
    @Transactional
    public boolean updateMapDashboardAttributes(MapDashboardAttributes mapDashboardAttributes, String userNmae) {
        // Only the attribute row, the tags and the index entry change here. Permission rows are
        // not rewritten.
        if (mapDashboardAttributes != null && mapDashboardAttributes.id != null) {
            List<Integer> ids = new ArrayList<>();
            ids.add(mapDashboardAttributes.id);

            if (mapDashboardDao.updateMapDashboardAttributes(mapDashboardAttributes)) {
                // 清除用户的权限缓存
                iportalPermissionDao.clearUserPermissionCache(Collections.singletonList(null));

                //先删除标签数据，再插用户选的标签
                tagDao.deleteTags(TagType.MAPDASHBOARD, ids);
                // Tags are reinserted under userNmae, the name the caller supplies, rather than a
                // name taken from the attributes.
                tagDao.insertTags(userNmae, mapDashboardAttributes.tags, TagType.MAPDASHBOARD, mapDashboardAttributes.id);

                // 可视化大屏修改属性后，更新到ES
                ResourceESMessenger.getInstance().updateDashboard(mapDashboardAttributes);
                return true;
            }
        }
        return false;
    }

    @Override
    public Page<MapDashboard> getCanManagedMapDashboards(MapDashboardSearchParameter mapDashboardSearchParameter) {
        // Unlike selectMapDashboards, no group or department ids are filled in and no favorite
        // counts are loaded. The DAO query alone decides which dashboards are returned.
        Page<MapDashboard> mapDashboardsPage = mapDashboardDao.selectCanManagedMapDashboards(mapDashboardSearchParameter);
        loadAuthorizeSettings(mapDashboardsPage.content);
        loadTags(mapDashboardsPage.content);
        return mapDashboardsPage;
    }

    //权限加载
    private void loadAuthorizeSettings(List<MapDashboard> mapDashboards) {
        // Builds one list per dashboard from user, group and department grants in that order,
        // replacing whatever authorizeSetting held. Each dashboard costs three DAO calls.
        if (CollectionUtils.isNotEmpty(mapDashboards)) {
            for (MapDashboard mapDashboard : mapDashboards) {
                List<IportalAuthorizeEntity> authorizeEntities = new ArrayList<>();
                // User-level results are cast element by element to IportalAuthorizeEntity so they
                // can share one list with the group and department grants.
                List<IportalAuthorizeEntity> userAuthorizeEntities = iportalPermissionDao.selectPermissionsToUser(ResourceEntity.ResourceType.MAP_DASHBOARD, mapDashboard.id)
                        .stream()
                        .map(e -> (IportalAuthorizeEntity) e).collect(Collectors.toList());
                List<IportalAuthorizeEntity> groupAuthorizeEntities = iportalPermissionDao.selectPermissionsToGroup(ResourceEntity.ResourceType.MAP_DASHBOARD, mapDashboard.id);
                List<IportalAuthorizeEntity> departmentAuthorizeEntities = iportalPermissionDao.selectPermissionsToDepartment(ResourceEntity.ResourceType.MAP_DASHBOARD, mapDashboard.id);
                authorizeEntities.addAll(userAuthorizeEntities);
                authorizeEntities.addAll(groupAuthorizeEntities);
                authorizeEntities.addAll(departmentAuthorizeEntities);
                mapDashboard.authorizeSetting = authorizeEntities;
            }
        }
    }

    /**
     * Replaces each dashboard's tags with the stored ones, one query per dashboard.
     */
    private void loadTags(List<MapDashboard> mapDashboards) {
        if (CollectionUtils.isNotEmpty(mapDashboards)) {
            for (MapDashboard mapDashboard : mapDashboards) {
                mapDashboard.tags = tagDao.selectTags(TagType.MAPDASHBOARD, mapDashboard.id);
            }
        }
    }

    @Override
    @Transactional
    public boolean deleteMapDashboards(List<Integer> ids) {
        // No permission check is made here. The user-checked overload calls this after its own
        // check, and other callers reach it directly through the interface.
        boolean deleteBoolean = mapDashboardDao.deleteMapDashboards(ids);
        if (deleteBoolean) {
            tagDao.deleteTags(TagType.MAPDASHBOARD, ids);
            iportalPermissionDao.deletePermissions(ResourceEntity.ResourceType.MAP_DASHBOARD, ids);

            // Called before the index and record cleanup, once the rows are gone, so the count
            // reflects the deletion.
            recordResourceCountSnapShot();

            //可视化大屏资源:从es中删除
            ResourceESMessenger.getInstance().deleteResources
                    (ResourceEntity.ResourceType.MAP_DASHBOARD, ids);

            //删除这些可视化大屏相关的最近访问和收藏记录
            userRecentResourceDao.deleteResourceOperationRecordsByResIds(ResourceEntity.ResourceType.MAP_DASHBOARD, ids);
            // Favorite records are removed one id at a time because that DAO method takes a single
            // id, while the recent-record delete takes the whole list.
            ids.forEach(id -> {
                userFavoriteResourceDao.deleteFavoriteResourceRecordByResource
                        (ResourceEntity.ResourceType.MAP_DASHBOARD, id);
            });

            return true;
        }
        return false;
    }

    @Override
    public boolean areMapDashboardsCreatedByThoseUsers(List<Integer> ids, List<String> userNames) {
        // A null or empty list on either side gives false, so an empty id list never counts as
        // created by those users.
        if (CollectionUtils.isNotEmpty(ids) && CollectionUtils.isNotEmpty(userNames)) {
            return mapDashboardDao.areMapDashboardsCreatedByThoseUsers(ids, userNames);
        }
        return false;
    }

    @Override
    public List<MapDashboard> selectMapDashboardsAllInfo(List<Integer> ids) {
        // Tags are loaded per dashboard and grants for the whole list afterwards. Favorite counts
        // are not set here.
        List<MapDashboard> mapDashboards = mapDashboardDao.selectMapDashboardsByIds(ids);
        for (MapDashboard mapDashboard : mapDashboards) {
            mapDashboard.tags = tagDao.selectTags(TagType.MAPDASHBOARD, mapDashboard.id);
        }
        loadAuthorizeSettings(mapDashboards);
        return mapDashboards;
    }

    /**
     * Counts all dashboards with null filters and stores the total with the current time. It runs
     * after every successful insert or delete but not after updates, since updates do not change
     * the total.
     */
    private void recordResourceCountSnapShot() {
        // 刷新快照
        ResourceCountSnapShot resourceCountSnapShot = new ResourceCountSnapShot();
        resourceCountSnapShot.time = System.currentTimeMillis();
        resourceCountSnapShot.resourceType = ResourceEntity.ResourceType.MAP_DASHBOARD;
        resourceCountSnapShot.count = mapDashboardDao.selectMapDashboardsCount(null, null).intValue();
        resourcesCountSnapShotComponent.addSnapShot(resourceCountSnapShot);
    }

}
