/*
 * Manages insights workspace records across the workspace table, tags, permissions, directories,
 * favorites, recent-use records and a search index. Each add, update or delete first calls the
 * workspace DAO, and only if that returns true does it go on to tags, permissions, the
 * resource-count snapshot and the search index. Searches and counts first pass the search
 * parameter through prepareSearchParameter, which turns the current user and directory filters
 * into group, department and resource id arrays. They then query the DAO and fill tags, authorize
 * settings or favorite counts onto each result. The parameter object is changed in place, and some
 * of its fields are set to null before it is attached to the returned page.
 */
package com.torrerio.iportal.web.components.impl;

import com.torrerio.iportal.search.ResourceESMessenger;
import com.torrerio.iportal.web.commontypes.BasicDirInfo;
import com.torrerio.iportal.web.commontypes.InsightsWorkspace;
import com.torrerio.iportal.web.commontypes.InsightsWorkspaceAttributes;
import com.torrerio.iportal.web.commontypes.InsightsWorkspaceSearchParameter;
import com.torrerio.iportal.web.commontypes.IportalAuthorizeEntity;
import com.torrerio.iportal.web.commontypes.ResourceCountSnapShot;
import com.torrerio.iportal.web.commontypes.ResourceEntity;
import com.torrerio.iportal.web.commontypes.TagType;
import com.torrerio.iportal.web.components.InsightsWorkspaceComponent;
import com.torrerio.iportal.web.components.ResourcesCountSnapShotComponent;
import com.torrerio.iportal.web.dao.CheckInfoDao;
import com.torrerio.iportal.web.dao.DepartmentDao;
import com.torrerio.iportal.web.dao.DirectoryInfoDao;
import com.torrerio.iportal.web.dao.InsightsWorkspaceDao;
import com.torrerio.iportal.web.dao.IportalPermissionDao;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.restlet.data.Status;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Registered under an explicit bean name, with its DAOs and the snapshot component field-injected,
 * so a working instance has to come from the Spring container.
 */
@Service("insightsWorkspacesComponent")
public class InsightsWorkspacesComponentImpl implements InsightsWorkspaceComponent {

    /**
     * Log messages and the HttpException texts below are looked up by key in the IPortalResource
     * message bundle through this manager.
     */
    private static ResourceManager resourceManager = new ResourceManager(IPortalResource.class);
    private static LocLoggerFactory locLoggerFactory = new LocLoggerFactory(resourceManager);
    private static LocLogger logger = locLoggerFactory.getLocLogger(InsightsWorkspacesComponentImpl.class);
    /**
     * Name filled into the "parameter is null" message whenever a workspace id argument is
     * missing.
     */
    private static final String insightsWorkspaceIdParam = "insightsWorkspaceId";


    @Autowired
    InsightsWorkspaceDao insightsWorkspaceDao;
    @Autowired
    IportalPermissionDao iportalPermissionDao;
    @Autowired
    TagDao tagDao;
	@Autowired
	private DirectoryInfoDao directoryInfoDao;
	@Autowired
	private DepartmentDao departmentDao;
	@Autowired
	private ResourcesCountSnapShotComponent resourcesCountSnapShotComponent;
	@Autowired
	private UserRecentResourceDao userRecentResourceDao;
	@Autowired
	private UserFavoriteResourceDao userFavoriteResourceDao;
	@Autowired
	private CheckInfoDao checkInfoDao;

    @Override
    @Transactional
    public boolean addInsightsWorkspace(InsightsWorkspace insights) {
        // Every new workspace gets the initial check status for its resource type before it is
        // inserted, whatever the caller set.
        Optional.ofNullable(insights)
			.ifPresent(p->
				p.checkStatus = IportalResourceCheckUtil.initResourceCheckStatus(ResourceEntity.ResourceType.INSIGHTS_WORKSPACE)
			);

        // Tags, permissions, the count snapshot and the search index are written only after the
        // row insert succeeds, using the id that insights.id holds at that point.
        if (insightsWorkspaceDao.insertInsightsWorkspace(insights)){
            tagDao.insertInsightsWorkspaceTags(insights.id, insights.userName, insights.tags);
            iportalPermissionDao.insertPermissions(ResourceEntity.ResourceType.INSIGHTS_WORKSPACE, insights.id, insights.authorizeSetting);
            // Taken after the insert so the recorded total already includes the new workspace.
            updateResourceCountSnapShot();
            ResourceESMessenger.getInstance().createResource(insights, null);

            return true;
        } else {
            // A failed insert only logs a warning and returns false, and none of the follow-up
            // stores are touched.
            logger.warn(
                    resourceManager.getMessage(IPortalResource.IPORTAL_COMPONENT_ADD_INSIGHTSWORKSPACE_FAIL));
            return false;
        }
    }

