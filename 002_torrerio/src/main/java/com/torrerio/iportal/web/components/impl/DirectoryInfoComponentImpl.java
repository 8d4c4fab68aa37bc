/*
 * Spring service that manages the directory tree for portal resources (maps, services, scenes,
 * data, workspaces, apps, models): creating, renaming, reordering, moving and deleting
 * directories, and linking resources to them. Persistence goes through the injected DAOs, while
 * the search index is kept in step through ResourceESMessenger after each change to directory
 * links. Sibling order is stored as an integer weight per directory, which add, move and reorder
 * operations renumber. The site-level helpers rebuild a tree from the flat list of site-level
 * directories of one resource type and walk it up to a level-0 root or down to every descendant.
 * Directories can be personal, tied to a creator; name checks, weights and permission checks are
 * then scoped to that creator.
 */
package com.torrerio.iportal.web.components.impl;

import com.torrerio.iportal.search.ResourceESMessenger;
import com.torrerio.iportal.search.commontypes.ResourceItem;
import com.torrerio.iportal.search.commontypes.UpdateResourceEntity;
import com.torrerio.iportal.web.commontypes.BasicDirInfo;
import com.torrerio.iportal.web.commontypes.BasicDirInfo.DirectoryResourceType;
import com.torrerio.iportal.web.commontypes.DeleteDirOrResSetting;
import com.torrerio.iportal.web.commontypes.DirIdResIdMapping;
import com.torrerio.iportal.web.commontypes.DirResSearchParameter;
import com.torrerio.iportal.web.commontypes.DirWeightSetting;
import com.torrerio.iportal.web.commontypes.DirectoryInfo;
import com.torrerio.iportal.web.commontypes.DirectoryResource;
import com.torrerio.iportal.web.commontypes.DirectorySearchParameter;
import com.torrerio.iportal.web.commontypes.IportalApp;
import com.torrerio.iportal.web.commontypes.KeyResourceTypeEnum;
import com.torrerio.iportal.web.commontypes.MoveDirOrResSetting;
import com.torrerio.iportal.web.commontypes.ResourceEntity.ResourceType;
import com.torrerio.iportal.web.commontypes.SpatialPermissionDeleteParameter;
import com.torrerio.iportal.web.commontypes.TagType;
import com.torrerio.iportal.web.components.DataSharedDirComponent;
import com.torrerio.iportal.web.components.DirectoryInfoComponent;
import com.torrerio.iportal.web.dao.BuilderPermissionDao;
import com.torrerio.iportal.web.dao.CommonDao;
import com.torrerio.iportal.web.dao.DataItemDao;
import com.torrerio.iportal.web.dao.Design3DDao;
import com.torrerio.iportal.web.dao.DirectoryInfoDao;
import com.torrerio.iportal.web.dao.GPAModelDao;
import com.torrerio.iportal.web.dao.InsightsWorkspaceDao;
import com.torrerio.iportal.web.dao.IportalAppDao;
import com.torrerio.iportal.web.dao.IportalBuilderDao;
import com.torrerio.iportal.web.dao.IportalPermissionDao;
import com.torrerio.iportal.web.dao.KeycodeResourceDao;
import com.torrerio.iportal.web.dao.SceneInfoDao;
import com.torrerio.iportal.web.dao.ServiceInfoDao;
import com.torrerio.iportal.web.dao.SpatialPermissionDao;
import com.torrerio.iportal.web.dao.TagDao;
import com.torrerio.iportal.web.dao.UserFavoriteResourceDao;
import com.torrerio.iportal.web.dao.UserRecentResourceDao;
import com.torrerio.iportal.web.dao.ViewerMapDao;
import com.torrerio.iportal.web.rest.resources.IPortalResource;
import com.torrerio.iportal.web.rest.resources.impl.IportalServicesResource;
import com.torrerio.iportal.web.utils.DaoTool;
import com.torrerio.iportal.web.utils.IportalSettingManager;
import com.torrerio.server.config.IportalSetting;
import com.torrerio.services.components.commontypes.Page;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.security.User;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.TypedResourceManager;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.apache.shiro.util.ThreadContext;
import org.json.JSONException;
import org.json.JSONObject;
import org.restlet.data.Status;
import org.slf4j.cal10n.LocLogger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Each directory has one resource type, and most operations branch on it to pick the DAO and
 * resource type used for the work.
 */
@Service("directoryInfoComponent")
public class DirectoryInfoComponentImpl implements DirectoryInfoComponent {
	@Autowired
	private DirectoryInfoDao directoryInfoDao;

	@Autowired
	private ViewerMapDao viewerMapDao;

	@Autowired
	private TagDao tagDao;

	@Autowired
	private IportalPermissionDao iportalPermissionDao;

	@Autowired
	private ServiceInfoDao serviceInfoDao;

	@Autowired
	private SceneInfoDao sceneInfoDao;

	@Autowired
	private DataItemDao dataItemDao;

	@Autowired
	private InsightsWorkspaceDao insightsWorkspaceDao;

	@Autowired
	private IportalAppDao appDao;

	@Autowired
	private GPAModelDao gpaModelDao;

	@Autowired
	private Design3DDao design3DDao;
	@Autowired
	private SpatialPermissionDao spatialPermissionDao;
	@Autowired
	private CommonDao commonDao;

	@Autowired
	private IportalBuilderDao iportalBuilderDao;
	@Autowired
	private BuilderPermissionDao builderPermissionDao;

	@Autowired
	private UserRecentResourceDao userRecentResourceDao;
	@Autowired
	private UserFavoriteResourceDao userFavoriteResourceDao;
	@Autowired
	private DataSharedDirComponent dataSharedDirComponent;
	@Autowired
    KeycodeResourceDao keycodeResourceDao;

	/**
	 * Supplies the localized messages placed in the HttpException responses thrown below.
	 */
	private static TypedResourceManager<IPortalResource> resourceManager = new TypedResourceManager<>(IPortalResource.class);
	private final static LocLogger logger = LogUtil.getLocLogger(IportalServicesResource.class, resourceManager);

