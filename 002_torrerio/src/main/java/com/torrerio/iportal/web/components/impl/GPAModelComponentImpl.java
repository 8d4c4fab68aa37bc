/*
 * Manages GPA model resources: creating a model with its XML content, tags and permissions;
 * reading single models or pages of models enriched with tags, authorize settings and favorite
 * counts; updating attributes; purging; and counting matching models per directory. Each write
 * goes to the DAOs first and only then records a resource count snapshot or pushes the change to
 * the search index through ResourceESMessenger. Directory counting first rewrites the caller's
 * search parameter in prepareSearchParameter and then rolls per-directory counts up to parent
 * directories. Deletion purges ids one at a time and reports a status map for each id.
 */
package com.torrerio.iportal.web.components.impl;

import com.torrerio.iportal.search.ResourceESMessenger;
import com.torrerio.iportal.web.commontypes.BasicDirInfo;
import com.torrerio.iportal.web.commontypes.GPAModel;
import com.torrerio.iportal.web.commontypes.GPAModelAttributes;
import com.torrerio.iportal.web.commontypes.GPAModelContent;
import com.torrerio.iportal.web.commontypes.GPAModelSearchParameter;
import com.torrerio.iportal.web.commontypes.IportalAuthorizeEntity;
import com.torrerio.iportal.web.commontypes.ResourceCountSnapShot;
import com.torrerio.iportal.web.commontypes.ResourceEntity;
import com.torrerio.iportal.web.commontypes.TagType;
import com.torrerio.iportal.web.components.GPAModelComponent;
import com.torrerio.iportal.web.components.ResourcesCountSnapShotComponent;
import com.torrerio.iportal.web.dao.DepartmentDao;
import com.torrerio.iportal.web.dao.DirectoryInfoDao;
import com.torrerio.iportal.web.dao.GPAModelContentDao;
import com.torrerio.iportal.web.dao.GPAModelDao;
import com.torrerio.iportal.web.dao.IportalPermissionDao;
import com.torrerio.iportal.web.dao.TagDao;
import com.torrerio.iportal.web.dao.UserFavoriteResourceDao;
import com.torrerio.iportal.web.dao.UserRecentResourceDao;
import com.torrerio.iportal.web.rest.resources.IPortalResource;
import com.torrerio.iportal.web.utils.IportalManagerUtil;
import com.torrerio.iportal.web.utils.ListTool;
import com.torrerio.services.components.commontypes.Page;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.MethodResult;
import com.torrerio.services.security.User;
import com.torrerio.services.util.ResourceManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.restlet.data.Status;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.interceptor.TransactionAspectSupport;

@Service("gpaModelComponent")
public class GPAModelComponentImpl implements GPAModelComponent {

    /**
     * Passed as the message argument of the 400 error raised when an id is null.
     */
    private final static String resourceTypeName = "GPAModel";
    private static ResourceManager resourceManager = new ResourceManager(IPortalResource.class);
    private static LocLoggerFactory loggerFactory = new LocLoggerFactory(resourceManager);
    private static LocLogger logger = loggerFactory.getLocLogger(GPAModelComponentImpl.class);
    @Autowired
    GPAModelDao gpaModelDao;
    @Autowired
    GPAModelContentDao gpaModelContentDao;
    @Autowired
    IportalPermissionDao iportalPermissionDao;
    @Autowired
    TagDao tagDao;
    @Autowired
    private ResourcesCountSnapShotComponent resourcesCountSnapShotComponent;
    @Autowired
    private UserFavoriteResourceDao userFavoriteResourceDao;
    @Autowired
    private DirectoryInfoDao directoryInfoDao;
    @Autowired
    private DepartmentDao departmentDao;
    @Autowired
    private UserRecentResourceDao userRecentResourceDao;

    /**
     * Keys of the per-id map built by purgeGPAModel; deleteGPAModelsWithContent reads
     * purgeStatusKey to decide overall success.
     */
    private static final String purgeStatusKey = "purgeStatus";
    private static final String messageKey = "message";