    @Override
    @Transactional
    public boolean deleteInsightsWorkspaces(List<Integer> insightsIds, User user) {
        // Null or empty id lists return false without any permission lookup.
        if (CollectionUtils.isEmpty(insightsIds)){
        	return false;
		}
        // All ids must pass the DELETE check before anything is removed. A single failing id
        // throws 401 Unauthorized and nothing is deleted.
        if (hasDeletePermissionForAll(insightsIds, user)) {
        	// Hands off to the overload without a user, which does the actual deletion.
        	return deleteInsightsWorkspaces(insightsIds);
        } else {
        	throw new HttpException(Status.CLIENT_ERROR_UNAUTHORIZED,
					resourceManager.getMessage(IPortalResource.IPORTALRESOURCE_USER_IS_NOT_AUTHORIZED));
		}
    }

    private boolean hasDeletePermissionForAll(List<Integer> insightsIds, User user) {
    	// Stops at the first id without DELETE permission, so later ids are not looked up.
    	for (Integer insightId : insightsIds) {
    		if (!iportalPermissionDao.hasPermission(ResourceEntity.ResourceType.INSIGHTS_WORKSPACE, insightId, user,
					IportalAuthorizeEntity.PermissionType.DELETE.name())) {
    			return false;
			}
		}
    	return true;
	}