	/**
	 * Assigns a weight one above the current maximum among its future siblings, then inserts the
	 * directory; returns false only for null input.
	 */
	@Override
	public boolean addDirectory(BasicDirInfo basicDirInfo) {
		if (null == basicDirInfo) {
			return false;
		}
		// A creator is passed to the weight query only for personal directories, so a personal
		// directory is ordered among its creator's directories and a public one among all public
		// directories.
		String dirCreator = null;
		if (basicDirInfo.isPersonal) {
		    dirCreator = basicDirInfo.dirCreator;
		}
		// With a parent, siblings are the parent's children: if the parent's largest weight is 4,
		// the new directory gets 5.
		if (null != basicDirInfo.parentDirId) {
			int maxWeight = directoryInfoDao.getMaxWeight(basicDirInfo.parentDirId, null, null, basicDirInfo.isPersonal,
					dirCreator);
			basicDirInfo.weight = maxWeight + 1;
		} else {
			if (basicDirInfo.dirType != null) {
				// Without a parent, only top-level directories (level 0 for public, level 1 for
				// personal) are weighted against same-type, same-level peers; any other case keeps
				// the weight the caller supplied.
				if (!basicDirInfo.isPersonal && basicDirInfo.dirLevel == 0 || basicDirInfo.isPersonal && basicDirInfo.dirLevel == 1) {
					int maxWeight = directoryInfoDao.getMaxWeight(null, basicDirInfo.dirType, basicDirInfo.dirLevel, basicDirInfo.isPersonal,
							dirCreator);
					basicDirInfo.weight = maxWeight + 1;
				}
			}
		}
		directoryInfoDao.insertDirectoryInfo(basicDirInfo);
		return true;
	}

	/**
	 * Returns false when there is neither a level nor a parent to scope the check, or when the
	 * name is null.
	 */
	@Override
	public boolean verifyDirNameIsExist(Integer dirLevel, Integer parentDirId, String newDirName,
			DirectoryResourceType dirType, String dirCreator, boolean isPersonal) {
        if ((null == dirLevel && null == parentDirId) || null == newDirName) {
            return false;
        }

        boolean isExist = false;
        List<String> dirNames = new ArrayList<String>();
        dirNames.add(newDirName);
        IportalSetting iportalSetting = IportalSettingManager.getInstance().getIportalSetting();
        // When multi-language names are enabled, names are stored as JSON objects keyed by
        // language, so plain string equality in the DAO cannot be used and each sibling name is
        // compared per language instead.
        if (iportalSetting != null && iportalSetting.portalCustomSetting != null
                && iportalSetting.portalCustomSetting.supportMultiLanguages != null && iportalSetting.portalCustomSetting.supportMultiLanguages.enable
                && StringUtils.isNotBlank(iportalSetting.portalCustomSetting.supportMultiLanguages.languages)) {
            String languages = iportalSetting.portalCustomSetting.supportMultiLanguages.languages;
            // This branch scopes the lookup by parent, type, personal flag and creator only; the
            // level is not passed.
            List<String> currentDirNames = this.directoryInfoDao.selectDirNames(parentDirId, dirType, isPersonal, dirCreator);
            isExist = isSameLocalizedNameInList(languages.split(","), newDirName, currentDirNames);
        } else {
            isExist = this.directoryInfoDao.verifyDirNameIsExist(dirLevel, parentDirId, dirNames, dirType, dirCreator, isPersonal);
        }
        return isExist;
	}

	/**
	 * Reports true as soon as any one of the names clashes; an empty or null list means no clash.
	 */
	private boolean verifyDirNameIsExistForNames(Integer dirLevel, Integer parentDirId, List<String> dirNames, DirectoryResourceType dirType,
			String dirCreator, boolean isPersonal) {
	    if (CollectionUtils.isEmpty(dirNames)) {
	        return false;
	    }
	    for (String name : dirNames) {
            if (verifyDirNameIsExist(dirLevel, parentDirId, name, dirType, dirCreator, isPersonal)) {
                return true;
            }
        }
	    return false;
	}

	/**
	 * A clash with any existing sibling name is enough; no siblings means no clash.
	 */
	private boolean isSameLocalizedNameInList(String[] languages, String newDirName, List<String> currentDirNames) {
	    if (CollectionUtils.isEmpty(currentDirNames)) {
            return false;
	    }
	    for (String currentName : currentDirNames) {
            if (isSameLocalizedName(languages, newDirName, currentName)) {
                return true;
            }
        }
	    return false;
	}

    /**
     * Two names clash when some configured language has an equal value in both JSON objects, e.g.
     * with languages en,fr the name {"en":"Maps"} clashes with {"en":"Maps","fr":"Cartes"} through
     * en.
     */
    private boolean isSameLocalizedName(String[] languages, String newDirName, String currentName) {
        boolean isExist = false;
	    // If either name is not a JSON object, or a language value is not a string, the exception
	    // is swallowed and the names are treated as not clashing.
	    try {
            JSONObject newNameJson = new JSONObject(newDirName);
            JSONObject currentNameJson = new JSONObject(currentName);
            for (String language : languages) {
                if (newNameJson.has(language) && currentNameJson.has(language)
                        && newNameJson.getString(language).equals(currentNameJson.getString(language))) {
                    isExist = true;
                    break;
                }
            }
        } catch (JSONException e) {
            // Not localized directory name.
            if (logger.isDebugEnabled()) {
                logger.debug("directory name is not valid json string.", e);
            }
        }
	    return isExist;
    }

	@Override
	public BasicDirInfo getDirInfoById(Integer id) {
		if (null == id) {
			return null;
		}
		return directoryInfoDao.getDirInfoById(id);
	}