    @Override
    @Transactional
    public boolean addGPAModel(GPAModel gpaModel, String xmlContent) {
        // The content row reuses gpaModel.id right after insertGPAModel, so it relies on that
        // insert setting the id on the passed object.
        if (gpaModelDao.insertGPAModel(gpaModel)) {
            GPAModelContent gpaModelContent = new GPAModelContent();
            gpaModelContent.id = gpaModel.id;
            gpaModelContent.content = xmlContent;
            if (!gpaModelContentDao.insertGPAModelContent(gpaModelContent)) {
                // The model row is already inserted at this point, so the transaction is marked
                // rollback-only to undo it; false is returned instead of an exception.
                TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
                return false;
            }
            // The results of the tag and permission inserts are not checked, so a model whose
            // content was stored always returns true from here.
            tagDao.insertTags(gpaModel.userName, gpaModel.tags, TagType.GPA_MODEL, gpaModel.id);
            iportalPermissionDao.insertPermissions(ResourceEntity.ResourceType.GPA_MODEL, gpaModel.id, gpaModel.authorizeSetting);
            refreshResourceCountSnapShot();
            // 同步到ES
            ResourceESMessenger.getInstance().createResource(gpaModel, null);
            return true;
        } else {
            // The model insert failed, so nothing else was written; a warning is logged and false
            // returned.
            logger.warn(resourceManager.getMessage(IPortalResource.IPORTAL_GPA_MODEL_RESOURCE_ADD_FAILED));
            return false;
        }
    }