    @Override
    @Transactional
    public boolean updateInsightsWorkspace(InsightsWorkspace insights, User user) {
        if (insights == null || insights.id == null) {
            return false;
        }

        // Tags and permissions are replaced wholesale: the old rows for this id are deleted and
        // the lists on the object are inserted again. An empty tags or authorizeSetting list
        // therefore clears them.
        if (insightsWorkspaceDao.updateInsightsWorkspace(insights)) {
            List<Integer> insightsWSId = new ArrayList<>();
            insightsWSId.add(insights.id);
            tagDao.deleteInsightsWorkspaceTags(insightsWSId);
            tagDao.insertInsightsWorkspaceTags(insights.id, insights.userName, insights.tags);
            iportalPermissionDao.deletePermissions(ResourceEntity.ResourceType.INSIGHTS_WORKSPACE, insightsWSId);
            iportalPermissionDao.insertPermissions(ResourceEntity.ResourceType.INSIGHTS_WORKSPACE, insights.id, insights.authorizeSetting);
            // The true flag is passed on to the index update together with the full object.
            ResourceESMessenger.getInstance().updateResourceItem(insights, true);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public InsightsWorkspace selectInsightsWorkspaceById(Integer insightsId) {
        if (insightsId == null) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    resourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL,
                            insightsWorkspaceIdParam));
        }
        // Tags, authorize settings and favorite count are only filled when the row exists, and a
        // missing id returns null instead of throwing.
        InsightsWorkspace insights = insightsWorkspaceDao.selectInsightsWorkspaceById(insightsId);
        if (insights != null) {
            insights.tags = tagDao.selectInsightsWorkspaceTagsById(insightsId);
            fillAuthorizeSettings(Arrays.asList(insights));
            insights.favoriteCount = userFavoriteResourceDao.selectResourceFavoriteCount(ResourceEntity.ResourceType.INSIGHTS_WORKSPACE, insightsId);
        }
        return insights;
    }

    @Override
    public String getUsernameById(Integer insightsWSId) {
        return insightsWorkspaceDao.selectUsernameById(insightsWSId);
    }

    @Override
    @Transactional
    public boolean updateInsightsWorkspaceVisitCount(Integer insightsId) {
        if(insightsId == null) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    resourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL,
                            insightsWorkspaceIdParam));
        }
        // Search-index heat rises by exactly 1, and only when the database visit count was
        // updated.
        if (insightsWorkspaceDao.updateInsightsWorkspaceVisitCount(insightsId)) {
            ResourceESMessenger.getInstance().updateResourceHeat(ResourceEntity.ResourceType.INSIGHTS_WORKSPACE, insightsId, 1);
            return true;
        } else {
            return false;
        }
    }

    @Override
    @Transactional
    public boolean deleteInsightsWorkspaceById(Integer insightsId, User user) {
        if (insightsId == null) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    resourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL,
                            insightsWorkspaceIdParam));
        }
        // Built as a one-element list because the DAO delete, permission, tag and recent-record
        // methods take id lists.
        List<Integer> insightsWsIds = new ArrayList<>();
        insightsWsIds.add(insightsId);
        // Without DELETE permission this returns false instead of throwing, unlike the list
        // overload, which throws 401.
        if (iportalPermissionDao.hasPermission(ResourceEntity.ResourceType.INSIGHTS_WORKSPACE, insightsId, user,
                IportalAuthorizeEntity.PermissionType.DELETE.name())){
        	if (insightsWorkspaceDao.deleteInsightsWorkspaces(insightsWsIds)) {
				iportalPermissionDao.deletePermissions(ResourceEntity.ResourceType.INSIGHTS_WORKSPACE, insightsWsIds);
                tagDao.deleteInsightsWorkspaceTags(insightsWsIds);
                // Taken after the row delete so the snapshot total no longer counts this
                // workspace.
                updateResourceCountSnapShot();
                ResourceESMessenger.getInstance().deleteResource(ResourceEntity.ResourceType.INSIGHTS_WORKSPACE, insightsId);
				userRecentResourceDao.deleteResourceOperationRecordsByResIds(ResourceEntity.ResourceType.INSIGHTS_WORKSPACE, insightsWsIds);
				userFavoriteResourceDao.deleteFavoriteResourceRecordByResource(ResourceEntity.ResourceType.INSIGHTS_WORKSPACE, insightsId);

				return true;
        	}
		}
        return false;
    }

    @Override
    public Page<InsightsWorkspace> selectInsightsWorkspaceByUser(InsightsWorkspaceSearchParameter parameter) {
    	// This path skips prepareSearchParameter, so groupIds, departmentIds and directory
    	// resolution are not set here. Only authorize settings are filled, not tags or favorite
    	// counts.
    	Page<InsightsWorkspace> page = insightsWorkspaceDao.selectInsightsWorkspaces(parameter);
    	if (CollectionUtils.isNotEmpty(page.content)) {
			fillAuthorizeSettings(page.content);
		}
		// currentUser is set to null before the parameter is echoed back on the page.
		parameter.currentUser = null;
		page.setSearchParameter(parameter);
		return page;
    }

	@Override
	public Page<InsightsWorkspace> selectInsightsWorkspace(InsightsWorkspaceSearchParameter parameter) {
		Page<InsightsWorkspace> page = null;
		prepareSearchParameter(parameter);
    	try {
    		// When a directory filter was given but resolved to no workspaces, the DAO query is
    		// skipped and an empty Page is returned. A DAO exception is caught, logged and also
    		// ends up as an empty page.
    		if (!(ArrayUtils.isNotEmpty(parameter.dirIds) && ArrayUtils.isEmpty(parameter.resourceIds))) {
				page = insightsWorkspaceDao.selectInsightsWorkspaces(parameter);
			}
		} catch (Exception e) {
			logger.warn(e.getMessage(), e);
		}
		if (page == null) {
			page = new Page<>();
		}

		if (CollectionUtils.isNotEmpty(page.content)) {
			for (InsightsWorkspace insights : page.content) {
				// Tags and favorite count cost two DAO calls per workspace on the page.
				insights.tags = tagDao.selectInsightsWorkspaceTagsById(insights.id);
				insights.favoriteCount = userFavoriteResourceDao.selectResourceFavoriteCount(ResourceEntity.ResourceType.INSIGHTS_WORKSPACE, insights.id);
			}
		}

    	// The values derived by prepareSearchParameter and the user object are set to null before
    	// the parameter is attached to the page.
    	parameter.groupIds = null;
    	parameter.currentUser = null;
    	parameter.departmentIds = null;
		page.setSearchParameter(parameter);
    	return page;
	}

	/**
	 * Mutates the parameter in place: it sets groupIds and departmentIds, expands dirIds and sets
	 * resourceIds. The callers then read these fields right after this runs.
	 */
	private void prepareSearchParameter(InsightsWorkspaceSearchParameter parameter) {
		if (parameter.currentUser != null) {
			// 查用户所属组.
			List<Integer> groupIds = directoryInfoDao.getGroupIdsByCurrentUser(parameter.currentUser.name);
			parameter.groupIds = ListTool.toArray(groupIds);
			// Departments whose resources the user can read, resolved by user name.
			List<Integer> departmentIds = IportalManagerUtil.getCanReadDepartmentIds(departmentDao, parameter.currentUser.name);
			parameter.departmentIds = ListTool.toArray(departmentIds);
		}

		if (parameter.dirIds != null && parameter.dirIds.length > 0) {
			// dirIds is overwritten, possibly including subdirectories depending on returnSubDir,
			// so the resource lookup and later directory counting use the expanded set.
			parameter.dirIds = IportalManagerUtil.getDirIdsWithSubDirIdsOrNot(directoryInfoDao, parameter.returnSubDir, parameter.dirIds);
			List<Integer> resourceIds = directoryInfoDao.getResourceIdsByDirIds(Arrays.asList(parameter.dirIds), BasicDirInfo.DirectoryResourceType.INSIGHTS);
			parameter.resourceIds = ListTool.toArray(resourceIds);
		} else if (parameter.isNotInDir  != null && parameter.isNotInDir) {
			List<Integer> resourceIds = directoryInfoDao.getResourceIdsByDirIds(null, BasicDirInfo.DirectoryResourceType.INSIGHTS);
			parameter.resourceIds = ListTool.toArray(resourceIds);
		}
	}

	@Override
    public boolean hasInsightsWorkspacePermission(Integer insightsWorkspaceId, User user, IportalAuthorizeEntity.PermissionType permission){
	    // Any null argument means no permission, with no DAO call.
	    if (insightsWorkspaceId == null || user == null || permission == null){
	        return false;
        }
	    return iportalPermissionDao.hasPermission(ResourceEntity.ResourceType.INSIGHTS_WORKSPACE, insightsWorkspaceId, user, permission.name());
    }

	@Override
	@Transactional
	public boolean updateInsightsWorkspaceAttributes(InsightsWorkspaceAttributes insightsWorkspaceAttributes, String userName) {
		if (insightsWorkspaceAttributes == null || insightsWorkspaceAttributes.id == null) return false;
		List<Integer> insightsWorkspaceIds = new ArrayList<>();
		insightsWorkspaceIds.add(insightsWorkspaceAttributes.id);
		boolean success = insightsWorkspaceDao.updateInsightsWorkspaceAttributes(insightsWorkspaceAttributes);
		if (success) {
			// Called with a one-element list whose only element is null.
			iportalPermissionDao.clearUserPermissionCache(Collections.singletonList(null));
			tagDao.deleteInsightsWorkspaceTags(insightsWorkspaceIds);
			// Tags are replaced the same way as in updateInsightsWorkspace, but attributed to the
			// userName argument.
			tagDao.insertInsightsWorkspaceTags(insightsWorkspaceAttributes.id, userName, insightsWorkspaceAttributes.tags);
			ResourceESMessenger.getInstance().updateInsights(insightsWorkspaceAttributes);
		}
		return success;
	}

	@Override
	public Page<InsightsWorkspace> getCanManagedInsightsWorkspace(InsightsWorkspaceSearchParameter paramter) {
		// The page from the DAO is used as returned; both fill helpers ignore null or empty
		// content.
		Page<InsightsWorkspace> page = insightsWorkspaceDao.selectCanManagedInsightsWorkspace(paramter);
		fillAuthorizeSettings(page.content);
		fillTags(page.content);
		return page;
	}

	/**
	 * For each record, user, group and department permissions are concatenated in that order, and
	 * the user entries are cast to IportalAuthorizeEntity. This costs three DAO calls per record
	 * and replaces any existing authorizeSetting.
	 */
	private void fillAuthorizeSettings(List<InsightsWorkspace> records) {
		if (CollectionUtils.isNotEmpty(records)) {
			for (InsightsWorkspace insightsWorkspace : records) {
				List<IportalAuthorizeEntity> authorizeSetting = new ArrayList<>();
				authorizeSetting.addAll(iportalPermissionDao.selectPermissionsToUser(ResourceEntity.ResourceType.INSIGHTS_WORKSPACE,
						insightsWorkspace.id).stream().map(p->(IportalAuthorizeEntity)p).collect(Collectors.toList()));
				authorizeSetting.addAll(iportalPermissionDao.selectPermissionsToGroup(ResourceEntity.ResourceType.INSIGHTS_WORKSPACE,
						insightsWorkspace.id));
				authorizeSetting.addAll(iportalPermissionDao.selectPermissionsToDepartment(ResourceEntity.ResourceType.INSIGHTS_WORKSPACE,
						insightsWorkspace.id));
				insightsWorkspace.authorizeSetting = authorizeSetting;
			}
		}
	}

	private void fillTags(List<InsightsWorkspace> records) {
		if (CollectionUtils.isNotEmpty(records)) {
			for (InsightsWorkspace insightsWorkspace : records) {
				// Reads tags through the generic selectTags with TagType.INSIGHTS, not through
				// selectInsightsWorkspaceTagsById as the search paths do.
				insightsWorkspace.tags = tagDao.selectTags(TagType.INSIGHTS, insightsWorkspace.id);
			}
		}
	}

	@Override
	@Transactional
	public boolean deleteInsightsWorkspaces(List<Integer> ids) {
    	// Does no permission check of its own, so callers must do that first, as the overload with
    	// a User does.
    	if (insightsWorkspaceDao.deleteInsightsWorkspaces(ids)) {
			tagDao.deleteInsightsWorkspaceTags(ids);
			iportalPermissionDao.deletePermissions(ResourceEntity.ResourceType.INSIGHTS_WORKSPACE, ids);
			updateResourceCountSnapShot();
			ResourceESMessenger.getInstance().deleteResources(ResourceEntity.ResourceType.INSIGHTS_WORKSPACE, ids);
			userRecentResourceDao.deleteResourceOperationRecordsByResIds(ResourceEntity.ResourceType.INSIGHTS_WORKSPACE, ids);
			// Favorites are removed one id at a time because that DAO method takes a single
			// resource id.
			ids.forEach(p->userFavoriteResourceDao.deleteFavoriteResourceRecordByResource(ResourceEntity.ResourceType.INSIGHTS_WORKSPACE, p));

			return true;
    	}
    	return false;
	}

	@Override
	public boolean areInsightsCreatedByThoseUsers(List<Integer> insightIds, List<String> users) {
		// Returns false when either list is null or empty, without querying.
		if (CollectionUtils.isNotEmpty(insightIds) && CollectionUtils.isNotEmpty(users)) {
			return insightsWorkspaceDao.areInsightsCreatedByThoseUsers(insightIds, users);
		}
		return false;
	}

	@Override
	public Integer getInsightCountBySearchParameter(InsightsWorkspaceSearchParameter parameter) {
		prepareSearchParameter(parameter);
		// Mirrors the skip in selectInsightsWorkspace: directories given but holding no workspaces
		// count as 0.
		if (ArrayUtils.isNotEmpty(parameter.dirIds) && ArrayUtils.isEmpty(parameter.resourceIds)) {
			return 0;
		}
		return insightsWorkspaceDao.selectInsightsCountBySearchParameter(parameter);
	}

	@Override
	public Map<Integer, Integer> getInsightCountMapBySearchParameter(InsightsWorkspaceSearchParameter parameter) {
		Map<Integer, Integer> countMap = new HashMap<>();
		prepareSearchParameter(parameter);

		// Returns early when no resource ids resolved and either directories were requested or
		// isNotInDir is not TRUE. With no dirIds the map is then empty. With dirIds each requested
		// directory maps to 0.
		if (ArrayUtils.isEmpty(parameter.resourceIds) && (ArrayUtils.isNotEmpty(parameter.dirIds) || !Boolean.TRUE.equals(parameter.isNotInDir))) {
			// 没有可统计的资源，各目录计数为0
			initZeroCounts(countMap, parameter.dirIds);
			return countMap;
		}

		List<Integer> insightIds = insightsWorkspaceDao.selectInsightsIdsBySearchParameter(parameter);
		// With isNotInDir and no directories, the result is a single entry under key -1 holding
		// the number of matching ids.
		if (ArrayUtils.isEmpty(parameter.dirIds) && Boolean.TRUE.equals(parameter.isNotInDir)) {
			countMap.put(-1, CollectionUtils.isNotEmpty(insightIds) ? insightIds.size() : 0);
		} else {
			if (CollectionUtils.isEmpty(insightIds)) {
				initZeroCounts(countMap, parameter.dirIds);
			} else {
				// Directory ids map to the number of the given workspaces in each directory, and
				// each entry is then rolled up its parent chain.
				Map<Integer, Integer> dirCountMap = directoryInfoDao.selectDirResourceCount(insightIds);
				if (dirCountMap != null && dirCountMap.size() > 0) {
					if (ArrayUtils.isNotEmpty(parameter.dirIds)) {
						// dirInfoMap holds only the expanded dirIds, so roll-up climbs through
						// parents only while they are in this map.
						Map<Integer, BasicDirInfo> dirInfoMap = directoryInfoDao.getDirInfosByIds(
								Arrays.asList(parameter.dirIds)).stream().collect(Collectors.toMap(p->p.id, v->v));
						for (Map.Entry<Integer, Integer> entry : dirCountMap.entrySet()) {
							accumulateDirResourceCount(dirInfoMap, entry.getKey(), entry.getValue(), countMap);
						}
					}
				}

				// Runs after accumulation, so directories that got no counts still appear with 0
				// and existing counts are kept.
				initZeroCounts(countMap, parameter.dirIds);
			}
		}

		return countMap;
	}

	/**
	 * Adds count to dirId and, by recursing first, to each ancestor found through dirInfoMap.
	 * Example: with 5 whose parent is 3, 3 with no parent, and counts {5:2, 3:1}, entry 5 gives
	 * {3:2, 5:2} and entry 3 then makes 3 equal to 3. A dirId missing from dirInfoMap still gets
	 * the count but ends the climb.
	 */
	private void accumulateDirResourceCount(Map<Integer, BasicDirInfo> dirInfoMap, Integer dirId,
										Integer count, Map<Integer, Integer> countMap) {
		BasicDirInfo basicDirInfo = dirInfoMap.get(dirId);
		if (basicDirInfo != null && basicDirInfo.parentDirId != null) {
			accumulateDirResourceCount(dirInfoMap, basicDirInfo.parentDirId, count, countMap);
		}
		if (countMap.get(dirId) != null) {
			countMap.put(dirId, countMap.get(dirId) + count);
		} else {
			countMap.put(dirId, count);
		}
	}

	/**
	 * Adds 0 only for ids not already present, so it never overwrites an accumulated count. It
	 * does nothing for a null or empty array.
	 */
	private void initZeroCounts(Map<Integer, Integer> countMap, Integer[] dirIds) {
		if (ArrayUtils.isNotEmpty(dirIds)) {
			for (Integer dirId : dirIds) {
				if (!countMap.containsKey(dirId)) {
					countMap.put(dirId, 0);
				}
			}
		}
	}

	@Override
	public List<InsightsWorkspace> selectInsightsWorkspaceAllInfo(List<Integer> ids) {
		// Iterates the DAO result directly and then fills tags and authorize settings in place.
		List<InsightsWorkspace> insightsWorkspaces = insightsWorkspaceDao.selectInsightsWorkspaceByIds(ids);
		for (InsightsWorkspace insightsWorkspace : insightsWorkspaces) {
			insightsWorkspace.tags = tagDao.selectTags(TagType.INSIGHTS, insightsWorkspace.id);
		}
		fillAuthorizeSettings(insightsWorkspaces);

		return insightsWorkspaces;
	}

	/**
	 * Appends a snapshot of the current total workspace count stamped with the current time in
	 * milliseconds. Add and both delete paths call it after their DAO write succeeds.
	 */
	private void updateResourceCountSnapShot() {
		ResourceCountSnapShot snapShot = new ResourceCountSnapShot();
		snapShot.time = System.currentTimeMillis();
		snapShot.resourceType = ResourceEntity.ResourceType.INSIGHTS_WORKSPACE;
		snapShot.count = insightsWorkspaceDao.selectInsightsCount(null, null);
		resourcesCountSnapShotComponent.addSnapShot(snapShot);
	}
}