	/**
	 * Deletes the given directories with all their descendants, then either deletes their
	 * resources or re-indexes them; runs in one transaction.
	 */
	@Override
	@Transactional
	public boolean deleteDirectories(DeleteDirOrResSetting deleteSetting) {
		if (null == deleteSetting || CollectionUtils.isEmpty(deleteSetting.ids)) {
			return false;
		}
		DirectoryResourceType dirType = null;
		boolean isPersonal = false;
		// The type and personal flag of the first directory that still exists are used for the
		// whole batch; ids that no longer exist are skipped.
		for (int dirId : deleteSetting.ids) {
			BasicDirInfo baseDir = directoryInfoDao.getDirInfoById(dirId);
			if (null != baseDir) {
				dirType = baseDir.dirType;
				isPersonal = baseDir.isPersonal;
				break;
			}
		}
		// Descendant ids and the resources linked to them are read before anything is deleted,
		// because the link rows removed next are what the resource lookup relies on.
		List<Integer> dirIdList = directoryInfoDao.getDirAndSubDirIds(deleteSetting.ids);
		List<Integer> resourceIdsByDirIds = directoryInfoDao.getResourceIdsByDirIds(dirIdList, null, isPersonal, null);
		boolean success = directoryInfoDao.deleteDirectories(dirIdList);
		if (success) {
			// Links are removed before re-indexing, so each resource's index entry is rebuilt from
			// the directories it still belongs to.
			directoryInfoDao.deleteDirResources(dirIdList, null);
			if (null != resourceIdsByDirIds && !resourceIdsByDirIds.isEmpty()) {
				if (deleteSetting.isDeleteResources) {
					deleteResourcesOfType(resourceIdsByDirIds, dirType);
				} else {
					for (Integer resId : resourceIdsByDirIds) {
						updateResourceIndexDirIds(dirType, resId);
					}
				}
			}
		}
		return success;
	}