    @Override
    public GPAModel selectGPAModelById(final Integer id) {
        // A null id is rejected with a 400 error, while an unknown id simply returns null and
        // skips the enrichment lookups.
        if (id == null) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL, resourceTypeName));
        }
        GPAModel result = gpaModelDao.selectGPAModelById(id);
        if (result != null) {
            result.tags = tagDao.selectTags(TagType.GPA_MODEL, id);
            // The single model is wrapped in a list so the shared loader can fill its
            // authorizeSetting.
            loadAuthorizeSettings(Arrays.asList(new GPAModel[]{result}));
            result.favoriteCount = userFavoriteResourceDao.selectResourceFavoriteCount(ResourceEntity.ResourceType.GPA_MODEL, id);
        }
        return result;
    }

    @Override
    public boolean updateGPAModelVisitCount(final Integer id) {
        // A null id is rejected with a 400 error; otherwise the DAO's result is returned as is.
        if (id == null) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL, resourceTypeName));
        }
        return gpaModelDao.updateGPAModelVisitCount(id);
    }

    @Override
    public Page<GPAModel> selectGPAModels(final GPAModelSearchParameter param) {
        // The caller's parameter is changed in place: the current user's group ids and readable
        // department ids are filled in before the query.
        if (param.currentUser != null) {
            param.groupIds = ListTool.toArray(directoryInfoDao.getGroupIdsByCurrentUser(param.currentUser.name));
            param.departmentIds = ListTool.toArray(IportalManagerUtil.getCanReadDepartmentIds(departmentDao, param.currentUser.name));
        }
        Page<GPAModel> gpaModels = gpaModelDao.selectGPAModels(param);
        if (CollectionUtils.isNotEmpty(gpaModels.content)) {
            // Each row costs five extra queries: one for tags, three permission lookups in
            // loadAuthorizeSettings and one favorite count.
            for (GPAModel gpaModel : gpaModels.content) {
                gpaModel.tags = tagDao.selectTags(TagType.GPA_MODEL, gpaModel.id);
                loadAuthorizeSettings(Arrays.asList(new GPAModel[]{gpaModel}));
                gpaModel.favoriteCount = userFavoriteResourceDao.selectResourceFavoriteCount(ResourceEntity.ResourceType.GPA_MODEL, gpaModel.id);
            }
        }
        // The user is cleared before the parameter is attached to the page, so neither the
        // returned page nor the caller's parameter keeps the user object.
        param.currentUser = null;
        gpaModels.setSearchParameter(param);
        return gpaModels;
    }

    /**
     * 是否拥有权限
     */
    @Override
    public boolean hasGPAModelPermission(Integer gpaModelId, User user, IportalAuthorizeEntity.PermissionType permissionType) {
        // A missing argument means no permission: false is returned rather than an error.
        if (gpaModelId == null || user == null || permissionType == null) {
            return false;
        }
        return iportalPermissionDao.hasPermission(ResourceEntity.ResourceType.GPA_MODEL, gpaModelId, user, permissionType.name());
    }

    @Override
    public boolean updateGPAModelAttributes(GPAModelAttributes gpaModelAttributes) {
        // Both the id and a non-empty userName are required, since userName becomes the owner of
        // the re-inserted tags.
        if (gpaModelAttributes == null || gpaModelAttributes.id == null || StringUtils.isEmpty(gpaModelAttributes.userName)) {
            return false;
        }
        List<Integer> ids = new ArrayList<>();
        ids.add(gpaModelAttributes.id);
        if (gpaModelDao.updateGPAModelAttributes(gpaModelAttributes)) {
            // Tags are replaced wholesale, deleted and then inserted, only after the attribute
            // update succeeds; on failure neither tags nor the index are touched.
            tagDao.deleteTags(TagType.GPA_MODEL, ids);
            tagDao.insertTags(gpaModelAttributes.userName, gpaModelAttributes.tags, TagType.GPA_MODEL, gpaModelAttributes.id);
        } else {
            return false;
        }
        // 同步到ES
        ResourceESMessenger.getInstance().updateGPAModel(gpaModelAttributes);
        return true;
    }

    @Override
    public String selectCreatorByGPAModelId(final Integer id) {
        return gpaModelDao.selectCreatorByGPAModelId(id);
    }

    @Override
    @Transactional
    public MethodResult deleteGPAModelsWithContent(final List<Integer> gpaModelIds) {
        MethodResult methodResult = new MethodResult();
        methodResult.setSucceed(false);
        LinkedList<Object> purgeStatus = new LinkedList<>();
        // Every id is purged independently, so one failure does not stop the rest. For example,
        // ids [3, null, 7] where only 7 is deleted give succeed true and three status maps, in
        // input order.
        for (Integer gpaModelId : gpaModelIds) {
            Map<String, Object> rst = purgeGPAModel(gpaModelId);
            // Overall success means at least one purge succeeded; once true it is not checked
            // again.
            if (!methodResult.isSucceed() && "success".equals(rst.get(purgeStatusKey))) {
                methodResult.setSucceed(true);
            }
            purgeStatus.add(rst);
        }
        methodResult.setCustomResult(purgeStatus);
        return methodResult;
    }

    @Override
    public List<GPAModel> getGPAModelsAllInfo(final List<Integer> gpaModelIds) {
        // Loads tags and authorize settings but not favorite counts, unlike selectGPAModels.
        List<GPAModel> result = gpaModelDao.selectGPAModelsByIds(gpaModelIds);
        for (GPAModel gpaModel : result) {
            gpaModel.tags = tagDao.selectTags(TagType.GPA_MODEL, gpaModel.id);
        }
        loadAuthorizeSettings(result);
        return result;
    }


    @Override
    public Page<GPAModel> getCanManagedGPAModels(GPAModelSearchParameter searchParameter) {
        // Enriches the page's models with authorize settings and tags; both loaders skip an empty
        // or null content list.
        Page<GPAModel> gpaModels = gpaModelDao.selectCanManagedGPAModels(searchParameter);
        loadAuthorizeSettings(gpaModels.content);
        loadTags(gpaModels.content);
        return gpaModels;
    }

    @Override
    public boolean areGPAModelsCreatedByThoseUsers(List<Integer> gpaModelIds, List<String> userNames) {
        // An empty id or user list returns false without querying.
        if (CollectionUtils.isEmpty(gpaModelIds) || CollectionUtils.isEmpty(userNames)) {
            return false;
        }
        return gpaModelDao.areGPAModelsCreatedByThoseUsers(gpaModelIds, userNames);
    }

    @Override
    public Map<Integer, Integer> getGPAModelCountMapBySearchParameter(GPAModelSearchParameter param) {
        Map<Integer, Integer> gpaCountMap = new HashMap<>();

        // The result maps a directory id to its count of matching models, or the single key -1 in
        // not-in-directory mode. The parameter is rewritten first, which fills dirIds and
        // resourceIds.
        prepareSearchParameter(param);

        // 有目录限制，但是目录下已经没有资源了，无须进行查询
        if (ArrayUtils.isEmpty(param.resourceIds) && (ArrayUtils.isNotEmpty(param.dirIds) || !Boolean.TRUE.equals(param.isNotInDir))) {
            initMissingDirCounts(gpaCountMap, param.dirIds);

            return gpaCountMap;
        }

        List<Integer> items = gpaModelDao.selectGPAModelIdsBySearchParameter(param);

        // In not-in-directory mode with no directories, the result is the single entry -1 holding
        // the number of matching ids.
        if (ArrayUtils.isEmpty(param.dirIds) && Boolean.TRUE.equals(param.isNotInDir)) {
            gpaCountMap.put(-1, CollectionUtils.isNotEmpty(items) ? items.size() : 0);
            return gpaCountMap;
        }
        if (CollectionUtils.isEmpty(items)) {
            initMissingDirCounts(gpaCountMap, param.dirIds);
            return gpaCountMap;
        }

        // Counts each directory's direct share of the matching ids; parent totals are built below.
        Map<Integer, Integer> dirResourceCountMap = directoryInfoDao.selectDirResourceCount(items);
        if (dirResourceCountMap != null && dirResourceCountMap.size() > 0 && ArrayUtils.isNotEmpty(param.dirIds)) {
            // 遍历并累计父目录对应的资源数目
            Map<Integer, BasicDirInfo> idDirInfoMap = directoryInfoDao.getDirInfosByIds(Arrays.asList(param.dirIds)).stream().collect(Collectors.toMap(t -> t.id, Function.identity()));
            for (Map.Entry<Integer, Integer> dirResourceCountEntry : dirResourceCountMap.entrySet()) {
                accumulateDirCount(idDirInfoMap, dirResourceCountEntry.getKey(), dirResourceCountEntry.getValue(), gpaCountMap);
            }
        }

        // Requested directories that had no matches are filled with 0 so the caller gets a key for
        // each of them.
        initMissingDirCounts(gpaCountMap, param.dirIds);

        return gpaCountMap;
    }

    @Override
    public boolean verifyDataIsExist(Integer[] ids) {
        return gpaModelDao.verifyDataIsExist(ids);
    }

    /**
     * Mutates the parameter: with directories, dirIds is replaced by the expanded set and
     * resourceIds by the GPA model ids inside it; with none but isNotInDir true, resourceIds comes
     * from a lookup given a null directory list.
     */
    private void prepareSearchParameter(GPAModelSearchParameter searchParameter) {
        if (searchParameter.currentUser != null) {
            searchParameter.groupIds = ListTool.toArray(directoryInfoDao.getGroupIdsByCurrentUser(searchParameter.currentUser.name));

            searchParameter.departmentIds = ListTool.toArray(IportalManagerUtil.getCanReadDepartmentIds(departmentDao, searchParameter.currentUser.name));
        }
        if (searchParameter.dirIds != null && searchParameter.dirIds.length > 0) {
            searchParameter.dirIds = IportalManagerUtil.getDirIdsWithSubDirIdsOrNot(directoryInfoDao, searchParameter.returnSubDir, searchParameter.dirIds);
            searchParameter.resourceIds = ListTool.toArray(directoryInfoDao.getResourceIdsByDirIds(Arrays.asList(searchParameter.dirIds), BasicDirInfo.DirectoryResourceType.GPA_MODEL));
        } else if (searchParameter.isNotInDir != null && searchParameter.isNotInDir) {
            searchParameter.resourceIds = ListTool.toArray(directoryInfoDao.getResourceIdsByDirIds(null, BasicDirInfo.DirectoryResourceType.GPA_MODEL));
        }
    }

    private void accumulateDirCount(Map<Integer, BasicDirInfo> idDirInfoMap, Integer dirId, Integer resourceCount, Map<Integer, Integer> dirResultMap) {
        BasicDirInfo dir = idDirInfoMap.get(dirId);
        // Recurses to the parent first and then adds the count to dirId itself. For example, with
        // chain 1←2←3 all in the map, entry (3,5) gives 1:5, 2:5, 3:5, and a later (2,4) gives
        // 1:9, 2:9. A parent id missing from the map still receives the count, but its own parents
        // are not followed.
        if (dir != null && dir.parentDirId != null) {
            accumulateDirCount(idDirInfoMap, dir.parentDirId, resourceCount, dirResultMap);
        }
        if (dirResultMap.get(dirId) != null) {
            dirResultMap.put(dirId, dirResultMap.get(dirId) + resourceCount);
        } else {
            dirResultMap.put(dirId, resourceCount);
        }
    }

    private void initMissingDirCounts(Map<Integer, Integer> dirResultMap, Integer[] dirIds) {
        // 对于结果中不存在的 dirId 填0
        if (ArrayUtils.isNotEmpty(dirIds)) {
            for (Integer dirId : dirIds) {
                if (!dirResultMap.containsKey(dirId)) {
                    dirResultMap.put(dirId, 0);
                }
            }
        }
    }


    private Map<String, Object> purgeGPAModel(Integer gpaModelId) {
        Map<String, Object> result = new HashMap<>();
        result.put("id", gpaModelId);
        // A null or non-positive id fails before any DAO call.
        if (gpaModelId == null || gpaModelId < 1) {
            result.put(purgeStatusKey, "failed");
            result.put(messageKey, "id is null");
            return result;
        }
        List<Integer> ids = Arrays.asList(gpaModelId);
        // Dependent rows are removed only when the model row delete reports success; a failed
        // delete returns the same failure status and message as a bad id.
        if (gpaModelDao.deleteGPAModels(ids)) {
            gpaModelContentDao.deleteGPAModelContents(ids);
            tagDao.deleteTags(TagType.GPA_MODEL, ids);
            iportalPermissionDao.deletePermissions(ResourceEntity.ResourceType.GPA_MODEL, ids);
            // A snapshot is recorded for each purged id, so deleting n models adds n snapshots.
            refreshResourceCountSnapShot();
            // 同步到ES
            ResourceESMessenger.getInstance().deleteResources(ResourceEntity.ResourceType.GPA_MODEL, ids);
            // 最近删除
            userRecentResourceDao.deleteResourceOperationRecordsByResIds(ResourceEntity.ResourceType.GPA_MODEL, ids);
            // 收藏删除
            ids.forEach(resourceId -> userFavoriteResourceDao.deleteFavoriteResourceRecordByResource(ResourceEntity.ResourceType.GPA_MODEL, resourceId));
        } else {
            result.put(purgeStatusKey, "failed");
            result.put(messageKey, "id is null");
            return result;
        }
        logger.info(resourceManager.getMessage(IPortalResource.IPORTAL_GPA_MODEL_RESOURCE_DELETE, gpaModelId));
        result.put(purgeStatusKey, "success");
        result.put(messageKey, "");
        return result;
    }

    /**
     * Records the current total GPA model count with a timestamp, taken through a count query
     * given null for both arguments; addGPAModel and purgeGPAModel call it after their writes.
     */
    private void refreshResourceCountSnapShot() {
        ResourceCountSnapShot snapShot = new ResourceCountSnapShot();
        snapShot.time = System.currentTimeMillis();
        snapShot.resourceType = ResourceEntity.ResourceType.GPA_MODEL;
        snapShot.count = gpaModelDao.selectGPAModelsCount(null, null);
        resourcesCountSnapShotComponent.addSnapShot(snapShot);
    }

    private void loadAuthorizeSettings(List<GPAModel> gpaModels) {
        // Replaces each model's authorizeSetting with its user, group and department permissions,
        // concatenated in that order; user entries are cast to the common entity type.
        if (CollectionUtils.isNotEmpty(gpaModels)) {
            for (GPAModel basicGPAModel : gpaModels) {
                List<IportalAuthorizeEntity> authorizeEntities = new ArrayList<>();

                authorizeEntities.addAll(iportalPermissionDao.selectPermissionsToUser(ResourceEntity.ResourceType.GPA_MODEL, basicGPAModel.id).stream().map((entity) -> (IportalAuthorizeEntity) entity).collect(Collectors.toList()));
                authorizeEntities.addAll(iportalPermissionDao.selectPermissionsToGroup(ResourceEntity.ResourceType.GPA_MODEL, basicGPAModel.id));
                authorizeEntities.addAll(iportalPermissionDao.selectPermissionsToDepartment(ResourceEntity.ResourceType.GPA_MODEL, basicGPAModel.id));

                basicGPAModel.authorizeSetting = authorizeEntities;
            }
        }
    }

    /**
     * Overwrites tags on each model with one query per model; an empty or null list is skipped.
     */
    private void loadTags(List<GPAModel> gpaModels) {
        if (CollectionUtils.isNotEmpty(gpaModels)) {
            for (GPAModel gpaModel : gpaModels) {
                gpaModel.tags = tagDao.selectTags(TagType.GPA_MODEL, gpaModel.id);
            }
        }
    }

}