	/**
	 * Removes directories and/or resource links in one transaction; it fails only when both id
	 * lists are empty, and otherwise returns true or throws.
	 */
	@Override
	@Transactional
	public boolean deleteDirsOrResources(DeleteDirOrResSetting deleteSetting) {
		if (null == deleteSetting || CollectionUtils.isEmpty(deleteSetting.ids) && CollectionUtils.isEmpty(deleteSetting.resourceIds)) {
			return false;
		}
		DirectoryResourceType dirType = null;
        boolean isPersonal = false;
		// Without a parent, the type and personal flag come from the first existing directory in
		// the batch, as in deleteDirectories.
		if (deleteSetting.parentDirId == null) {
			for (int dirId : deleteSetting.ids) {
				BasicDirInfo baseDir = directoryInfoDao.getDirInfoById(dirId);
				if (null != baseDir) {
					dirType = baseDir.dirType;
					isPersonal = baseDir.isPersonal;
					break;
				}
			}
		} else {
			BasicDirInfo baseDir = directoryInfoDao.getDirInfoById(deleteSetting.parentDirId);
			if (baseDir != null) {
				dirType = baseDir.dirType;
				isPersonal = baseDir.isPersonal;
			}
			// With a parent, every directory to delete must be a direct child of that parent,
			// otherwise the request is rejected before anything is changed.
			if (CollectionUtils.isNotEmpty(deleteSetting.ids)) {
				DirectorySearchParameter parameter = new DirectorySearchParameter();
				parameter.parentDirId = deleteSetting.parentDirId;
				Page<BasicDirInfo> subDirs = directoryInfoDao.getDirectories(parameter);
				List<Integer> subDirIds = subDirs.content.stream().map(dir -> dir.id).collect(Collectors.toList());
				if (!subDirIds.containsAll(deleteSetting.ids)) {
					throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage(
							IPortalResource.IPORTALDIRECTORYRESOURCE_DIRS_IS_NOT_IN_PARENTDIR));
				}
			}
		}
		// All directories in the batch must share the type taken above, checked by reusing the
		// move type check with that type.
		if (CollectionUtils.isNotEmpty(deleteSetting.ids)) {
            MoveDirOrResSetting moveDirOrResSetting = new MoveDirOrResSetting();
            moveDirOrResSetting.subDirIds = deleteSetting.ids;
            moveDirOrResSetting.type = dirType;
            if (!directoryInfoDao.checkDirType(moveDirOrResSetting)) {
                throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                        resourceManager.getMessage(IPortalResource.IPORTALDIRECTORYRESOURCE_MOVEDIR_DIRTYPE_IS_NOT_SAME));
            }
            List<Integer> dirIdList = directoryInfoDao.getDirAndSubDirIds(deleteSetting.ids);
            List<Integer> resourceIdsByDirIds = directoryInfoDao.getResourceIdsByDirIds(dirIdList, null, isPersonal, null);
            boolean success = directoryInfoDao.deleteDirectories(dirIdList);
            if (success) {
                directoryInfoDao.deleteDirResources(dirIdList, null);
                if (null != resourceIdsByDirIds && !resourceIdsByDirIds.isEmpty()) {
                    if (deleteSetting.isDeleteResources) {
                        deleteResourcesOfType(resourceIdsByDirIds, dirType);
                    } else {
                        for (Integer resId : resourceIdsByDirIds) {
                            updateResourceIndexDirIds(dirType, resId);
                        }
                    }
                }
            }
		}
		// Resources can only be unlinked relative to a parent directory, and only when every
		// requested resource is linked to it; otherwise a 400 is thrown.
		if (deleteSetting.parentDirId != null && CollectionUtils.isNotEmpty(deleteSetting.resourceIds)) {
			List<Integer> parentDirIdList = Arrays.asList(deleteSetting.parentDirId);
			List<Integer> resourceIds = directoryInfoDao.getResourceIdsByDirIds(parentDirIdList, null, isPersonal, null);
			if (CollectionUtils.isNotEmpty(resourceIds) && resourceIds.containsAll(deleteSetting.resourceIds)) {
				directoryInfoDao.deleteDirResources(parentDirIdList, deleteSetting.resourceIds);
				if (deleteSetting.isDeleteResources) {
					deleteResourcesOfType(deleteSetting.resourceIds, dirType);
				} else {
					// The index refresh runs over every resource that was linked to the parent
					// before the removal, not only the removed ones.
					for (Integer resId : resourceIds) {
						updateResourceIndexDirIds(dirType, resId);
					}
				}
			} else {
				throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage(
						IPortalResource.IPORTALDIRECTORYRESOURCE_DIRS_IS_NOT_IN_PARENTDIR));
			}
		}
		return true;
	}

	/**
	 * Deletes resource rows of the directory's type and, when that succeeds, their permissions,
	 * tags, directory links and index entries; types without a case leave success false and
	 * nothing is removed.
	 */
	private boolean deleteResourcesOfType(List<Integer> resourceIds, DirectoryResourceType dirType) {
		boolean success = false;
		ResourceType resType = null;
		TagType tagType = null;
		switch (dirType) {
		case MAP:
			success = viewerMapDao.deleteMaps(resourceIds);
			resType = ResourceType.MAP;
			tagType = TagType.MAP;
			break;
		case SERVICE:
			success = serviceInfoDao.deleteServiceInfo(resourceIds);
			resType = ResourceType.SERVICE;
			// Map info and spatial permissions for services are cleared only when the service rows
			// were deleted, while key codes are removed either way.
			if (success) {
				serviceInfoDao.deleteMapInfo(resourceIds);
				SpatialPermissionDeleteParameter spdp = new SpatialPermissionDeleteParameter(resType,resourceIds);
				spatialPermissionDao.deleteSpatialPermissionsByResourcesOrAuthObjects(spdp);
			}
            keycodeResourceDao.deleteByResources(resourceIds, KeyResourceTypeEnum.SERVICE);
			tagType = TagType.SERVICE;
			break;
		case SCENE:
			success = sceneInfoDao.deleteSceneInfos(resourceIds);
			resType = ResourceType.SCENE;
			tagType = TagType.SCENE;
			break;
		case DATA:
			// Data placed in shared directories is cleaned up before the data items themselves are
			// deleted.
			dataSharedDirComponent.deleteDataInSharedDir(resourceIds);
			success = dataItemDao.deleteDataItem(resourceIds);
			keycodeResourceDao.deleteByResources(resourceIds, KeyResourceTypeEnum.DATA);
			resType = ResourceType.DATA;
			tagType = TagType.DATA;
			break;
		case INSIGHTS:
			success = insightsWorkspaceDao.deleteInsightsWorkspaces(resourceIds);
			resType = ResourceType.INSIGHTS_WORKSPACE;
			tagType = TagType.INSIGHTS;
			break;
		case APP:
			// Builder ids are read from the app records before those records are deleted, since
			// they cannot be recovered afterwards.
			List<Integer> builderIds = getBuilderAppIds(resourceIds);
			success = appDao.deleteApps(resourceIds);
			if (success) {
				deleteBuilderRecords(builderIds);
			}
			resType = ResourceType.APP;
			tagType = TagType.APP;
			break;
		case GPA_MODEL:
			success = gpaModelDao.deleteGPAModels(resourceIds);
			resType = ResourceType.GPA_MODEL;
			tagType = TagType.GPA_MODEL;
			break;
		default:
			break;
		}
		if (success) {
			iportalPermissionDao.deletePermissions(resType, resourceIds);
			tagDao.deleteTags(tagType, resourceIds);
			directoryInfoDao.deleteDirResources(null, resourceIds);
			deleteResourceIndexes(dirType, resourceIds);
		}
		return success;
	}

	/**
	 * Maps builder apps to builder ids by taking the last path segment of each app address that
	 * contains the directory services root placeholder.
	 */
	private List<Integer> getBuilderAppIds(List<Integer> resourceIds) {
		List<Integer> builderIds = new ArrayList<>();
		for (Integer appId : resourceIds) {
			IportalApp iportalApp = appDao.selectAppById(appId);
			if (iportalApp != null && ObjectUtils.allNotNull(iportalApp, iportalApp.type, iportalApp.address)
					&& iportalApp.address.contains("${iportalDirectoryServicesRootUrl}")) {
				String builderId = null;
				String address = iportalApp.address;
				if (iportalApp.type.equals(IportalApp.AppType.BUILDERAPP)) {
					// An address ending in "/42" yields "42"; a segment that is not numeric is
					// dropped by the parse check below.
					builderId = address.substring(address.lastIndexOf('/') + 1 , address.length());
				}
				if (builderId != null && NumberUtils.isParsable(builderId)) {
					builderIds .add(Integer.valueOf(builderId.toString()));
				}
			}
		}
		return builderIds;
	}

	/**
	 * Builder permissions are removed before the builders they refer to.
	 */
	private void deleteBuilderRecords(List<Integer> builderIds) {
		if (CollectionUtils.isNotEmpty(builderIds)) {
			builderPermissionDao.deleteBuilderPermissions(builderIds);
			iportalBuilderDao.deleteBuilders(builderIds);
		}
	}

	/**
	 * A null name is rejected so an update cannot clear the directory's name.
	 */
	@Override
	public boolean updateDirectory(BasicDirInfo basicDirInfo) {
		if (null == basicDirInfo || null == basicDirInfo.dirName) {
			return false;
		}
		return directoryInfoDao.updateDirectory(basicDirInfo);
	}

	/**
	 * Links existing resources to a directory and re-indexes each one; all checks throw a 400
	 * before any link is written.
	 */
	@Override
	@Transactional
	public boolean addResourcesbyDirId(Integer dirId, List<Integer> ResourceIdList) {
		if (null == dirId || CollectionUtils.isEmpty(ResourceIdList)) {
			return false;
		}
		BasicDirInfo baseDirInfo = directoryInfoDao.getDirInfoById(dirId);
		// Every id must exist as a resource of the directory's type; a type without a case in
		// resourcesExistByType always fails this check.
		if (!resourcesExistByType(ResourceIdList, baseDirInfo.dirType)) {
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
					resourceManager.getMessage(IPortalResource.ALLRESOURCE_RESOURCE_IS_NOTEXIST));
		}
		checkPersonalDirResources(baseDirInfo, ResourceIdList);
		boolean entityExsit = directoryInfoDao.checkResourceIsExist(ResourceIdList, dirId);
		if (entityExsit) {
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
					resourceManager.getMessage(IPortalResource.IPORTALDIRECTORYRESOURCE_DIRRESOURCES_IS_IN_DIR));
		}
		// For a personal directory, the resources are first unlinked from the creator's personal
		// directories of the same type, and the index keeps a single personal directory id per
		// resource.
		if (baseDirInfo.isPersonal) {
		    directoryInfoDao.deleteDirResources(baseDirInfo.dirType, baseDirInfo.isPersonal, baseDirInfo.dirCreator, ResourceIdList);
		}
		for (Integer resourceId : ResourceIdList) {
			directoryInfoDao.insertResourceIdbyDirId(dirId, resourceId);
			updateResourceIndexDirIds(baseDirInfo.dirType, resourceId);
		}
		return true;
	}

	/**
	 * Only personal directories restrict their contents; public ones accept any existing resource.
	 */
	private void checkPersonalDirResources(BasicDirInfo dirInfo, List<Integer> resourceIds) {
	    if (CollectionUtils.isEmpty(resourceIds)) {
	        return;
	    }
	    if (dirInfo.isPersonal) {
	        for (Integer resId : resourceIds) {
	            if (!isResourceAllowedInDir(dirInfo, resId)) {
	                throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, "personal directories can only contains resources of one's own.");
	            }
	        }
	    }
    }

    /**
     * Ownership is checked only for data items, by comparing the item's creator with the directory
     * creator; every other type is allowed.
     */
    private boolean isResourceAllowedInDir(BasicDirInfo dirInfo, Integer resId) {
        boolean allowed = true;
        switch (dirInfo.dirType) {
        case DATA:
            String resCreator = dataItemDao.selectCreatorByDataItemId(resId);
            allowed = StringUtils.equals(dirInfo.dirCreator, resCreator);
            break;
        default:
            break;
        }
        return allowed;
    }

    /**
     * Dispatches the existence check to the DAO for the given type; an unlisted type returns
     * false.
     */
    private boolean resourcesExistByType(List<Integer> ResourceIdList, DirectoryResourceType dirType) {
		boolean isExist = false;
		switch (dirType) {
		case MAP:
			isExist = viewerMapDao.selectMapsIsExist(ResourceIdList);
			break;
		case SERVICE:
			isExist = serviceInfoDao.selectServicesIsExist(ResourceIdList);
			break;
		case SCENE:
			isExist = sceneInfoDao.selectScenesIsExist(ResourceIdList);
			break;
		case DATA:
			Integer[] dataItemIds = new Integer[ResourceIdList.size()];
			isExist = dataItemDao.verifyDataIsExist(ResourceIdList.toArray(dataItemIds));
			break;
		case INSIGHTS:
			isExist = insightsWorkspaceDao.selectInsightsIsExist(ResourceIdList);
			break;
		case APP:
			isExist = appDao.selectAppsIsExist(ResourceIdList);
			break;
		case GPA_MODEL:
			isExist = gpaModelDao.selectGPAModelsIsExist(ResourceIdList);
			break;
		case DESIGN_3D:
			isExist = design3DDao.selectDesign3DsIsExist(ResourceIdList);
			break;
		default:
			break;
		}
		return isExist;
	}

	/**
	 * Unlinks resources from one directory and then deletes or re-indexes them; if no link was
	 * removed, the resources are left untouched and false is returned.
	 */
	@Override
	@Transactional
	public boolean deleteResources(Integer dirId, DeleteDirOrResSetting deleteSetting) {
		if (null == dirId || null == deleteSetting) {
			return false;
		}
		if (CollectionUtils.isEmpty(deleteSetting.resourceIds)) {
			return false;
		}
		BasicDirInfo baseDirInfo = directoryInfoDao.getDirInfoById(dirId);
		List<Integer> dirIdList = new ArrayList<>();
		dirIdList.add(dirId);
		boolean isSuccessful = directoryInfoDao.deleteDirResources(dirIdList, deleteSetting.resourceIds);
		if (!isSuccessful) {
			return false;
		}
		if (deleteSetting.isDeleteResources) {
			deleteResourcesOfType(deleteSetting.resourceIds, baseDirInfo.dirType);
		} else {
			for (Integer resId : deleteSetting.resourceIds) {
				updateResourceIndexDirIds(baseDirInfo.dirType, resId);
			}
		}
		return true;
	}

	/**
	 * A null page from the DAO is replaced by an empty page so callers need no null check.
	 */
	@Override
	public Page<BasicDirInfo> getDirectories(DirectorySearchParameter parameter) {
		Page<BasicDirInfo> basicDirInfos = directoryInfoDao.getDirectories(parameter);
		if (null == basicDirInfos) {
			basicDirInfos = new Page<BasicDirInfo>();
		}
		return basicDirInfos;
	}

	/**
	 * Returns a directory with its direct child directories and the linked resources of its type
	 * visible to the current user.
	 */
	@Override
	public DirectoryInfo getDirectoryInfo(Integer parentDirId, User currentUser) {
		if(parentDirId == null){
			return null;
		}
		DirectoryInfo directoryInfo = new DirectoryInfo();
		directoryInfo.basicDirInfo = directoryInfoDao.getDirInfoById(parentDirId);
		if (null == directoryInfo.basicDirInfo) {
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
					resourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL, "basicDirInfo"));
		}
		// A personal directory can be opened only by its creator or by a subject holding the
		// directory management permission; an anonymous user is always refused.
		if (directoryInfo.basicDirInfo.isPersonal && (currentUser == null
				|| (!StringUtils.equals(currentUser.name, directoryInfo.basicDirInfo.dirCreator)
						&& !ThreadContext.getSubject().isPermitted("portal:admin:directoryManagement")))) {
			throw new HttpException(Status.CLIENT_ERROR_UNAUTHORIZED, "has no permission to operate.");
		}
		DirectorySearchParameter parameter = new DirectorySearchParameter();
		parameter.parentDirId = parentDirId;
		parameter.isPersonal = directoryInfo.basicDirInfo.isPersonal;
		directoryInfo.basicDirInfos = directoryInfoDao.getDirectories(parameter).content;
		List<Integer> deationIdList = new ArrayList<>();
		deationIdList.add(parentDirId);
		List<Integer> resourceIdsByDirIds = directoryInfoDao.getResourceIdsByDirIds(deationIdList, null,
				directoryInfo.basicDirInfo.isPersonal, null);
		// The resource query receives the linked ids, the current user and, for a known user,
		// their group ids, which the type-specific DAO query uses to filter what is visible.
		if (CollectionUtils.isNotEmpty(resourceIdsByDirIds)) {
			Map<String, Object> map = new HashMap<>();
			map.put("resourceIds", resourceIdsByDirIds);
			map.put("currentUser", currentUser);
			if (currentUser != null) {
			    List<Integer> groupIds = directoryInfoDao.getGroupIdsByCurrentUser(currentUser.name);
			    map.put("groupIds", groupIds);
            }
			switch (directoryInfo.basicDirInfo.dirType) {
			case MAP:
				directoryInfo.dirResources = directoryInfoDao.getMapsOfDirId(map);
				break;
			case SERVICE:
				directoryInfo.dirResources = directoryInfoDao.getServicesOfDirId(map);
				break;
			case SCENE:
				directoryInfo.dirResources = directoryInfoDao.getScenesOfDirId(map);
				break;
			case DATA:
				directoryInfo.dirResources = directoryInfoDao.getDatasOfDirId(map);
				break;
			case INSIGHTS:
				directoryInfo.dirResources = directoryInfoDao.getInsightsOfDirId(map);
				break;
			case APP:
				directoryInfo.dirResources = directoryInfoDao.getAppsOfDirId(map);
				break;
			case GPA_MODEL:
				directoryInfo.dirResources = directoryInfoDao.getGPAModelsOfDirId(map);
				break;
            case DESIGN_3D:
                directoryInfo.dirResources = directoryInfoDao.getDesign3DsOfDirId(map);
                break;
			default:
				break;
			}
		}
		return directoryInfo;
	}

	/**
	 * 移动 dirOrRes里面包含的子目录和资源；
	 **/
	@Override
	@Transactional
	public boolean moveDirectories(MoveDirOrResSetting dirOrRes) {
		// Without a target parent the moved directories become level 1 and keep the caller's type;
		// with a parent they take its type and sit one level below it.
		if (null == dirOrRes.parentDirId) {
			dirOrRes.dirLevel = 1;
		} else {
			BasicDirInfo parentDir = directoryInfoDao.getDirInfoById(dirOrRes.parentDirId);
			dirOrRes.type = parentDir.dirType;
			dirOrRes.dirLevel = parentDir.dirLevel + 1;
		}
		dirOrRes.updateTime = System.currentTimeMillis();
		// Type and name clashes are checked before anything is written, so a rejected move changes
		// nothing.
		if (CollectionUtils.isNotEmpty(dirOrRes.subDirIds)) {
			if (!directoryInfoDao.checkDirType(dirOrRes)) {
				throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
						resourceManager.getMessage(IPortalResource.IPORTALDIRECTORYRESOURCE_MOVEDIR_DIRTYPE_IS_NOT_SAME));
			}
			List<String> subDirNames = directoryInfoDao.selectDirNames(dirOrRes.subDirIds);
			BasicDirInfo firstSubDir = directoryInfoDao.getDirInfoById(dirOrRes.subDirIds.get(0));
			// The first moved directory decides whether the name and weight checks are scoped to a
			// creator; its creator is dropped for public directories.
			String subDirCreator = firstSubDir.dirCreator;
			if (!firstSubDir.isPersonal) {
			    subDirCreator = null;
			}
			if (verifyDirNameIsExistForNames(dirOrRes.dirLevel, dirOrRes.parentDirId, subDirNames, dirOrRes.type, subDirCreator, firstSubDir.isPersonal)) {
				throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage(
						IPortalResource.IPORTALDIRECTORYRESOURCE_DIRNAME_IS_EXIST_IN_SAMEDIRLEVEL));
			}
			List<MoveDirOrResSetting> updatedDirs = new ArrayList<>();
			updatedDirs.add(dirOrRes);
			// The moved directories come first, followed by one setting per descendant level so
			// that every descendant's level is shifted too.
			updatedDirs.addAll(collectSubDirMoveSettings(dirOrRes.dirLevel, dirOrRes.subDirIds));
			for (MoveDirOrResSetting moveDirOrResSetting : updatedDirs) {
				// The maximum weight is read before the move, so moved directories are appended
				// after the existing siblings: with a maximum of 4, two moved directories get 5
				// and 6.
				int initWeight = directoryInfoDao.getMaxWeight(moveDirOrResSetting.parentDirId, moveDirOrResSetting.type,
						moveDirOrResSetting.dirLevel, firstSubDir.isPersonal, subDirCreator);
				directoryInfoDao.moveDirectory(moveDirOrResSetting);
				int currIndex = 1;
				for (Integer subDirId : moveDirOrResSetting.subDirIds) {
					DirWeightSetting dirWeightSetting = new DirWeightSetting();
					dirWeightSetting.dirId = subDirId;
					dirWeightSetting.weight = initWeight + currIndex;
					dirWeightSetting.updateTime = System.currentTimeMillis();
					directoryInfoDao.updateDirWeight(dirWeightSetting);
					currIndex++;
				}
			}
		}
		// Resources must already belong to some public directory of this type and must not already
		// be in the target.
		if (CollectionUtils.isNotEmpty(dirOrRes.resourceIds)) {
			boolean isInDir = directoryInfoDao.checkResourceInDir(dirOrRes.resourceIds, dirOrRes.type, false);
			if (!isInDir) {
				throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
						resourceManager.getMessage(IPortalResource.IPORTALDIRECTORYRESOURCE_DIRRESOURCES_IS_NOT_IN_DIR));
			}
			boolean entityExsit = directoryInfoDao.checkResourceIsExist(dirOrRes.resourceIds, dirOrRes.parentDirId);
			if (entityExsit) {
				throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
						resourceManager.getMessage(IPortalResource.IPORTALDIRECTORYRESOURCE_DIRRESOURCES_IS_IN_DIR));
			}
			// The resources' links are rewritten within the site-level tree that contains the
			// target, found from its level-0 root.
			Integer siteLevelRootDirId = getSiteLevelRootDirId(dirOrRes.type, dirOrRes.parentDirId);
			dirOrRes.setDirTreeIds(getSiteLevelDirAndSubDirIds(dirOrRes.type, siteLevelRootDirId));
			directoryInfoDao.updateDirResources(dirOrRes);
			for (Integer resourceId : dirOrRes.resourceIds) {
				updateResourceIndexDirIds(dirOrRes.type, resourceId);
			}
		}
		return true;
	}

    /**
     * Walks the moved directories breadth-first, one level per pass, producing a setting for each
     * parent that has children.
     */
    private List<MoveDirOrResSetting> collectSubDirMoveSettings(Integer parentDirLevel, List<Integer> subDirIds) {
        List<MoveDirOrResSetting> result = new ArrayList<>();
        int maxLevel = directoryInfoDao.getMaxLevel();
        List<Integer> tmpParentDirs = new ArrayList<>();
        tmpParentDirs.addAll(subDirIds);
        List<Integer> tmpDirIds = new ArrayList<>();
        // Passes are bounded by the deepest level stored; when moved directories land at level 3,
        // their children get level 4 and grandchildren level 5.
        for (int level = 1; level <= maxLevel; level++) {
            for (Integer parentId : tmpParentDirs) {
                List<Integer> subIds = directoryInfoDao.getSubDirIdsByParentId(parentId);
                if (CollectionUtils.isNotEmpty(subIds)) {
                    MoveDirOrResSetting settings = new MoveDirOrResSetting();
                    settings.dirLevel = parentDirLevel + level;
                    tmpDirIds.addAll(subIds);
                    settings.parentDirId = parentId;
                    settings.subDirIds = subIds;
                    settings.updateTime = System.currentTimeMillis();
                    result.add(settings);
                }
            }
            // The children found in this pass become the parents scanned in the next pass.
            tmpParentDirs.clear();
            tmpParentDirs.addAll(tmpDirIds);
            tmpDirIds.clear();
        }

        return result;
    }

	/**
	 * Pages through resources of the requested type that the current user may see, given the
	 * resources linked anywhere in the site-level tree under the root directory.
	 */
	@Override
	public Page<DirectoryResource> getAvailableResourcesbyDirId(DirResSearchParameter parameter) {
		Page<DirectoryResource> availableResources = null;
		if (parameter.currentUser != null) {
			List<Integer> groupIds = directoryInfoDao.getGroupIdsByCurrentUser(parameter.currentUser.name);
			parameter.groupIds = groupIds;
		}
		List<Integer> dirIdList = getSiteLevelDirAndSubDirIds(parameter.type, parameter.rootDirId);
		List<Integer> resourceIdsByDirIds = directoryInfoDao.getResourceIdsByDirIds(dirIdList, parameter.type);
		parameter.resourceIds = resourceIdsByDirIds;
		switch (parameter.type) {
		case MAP:
			availableResources = directoryInfoDao.getAvailableMapsbyDirId(parameter);
			break;
		case SERVICE:
			availableResources = directoryInfoDao.getAvailableServicesbyDirId(parameter);
			break;
		case SCENE:
			availableResources = directoryInfoDao.getAvailableScenesbyDirId(parameter);
			break;
		case DATA:
			availableResources = directoryInfoDao.getAvailableDatasbyDirId(parameter);
			break;
		case INSIGHTS:
			availableResources = directoryInfoDao.getAvailableInsightsbyDirId(parameter);
			break;
		case APP:
			availableResources = directoryInfoDao.getAvailableAppsByDirId(parameter);
			break;
		case GPA_MODEL:
			availableResources = directoryInfoDao.getAvailableGPAModelsByDirId(parameter);
			break;
        case DESIGN_3D:
            availableResources = directoryInfoDao.getAvailableDesign3DsByDirId(parameter);
            break;
		default:
			break;
		}
		if (null == availableResources) {
			availableResources = new Page<DirectoryResource>();
		}
		// The internal filters are cleared before the parameter is attached to the page, so the
		// echoed search parameter carries only the caller's own criteria.
		parameter.groupIds = null;
		parameter.resourceIds = null;
		parameter.currentUser = null;
		availableResources.setSearchParameter(parameter);
		return availableResources;
	}

	/**
	 * Collects an id and then its descendants, using the deque as a stack; each call handles one
	 * id and recurses until the stack is empty, so recursion depth grows with the number of
	 * collected ids.
	 */
	private static void collectSubDirIds(List<Integer> collectIds, Deque<Integer> allIds, List<BasicDirInfo> dirInfoList) {
		// 采用深度遍历算法
		if (allIds.isEmpty()) {
			return;
		}
		// The popped id is collected even if no directory with that id exists, so the root always
		// appears first in the result.
		Integer curId = allIds.pop();
		collectIds.add(curId);
		dirInfoList.forEach(info -> {
			if (info.parentDirId != null && info.parentDirId.equals(curId)) {
				allIds.push(info.id);
			}
		});
		collectSubDirIds(collectIds, allIds, dirInfoList);
	}

	/**
	 * Moves a directory to another sibling's position and shifts the directories between them by
	 * one step; both must share type, personal flag, level, creator and parent.
	 */
	@Override
	@Transactional
	public boolean updateDirWeight(DirWeightSetting dirSetting) {
		BasicDirInfo source = directoryInfoDao.getDirInfoById(dirSetting.dirId);
		BasicDirInfo desti = directoryInfoDao.getDirInfoById(dirSetting.originalDirId);
		boolean isSameDirTypeAndPersonal = source.dirType.equals(desti.dirType) && source.isPersonal == desti.isPersonal;
		if (!(isSameDirTypeAndPersonal) || !source.dirLevel.equals(desti.dirLevel)
		        || (source.isPersonal && !StringUtils.equals(source.dirCreator, desti.dirCreator))) {
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
					resourceManager.getMessage(IPortalResource.IPORTALDIRECTORYRESOURCE_DIRS_IS_NOT_IN_SAME_PARENTDIR));
		} else {
			if ((source.parentDirId == null && desti.parentDirId != null)
					|| (source.parentDirId != null && !source.parentDirId.equals(desti.parentDirId))) {
				throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
						resourceManager.getMessage(IPortalResource.IPORTALDIRECTORYRESOURCE_DIRS_IS_NOT_IN_SAME_PARENTDIR));
			}
		}
		// This template selects the sibling group; buildWeightSettings sets its weight to look up
		// the directory at each position.
		BasicDirInfo dir = new BasicDirInfo();
		dir.dirLevel = source.dirLevel;
		dir.dirType = source.dirType;
		dir.parentDirId = source.parentDirId;
		dir.isPersonal = source.isPersonal;
		if (source.isPersonal) {
		    dir.dirCreator = source.dirCreator;
		}
		List<DirWeightSetting> dirWeightSettings = new ArrayList<>();
		// Moving up, e.g. source weight 5 to 2: positions 2, 3 and 4 become 3, 4 and 5, and the
		// source becomes 2.
		if (source.weight > desti.weight) {
			// 位于 before 到 after 之间的依次递增
			for (int i = desti.weight; i <= source.weight; i++) {
				dirSetting.type = DirWeightSetting.DirReplaceType.before;
				List<DirWeightSetting> settings = buildWeightSettings(dir, dirSetting.type, source.weight, desti.weight, i);
				dirWeightSettings.addAll(settings);
			}
		} else {
			// 位于before 到after 之间的依次递减
			for (int i = source.weight; i <= desti.weight; i++) {
				dirSetting.type = DirWeightSetting.DirReplaceType.after;
				List<DirWeightSetting> settings = buildWeightSettings(dir, dirSetting.type, source.weight, desti.weight, i);
				dirWeightSettings.addAll(settings);
			}
		}
		// Updates are applied only after every position has been looked up, so a lookup never sees
		// a weight that was already changed.
		for (DirWeightSetting dirWeightSetting : dirWeightSettings) {
			directoryInfoDao.updateDirWeight(dirWeightSetting);
		}
		return true;
	}

	/**
	 * Looks up the directory at one weight and returns its new weight, or an empty list when no
	 * directory holds that weight.
	 */
	private List<DirWeightSetting> buildWeightSettings(BasicDirInfo dir, DirWeightSetting.DirReplaceType type, Integer sourceIndex,
			Integer targetIndex, int currentIndex) {
		List<DirWeightSetting> list = new ArrayList<>();
		dir.weight = currentIndex;
		Integer dirId = directoryInfoDao.getDirId(dir);
		if (null == dirId || dirId == 0) {
			return list;
		}
		// The moved directory takes the target's weight; every other one shifts by one in the
		// direction set by the type.
		if (currentIndex == sourceIndex) {
			DirWeightSetting ws = new DirWeightSetting();
			ws.dirId = dirId;
			ws.weight = targetIndex;
			ws.updateTime = System.currentTimeMillis();
			list.add(ws);
		} else {
			DirWeightSetting ws = new DirWeightSetting();
			ws.dirId = dirId;
			if (type == DirWeightSetting.DirReplaceType.before) {
				ws.weight = currentIndex + 1;
			} else {
				ws.weight = currentIndex - 1;
			}
			ws.updateTime = System.currentTimeMillis();
			list.add(ws);
		}

		return list;
	}

	/**
	 * Returns an empty list when the level, name, type or creator is missing, instead of querying.
	 */
	@Override
	public List<Integer> getDirId(Integer dirLevel, Integer parentDirId, String dirName, DirectoryResourceType dirType, String dirCreator, boolean isPersonal) {
		if (null == dirLevel || null == dirName || null == dirType || null == dirCreator) {
			return new ArrayList<>();
		}
		return directoryInfoDao.getDirId(dirLevel, parentDirId, dirName, dirType, dirCreator, isPersonal);
	}

	/**
	 * Returns the root and every descendant among the site-level directories of the type; if there
	 * are none, the result is empty and does not even contain the root.
	 */
	@Override
	public List<Integer> getSiteLevelDirAndSubDirIds(DirectoryResourceType resType, Integer rootDirId) {
		if (resType == null || rootDirId == null) {
			return Collections.emptyList();
		}
		List<Integer> dirIds = new ArrayList<>();
		Deque<Integer> allIds = new ArrayDeque<>();
		allIds.push(rootDirId);
		List<BasicDirInfo> levelDirs = directoryInfoDao.selectSiteLevelDirsByResType(resType);
		if (CollectionUtils.isNotEmpty(levelDirs)) {
			collectSubDirIds(dirIds, allIds, levelDirs);
		}
		return dirIds;
	}

	/**
	 * Returns null for null input, for a type with no site-level directories, or for a directory
	 * not among them.
	 */
	@Override
	public Integer getSiteLevelRootDirId(DirectoryResourceType resType, Integer curDirId) {
		if (resType == null || curDirId == null) {
			return null;
		}
		List<BasicDirInfo> levelDirs = directoryInfoDao.selectSiteLevelDirsByResType(resType);
		if (CollectionUtils.isEmpty(levelDirs)) {
			return null;
		}
		
		Set<Integer> siteIds = levelDirs.stream().map(dir -> dir.id).collect(Collectors.toSet());
		if (!siteIds.contains(curDirId)) {
			return null;
		}
		return findRootDirId(curDirId, levelDirs);
	}

	/**
	 * Follows parent links until a level-0 directory is reached; null is returned if the chain
	 * leads to an id not in the list.
	 */
	private static Integer findRootDirId(Integer curDirId, List<BasicDirInfo> levelDirs) {
		for (BasicDirInfo info : levelDirs) {
			if (curDirId.equals(info.id)) {
				if (info.dirLevel.equals(0)) {
					return curDirId;
				} else {
					return findRootDirId(info.parentDirId, levelDirs);
				}
			}
		}
		return null;
	}

	/**
	 * Rebuilds the directory fields of one resource's index entry from its current links;
	 * resources of types without a mapping are skipped.
	 */
	private void updateResourceIndexDirIds(DirectoryResourceType dirType, Integer resourceId) {
		ResourceType resType= DaoTool.convertDirType2ResourceType(dirType);
		if (resType == null || resourceId == null) {
			return;
		}
		ResourceItem resourceItem = new ResourceItem();
		// The index document id is the resource type's string form followed by the numeric id.
		resourceItem.id = resType.toString() + resourceId;
		resourceItem.dirIds = new ArrayList<>();
		List<DirIdResIdMapping> mapping = commonDao.selectDirIdResIdMappings(dirType, resourceId);
		// No links leaves dirIds empty, which clears the resource's directories in the index.
		if (CollectionUtils.isNotEmpty(mapping)) {
			for (DirIdResIdMapping dirIdResId : mapping) {
			    // Public links accumulate in dirIds, while a personal link fills the single
			    // personalDirId field, so only the last personal link read is kept.
			    if (dirIdResId.isPersonal) {
                    resourceItem.personalDirId = dirIdResId.dirId;
                } else {
                    resourceItem.dirIds.add(dirIdResId.dirId);
                }
			}
		}
		ResourceESMessenger.getInstance().updateResourceItem(resourceItem, UpdateResourceEntity.ItemField.DIR_IDS, UpdateResourceEntity.ItemField.PERSONAL_DIR_ID);
	}

	/**
	 * Removes the resources from the search index, from recent-operation records and, one resource
	 * at a time, from favorites.
	 */
	private void deleteResourceIndexes(DirectoryResourceType dirType, List<Integer> resourceIds) {
		ResourceType resType = DaoTool.convertDirType2ResourceType(dirType);
		ResourceESMessenger.getInstance().deleteResources(resType, resourceIds);
		userRecentResourceDao.deleteResourceOperationRecordsByResIds(resType, resourceIds);
		resourceIds.forEach(id -> userFavoriteResourceDao.deleteFavoriteResourceRecordByResource(resType, id));
	}
}
