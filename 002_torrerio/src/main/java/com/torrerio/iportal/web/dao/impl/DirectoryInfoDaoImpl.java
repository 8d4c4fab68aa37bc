/*
 * Implements the directory data-access contract on an injected MyBatis SqlSession, running
 * statements from the DirInfo namespace. Each method passes an object or list straight through or
 * packs its arguments into a HashMap under the shared key constants. Results are reshaped in Java:
 * row counts become booleans, result rows become maps, comma-separated id strings become lists,
 * and each paged lookup joins a list query and a count query into a Page. Several scoped queries
 * keep the creator only when isPersonal is true and pass null otherwise. Collecting a directory
 * with its descendants loads every directory sorted by level and filters it in memory.
 */
package com.torrerio.iportal.web.dao.impl;

import com.google.common.collect.Maps;
import com.torrerio.iportal.web.commontypes.BasicDirInfo;
import com.torrerio.iportal.web.commontypes.BasicDirInfo.DirectoryResourceType;
import com.torrerio.iportal.web.commontypes.DirResSearchParameter;
import com.torrerio.iportal.web.commontypes.DirWeightSetting;
import com.torrerio.iportal.web.commontypes.DirectoryResource;
import com.torrerio.iportal.web.commontypes.DirectorySearchParameter;
import com.torrerio.iportal.web.commontypes.MoveDirOrResSetting;
import com.torrerio.iportal.web.dao.DirectoryInfoDao;
import com.torrerio.iportal.web.utils.DaoTool;
import com.torrerio.services.components.commontypes.Page;
import com.torrerio.services.components.commontypes.SearchParameter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.ibatis.session.SqlSession;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

@Repository("directoryInfoDao")
public class DirectoryInfoDaoImpl implements DirectoryInfoDao {

    /**
     * Keys under which values go into the HashMap parameters below; MyBatis resolves a map
     * parameter's properties by key, so these strings must match the names the DirInfo statements
     * read.
     */
    private static final String parentDirIdKey = "parentDirId";
    private static final String dirTypeKey = "dirType";
    private static final String dirCreatorKey = "dirCreator";
    private static final String isPersonalKey = "isPersonal";
    private static final String resourceIdsKey = "resourceIds";
    private static final String dirLevelKey = "dirLevel";

    private static final String dirIdsKey = "dirIds";

    /**
     * The only state the DAO holds; every method issues its statements through this session.
     */
    @Autowired
    public SqlSession session;

    @Override
    public Map<Integer, Integer> selectDirResourceCount(List<Integer> dirIds) {
        // Each row is expected to carry dirId and dirCount; both are turned into text and parsed,
        // so numeric column types of any width convert the same way.
        List<Map<String, Object>> maps = this.session.selectList("DirInfo.selectDirResourceCount", dirIds);
        // Collectors.toMap throws IllegalStateException on a repeated key, so each row must have a
        // distinct dirId; directories with no row are simply absent from the map.
        return maps.stream().collect(Collectors.toMap(
                map -> Integer.valueOf(map.get("dirId") + ""),
                map -> Integer.valueOf(map.get("dirCount") + "")));
    }

    @Override
    public List<BasicDirInfo> getDirInfosByIds(List<Integer> dirIds) {
        return this.session.selectList("DirInfo.getDirInfosByIds", dirIds);
    }


    @Override
    public Integer insertDirectoryInfo(BasicDirInfo directoryInfo) {
        // The returned id is whatever the insert statement left in directoryInfo.id, so it is only
        // meaningful when the statement writes the generated key back into the object.
        this.session.insert("DirInfo.insertDirectoryInfo", directoryInfo);
        return directoryInfo.id;
    }


    /**
     * 验证在同一目录下资源目录是否重名
     * @param dirLevel 目录的层级
     * @param parentDirId 父目录Id
     * @param dirNames 目录名称
     * @param dirType 目录所属的资源类型
     * @param dirCreator 目录的创建者
     * @param isPersonal 目录时否属于个人
     * @return true if there is duplicate directory name
     */
    @Override
    public boolean verifyDirNameIsExist(Integer dirLevel, Integer parentDirId, List<String> dirNames,
                                        BasicDirInfo.DirectoryResourceType dirType, String dirCreator, boolean isPersonal) {
        // The creator only narrows the check for personal directories; for public ones it is
        // cleared to null before going into the parameter map.
        dirCreator = isPersonal? dirCreator: null;
        Map<String, Object> parameter = new HashMap<>();
        parameter.put(dirLevelKey, dirLevel);
        parameter.put(parentDirIdKey, parentDirId);
        parameter.put("dirNames", dirNames);
        parameter.put(dirTypeKey, dirType);
        parameter.put(dirCreatorKey, dirCreator);
        parameter.put(isPersonalKey, isPersonal);
        // The statement returns a count that is unboxed to int; any match among dirNames gives
        // true.
        int count = this.session.selectOne("DirInfo.verifyDirNameIsExist", parameter);
        return count > 0;
    }


    @Override
    public boolean deleteDirectories(List<Integer> deleteDirIds) {
        // A null or empty list returns false without running a delete.
        if(CollectionUtils.isEmpty(deleteDirIds)){
            return false;
        }
        // True when at least one row was deleted; zero matching rows also gives false.
        int result = this.session.delete("DirInfo.deleteDirectories", deleteDirIds);
        return result > 0;
    }


    /**
     * 只保留有效的第三方资源目录
     */
    @Override
    public boolean keepValidThirdPartyDirectories(List<Integer> validThirdPartyDirIds) {
        // An empty list returns false and deletes nothing, rather than being sent to the
        // statement.
        if(CollectionUtils.isEmpty(validThirdPartyDirIds)){
            return false;
        }
        int result = this.session.delete("DirInfo.keepValidThirdPartyDirectories", validThirdPartyDirIds);
        return result > 0;
    }

    @Override
    public boolean deleteDirResources(List<Integer> dirIds, List<Integer> resourceIds) {
        // Runs when either list has content, so one of the two may be null or empty in the map;
        // e.g. dirIds [4] with resourceIds null still reaches the delete.
        if (CollectionUtils.isEmpty(dirIds) && CollectionUtils.isEmpty(resourceIds)) {
            return false;
        }
        Map<String, Object> parameter = new HashMap<>();
        parameter.put(dirIdsKey, dirIds);
        parameter.put(resourceIdsKey, resourceIds);
        this.session.delete("DirInfo.deleteDirResources", parameter);
        // Returns true once the delete has run, whatever number of rows it removed.
        return true;
    }

    @Override
    public boolean deleteDirResources(BasicDirInfo.DirectoryResourceType dirType, boolean isPersonal, String dirCreator, List<Integer> resourceIds) {
        if(CollectionUtils.isEmpty(resourceIds)){
            return false;
        }
        // Same creator rule as the other scoped queries: kept for personal directories, null for
        // public ones.
        dirCreator = isPersonal ? dirCreator : null;
        Map<String, Object> parameter = new HashMap<>();
        parameter.put(dirTypeKey, dirType);
        parameter.put(isPersonalKey, isPersonal);
        parameter.put(dirCreatorKey, dirCreator);
        parameter.put(resourceIdsKey, resourceIds);
        this.session.delete("DirInfo.deleteDirResourcesNoDirIds", parameter);
        return true;
    }

    @Override
    public Integer getMaxLevel() {
        return session.selectOne("DirInfo.getMaxLevel");
    }

    @Override
    public BasicDirInfo getDirInfoById(Integer dirId) {
        // A null id returns null without querying.
        if (dirId != null) {
            return session.selectOne("DirInfo.getDirInfoById", (Object) dirId);
        }
        return null;
    }

    @Override
    public List<Integer> getDirAndSubDirIds(List<Integer> dirIds) {
        return this.getDirAndSubDirIds(dirIds, false);
    }

    /**
     * Relies on ascending DIRLEVEL order: a parent is always visited before its children, so one
     * pass is enough. Example: dirIds [5] with rows 5 (level 0), 8 (level 1, parent 5) and 9
     * (level 2, parent 8) gives [5, 8, 9], since 8 is added because 5 was already collected, then
     * 9 because 8 was.
     */
    public List<Integer> getDirAndSubDirIds(List<Integer> dirIds, boolean isPersonal) {

        final ArrayList<Integer> allDirIds = new ArrayList<>();

        Map<String, Object> parameter = new HashMap<>();
        parameter.put("orderBy", "DIRLEVEL");
        parameter.put("orderType", SearchParameter.OrderType.ASC);
        parameter.put(isPersonalKey, isPersonal);
        List<BasicDirInfo> allDirInfos = session.selectList("DirInfo.getAllDirByParam", parameter);
        allDirInfos.forEach(dir -> {
            // A directory is kept if it was asked for directly or its parent is already collected;
            // only directories in the scope chosen by isPersonal are considered.
            if (dirIds.contains(dir.id) || allDirIds.contains(dir.parentDirId)) {
                allDirIds.add(dir.id);
            }

        });
        return allDirIds;
    }

    /**
     * 根据父目录Id获取下一级子目录Id
     */
    @Override
    public List<Integer> getSubDirIdsByParentId(Integer parentDirId) {
        // A null parent id gives an immutable empty list without querying.
        if(null != parentDirId) return this.session.selectList("DirInfo.getSubDirIdsByParentId", parentDirId);
        return Collections.emptyList();
    }


    @Override
    public List<Integer> getResourceIdsByDirIds(List<Integer> dirIds, BasicDirInfo.DirectoryResourceType dirType) {
        // Defaults to public scope with no creator.
        return this.getResourceIdsByDirIds(dirIds, dirType, false, null);
    }

    @Override
    public List<Integer> getResourceIdsByDirIds(List<Integer> dirIds, BasicDirInfo.DirectoryResourceType dirType, boolean isPersonal, String dirCreator) {
        // Skips the query only when there are no dirIds and no type; either one alone is enough to
        // run it.
        if (CollectionUtils.isEmpty(dirIds) && dirType == null) {
            return Collections.emptyList();
        }
        // For public scope the creator is dropped, so the caller's value only matters when
        // isPersonal is true.
        dirCreator = isPersonal ? dirCreator : null;
        Map<String, Object> parameter = new HashMap<>();
        parameter.put(dirTypeKey, dirType);
        parameter.put(dirIdsKey, dirIds);
        parameter.put(isPersonalKey, isPersonal);
        parameter.put(dirCreatorKey, dirCreator);
        return session.selectList("DirInfo.getResourceIdsByDirIds", parameter);
    }

    @Override
    public boolean updateDirectory(BasicDirInfo directoryInfo) {
        // An update without a dirName is refused and returns false without touching the database.
        if (directoryInfo != null && directoryInfo.dirName != null) {
            int result = this.session.update("DirInfo.updateDirInfo", directoryInfo);
            return result > 0;
        }
        return false;
    }

    @Override
    public boolean insertResourceIdbyDirId(Integer dirId, Integer resourceId) {
        if (dirId != null && resourceId != null) {
            Map<String, Object> parament = new HashMap<String, Object>();
            parament.put("dirId", dirId);
            parament.put("resourceId", resourceId);
            // True only when exactly one row was inserted; a null dirId or resourceId returns
            // false.
            return this.session.insert("DirInfo.insertResourcebyDirId", parament) == 1;
        }
        return false;
    }

    @SuppressWarnings("unchecked")
    @Override
    public Page<BasicDirInfo> getDirectories(DirectorySearchParameter parameter) {
        List<BasicDirInfo> list = this.session.selectList("DirInfo.getDirecties", parameter);
        Page<BasicDirInfo> pageResult = new Page<>();
        pageResult.content = list;
        // The count uses the same parameter as the list query, and calculateTotalPage derives the
        // page count from total together with the page fields.
        pageResult.total = session.selectOne("DirInfo.getDirectiesCount", parameter);
        pageResult.calculateTotalPage();
        return pageResult;
    }

    @SuppressWarnings("unchecked")
    @Override
    public List<DirectoryResource> getMapsOfDirId(Map<String, Object> param) {
        return this.session.selectList("DirInfo.getMapsOfDir", param);
    }

    @Override
    public List<Integer> getGroupIdsByCurrentUser(String userName) {
        return this.session.selectList("DirInfo.getGroupIdsByCurrentUser", userName);
    }

    @SuppressWarnings("unchecked")
    @Override
    public List<DirectoryResource> getServicesOfDirId(Map<String, Object> param) {
        return this.session.selectList("DirInfo.getServicesOfDir", param);
    }

    @SuppressWarnings("unchecked")
    @Override
    public List<DirectoryResource> getScenesOfDirId(Map<String, Object> param) {
        return this.session.selectList("DirInfo.getScenesOfDir", param);
    }

    @SuppressWarnings("unchecked")
    @Override
    public List<DirectoryResource> getDatasOfDirId(Map<String, Object> param) {
        return this.session.selectList("DirInfo.getDatasOfDir", param);
    }

    @Override
    public boolean moveDirectory(MoveDirOrResSetting moveDirectorySetting) {
        // Succeeds only when the number of updated rows equals the number of subDirIds, e.g. three
        // ids but two rows updated gives false.
        return this.session.update("DirInfo.moveDirectory", moveDirectorySetting) == moveDirectorySetting.subDirIds.size();
    }

    @Override
    public boolean updateDirResources(MoveDirOrResSetting moveDirectorySetting) {
        // Same rule as moveDirectory, measured against resourceIds: every listed resource must
        // produce one updated row.
        return this.session.update("DirInfo.updateDirResources", moveDirectorySetting) == moveDirectorySetting.resourceIds.size();
    }

    @Override
    public boolean checkDirType(MoveDirOrResSetting moveDirectorySetting) {
        // The count is cast to Integer and unboxed, so any positive count gives true.
        return ((Integer) this.session.selectOne("DirInfo.checkDirType", moveDirectorySetting)) > 0;
    }


    @Override
    public boolean checkResourceInDir(List<Integer> resourceIds,
                                      DirectoryResourceType directoryResourceType, Boolean isPersonalDir) {
        Map<String, Object> parameter = new HashMap<String, Object>();
        parameter.put(dirTypeKey, directoryResourceType);
        parameter.put(resourceIdsKey, resourceIds);
        parameter.put(isPersonalKey, isPersonalDir);
        // Needs the count to reach the number of ids given, e.g. 3 ids need a count of at least 3;
        // an empty list gives true for any non-negative count.
        return ((Integer) this.session.selectOne("DirInfo.checkResourcesIsExistinDir", parameter)) >= resourceIds.size();
    }

    @Override
    public boolean checkResourceIsExist(List<Integer> resourceIds, Integer dirId) {
        Map<String, Object> parameter = new HashMap<String, Object>();
        parameter.put("dirId", dirId);
        parameter.put(resourceIdsKey, resourceIds);
        // True if at least one of the given resources is found for this dirId.
        return ((Integer) this.session.selectOne("DirInfo.checkResourceInDir", parameter)) > 0;
    }

    @Override
    public List<String> selectDirNames(List<Integer> dirIds) {
        // Only a null list short-circuits to an empty result; an empty list still goes to the
        // statement.
        if(dirIds != null){
            return session.selectList("DirInfo.selectDirNamesByDirIds", dirIds);
        }else{
            return Collections.emptyList();
        }
    }

    @Override
    public Page<DirectoryResource> getAvailableMapsbyDirId(DirResSearchParameter parameter) {
        @SuppressWarnings("unchecked")
        Page<DirectoryResource> resource = new Page<DirectoryResource>();
        // resourceName is escaped on the shared parameter so the list query and the count query
        // both see the escaped value.
        parameter.resourceName = DaoTool.escapeSpecialChar(parameter.resourceName);
        resource.content = this.session.selectList("DirInfo.getAvailableMapsbyDirId", parameter);
        resource.currentPage = parameter.currentPage;
        resource.pageSize = parameter.pageSize;
        resource.total = session.selectOne("DirInfo.getAvailableMapsCountbyDirId", parameter);
        resource.calculateTotalPage();
        // The escaped name is put back afterwards, leaving the caller's parameter object with its
        // original text.
        parameter.resourceName = DaoTool.unEscapeSpecialChar(parameter.resourceName);
        return resource;
    }

    @Override
    public Page<DirectoryResource> getAvailableServicesbyDirId(DirResSearchParameter parameter) {
        @SuppressWarnings("unchecked")
        Page<DirectoryResource> resource = new Page<DirectoryResource>();
        // Same escape, list, count and restore sequence as the map lookup, run against the service
        // statements.
        parameter.resourceName = DaoTool.escapeSpecialChar(parameter.resourceName);
        resource.content = this.session.selectList("DirInfo.getAvailableServicesbyDirId", parameter);
        resource.currentPage = parameter.currentPage;
        resource.pageSize = parameter.pageSize;
        resource.total = session.selectOne("DirInfo.getAvailableServicesCountbyDirId", parameter);
        resource.calculateTotalPage();
        parameter.resourceName = DaoTool.unEscapeSpecialChar(parameter.resourceName);
        return resource;
    }

    @Override
    public Page<DirectoryResource> getAvailableScenesbyDirId(DirResSearchParameter parameter) {
        @SuppressWarnings("unchecked")
        Page<DirectoryResource> resource = new Page<DirectoryResource>();
        // Same pattern for scenes; currentPage and pageSize are copied from the parameter before
        // calculateTotalPage uses them.
        parameter.resourceName = DaoTool.escapeSpecialChar(parameter.resourceName);
        resource.content = this.session.selectList("DirInfo.getAvailableScenesbyDirId", parameter);
        resource.currentPage = parameter.currentPage;
        resource.pageSize = parameter.pageSize;
        resource.total = session.selectOne("DirInfo.getAvailableScenesCountbyDirId", parameter);
        resource.calculateTotalPage();
        parameter.resourceName = DaoTool.unEscapeSpecialChar(parameter.resourceName);
        return resource;
    }
    @SuppressWarnings("unchecked")
    @Override
    public Page<DirectoryResource> getAvailableDatasbyDirId(DirResSearchParameter parameter) {
        Page<DirectoryResource> resource = new Page<DirectoryResource>();
        // Same pattern for data resources; the name must be restored after both queries, not
        // between them.
        parameter.resourceName = DaoTool.escapeSpecialChar(parameter.resourceName);
        resource.content = this.session.selectList("DirInfo.getAvailableDatasbyDirId", parameter);
        resource.currentPage = parameter.currentPage;
        resource.pageSize = parameter.pageSize;
        resource.total = session.selectOne("DirInfo.getAvailableDatasCountbyDirId", parameter);
        resource.calculateTotalPage();
        parameter.resourceName = DaoTool.unEscapeSpecialChar(parameter.resourceName);
        return resource;
    }

    @Override
    public boolean checkResourcesIsExistinDir(List<Integer> resourceIds,
                                              DirectoryResourceType directoryResourceType) {
        Map<String, Object> parameter = new HashMap<String, Object>();
        parameter.put(dirTypeKey, directoryResourceType);
        parameter.put(resourceIdsKey, resourceIds);
        // Shares its statement with checkResourceInDir but only needs a positive count, so one
        // matching resource is enough.
        return ((Integer) this.session.selectOne("DirInfo.checkResourcesIsExistinDir", parameter)) > 0;
    }

    @Override
    public Integer getMaxWeight(Integer parentDirId, DirectoryResourceType dirType, Integer dirLevel, boolean isPersonal, String dirCreator) {
        // Uses the same creator rule as the other scoped queries; the weight query is keyed by
        // parent, type, level and scope.
        dirCreator = isPersonal ? dirCreator : null;
        Map<String, Object> parameter = new HashMap<>();
        parameter.put(parentDirIdKey, parentDirId);
        parameter.put(dirTypeKey, dirType);
        parameter.put(dirLevelKey, dirLevel);
        parameter.put(isPersonalKey, isPersonal);
        parameter.put(dirCreatorKey, dirCreator);
        return this.session.selectOne("DirInfo.getMaxWeight", parameter);
    }

    @Override
    public boolean updateDirWeight(DirWeightSetting dirWeightSetting) {
        // True when at least one row's weight was changed.
        return this.session.update("DirInfo.updateDirWeight", dirWeightSetting) > 0;
    }

    @Override
    public Integer getDirId(BasicDirInfo basicInfo) {
        return this.session.selectOne("DirInfo.getDirId", basicInfo);
    }

    @Override
    public void upgradePublicDirectory() {
        this.session.update("DirInfo.upgradePublicDirectory");
    }

    @Override
    public List<String> selectDirNames(Integer parentDirId, DirectoryResourceType dirType, boolean isPersonal,
                                       String dirCreator) {
        // The creator narrows the name list only for personal directories.
        dirCreator = isPersonal ? dirCreator : null;
        Map<String, Object> param = new HashMap<>();
        param.put(parentDirIdKey, parentDirId);
        param.put(dirTypeKey, dirType);
        param.put(isPersonalKey, isPersonal);
        param.put(dirCreatorKey, dirCreator);
        return this.session.selectList("DirInfo.selectDirNames", param);
    }

    @Override
    public List<Integer> getDirId(Integer dirLevel, Integer parentDirId, String dirName, DirectoryResourceType dirType,
                                  String dirCreator, boolean isPersonal) {
        // Any missing level, name, type or creator returns a new empty list; parentDirId alone may
        // be null. Unlike the scoped queries above, the creator is passed unchanged whether or not
        // isPersonal is set.
        if (dirLevel == null || dirName == null || dirType == null || dirCreator == null) {
            return new ArrayList<>();
        }
        Map<String, Object> param = new HashMap<>();
        param.put(dirLevelKey, dirLevel);
        param.put(parentDirIdKey, parentDirId);
        param.put("dirName", dirName);
        param.put(dirTypeKey, dirType);
        param.put(dirCreatorKey, dirCreator);
        param.put(isPersonalKey, isPersonal);
        return this.session.selectList("DirInfo.getDirIdBySpecificParameter", param);
    }

    @SuppressWarnings("unchecked")
    @Override
    public List<DirectoryResource> getInsightsOfDirId(Map<String, Object> param) {
        return this.session.selectList("DirInfo.getInsightsOfDir", param);
    }

    @SuppressWarnings("unchecked")
    @Override
    public List<DirectoryResource> getAppsOfDirId(Map<String, Object> param) {
        return this.session.selectList("DirInfo.getAppsOfDir", param);
    }

    @Override
    public Page<DirectoryResource> getAvailableInsightsbyDirId(DirResSearchParameter parameter) {
        @SuppressWarnings("unchecked")
        Page<DirectoryResource> resource = new Page<DirectoryResource>();
        // Same escape and restore around the insight list and count queries.
        parameter.resourceName = DaoTool.escapeSpecialChar(parameter.resourceName);
        resource.content = this.session.selectList("DirInfo.getAvailableInsightsbyDirId", parameter);
        resource.currentPage = parameter.currentPage;
        resource.pageSize = parameter.pageSize;
        resource.total = session.selectOne("DirInfo.getAvailableInsightsCountbyDirId", parameter);
        resource.calculateTotalPage();
        parameter.resourceName = DaoTool.unEscapeSpecialChar(parameter.resourceName);
        return resource;
    }

    @Override
    public Page<DirectoryResource> getAvailableAppsByDirId(DirResSearchParameter parameter) {
        @SuppressWarnings("unchecked")
        Page<DirectoryResource> resource = new Page<DirectoryResource>();
        // Same escape and restore around the app list and count queries.
        parameter.resourceName = DaoTool.escapeSpecialChar(parameter.resourceName);
        resource.content = this.session.selectList("DirInfo.getAvailableAppsByDirId", parameter);
        resource.currentPage = parameter.currentPage;
        resource.pageSize = parameter.pageSize;
        resource.total = session.selectOne("DirInfo.getAvailableAppsCountByDirId", parameter);
        resource.calculateTotalPage();
        parameter.resourceName = DaoTool.unEscapeSpecialChar(parameter.resourceName);
        return resource;
    }

    @Override
    public List<BasicDirInfo> selectSiteLevelDirsByResType(DirectoryResourceType resourceType) {
        // A null type gives an empty list; otherwise the enum's name string, not the enum itself,
        // is the statement parameter.
        if (resourceType == null) {
            return Collections.emptyList();
        }
        return session.selectList("DirInfo.selectSiteLevelDirsByResType", resourceType.name());
    }

    @Override
    public Map<DirectoryResourceType, Integer> insertResourceSiteLevelDefaultDirectory(Set<DirectoryResourceType> resources, String dirCreator) {
        Map<DirectoryResourceType, Integer> result = new HashMap<>();
        // A null or empty set yields an empty map and inserts nothing; otherwise one directory is
        // inserted for each type in the set.
        if (CollectionUtils.isNotEmpty(resources)) {
            resources.forEach(resourceType -> {
                BasicDirInfo dirInfo = new BasicDirInfo();
                // The name is a JSON object keyed by locale, holding a zh-CN and an en-US entry.
                dirInfo.dirName = "{\"zh-CN\":\"\u9ed8\u8ba4\u76ee\u5f55\",\"en-US\":\"Default Directory\"}";
                dirInfo.dirType = resourceType;
                dirInfo.dirCreator = dirCreator;
                dirInfo.dirLevel = 0;
                // Creation and update time share one millisecond reading, so a fresh default
                // directory has equal timestamps.
                dirInfo.createTime = System.currentTimeMillis();
                dirInfo.updateTime = dirInfo.createTime;
                dirInfo.weight = 1;
                dirInfo.isPersonal = false;
                // Each entry maps the resource type to the id returned by insertDirectoryInfo for
                // that type's new level-0 public directory.
                result.put(resourceType, insertDirectoryInfo(dirInfo));
            });
        }
        return result;
    }

    @Override
    public Map<Integer, List<Integer>> selectResourceIdInDirIds(List<Integer> resourceIds) {
        // A null or empty list returns a new mutable empty map without querying.
        if (CollectionUtils.isEmpty(resourceIds)) {
            return Maps.newHashMap();
        }
        List<Map<String, Object>> res = session.selectList("DirInfo.selectResourceIdInDirIds", resourceIds);
        Map<Integer, List<Integer>> toReturn = new HashMap<>();
        for (Map<String, Object> map : res) {
            // Each row carries the directory ids of one resource as a comma-separated string, e.g.
            // "3,7" becomes [3, 7]; rows with a blank string are left out of the result.
            String dirIdsStr = (String) map.get("dirIds");
            if (StringUtils.isNotBlank(dirIdsStr)) {
                // Integer.valueOf throws NumberFormatException on any piece that is not a plain
                // integer, including pieces with spaces.
                List<Integer> dirIds = Arrays.stream(dirIdsStr.split(",")).map(Integer::valueOf).collect(Collectors.toList());
                // A later row with the same resourceId replaces the earlier list.
                toReturn.put((Integer) map.get("resourceId"), dirIds);
            }
        }
        return toReturn;
    }

    @Override
    public Page<DirectoryResource> getAvailableGPAModelsByDirId(DirResSearchParameter parameter) {
        @SuppressWarnings("unchecked")
        Page<DirectoryResource> resource = new Page<DirectoryResource>();
        // Same escape and restore around the model list and count queries.
        parameter.resourceName = DaoTool.escapeSpecialChar(parameter.resourceName);
        resource.content = this.session.selectList("DirInfo.getAvailableGPAModelsByDirId", parameter);
        resource.currentPage = parameter.currentPage;
        resource.pageSize = parameter.pageSize;
        resource.total = session.selectOne("DirInfo.getAvailableGPAModelsCountByDirId", parameter);
        resource.calculateTotalPage();
        parameter.resourceName = DaoTool.unEscapeSpecialChar(parameter.resourceName);
        return resource;
    }

    @SuppressWarnings("unchecked")
    @Override
    public List<DirectoryResource> getGPAModelsOfDirId(Map<String, Object> param) {
        return this.session.selectList("DirInfo.getGPAModelsOfDir", param);
    }

    @Override
    public Page<DirectoryResource> getAvailableDesign3DsByDirId(DirResSearchParameter parameter) {
        @SuppressWarnings("unchecked")
        Page<DirectoryResource> resource = new Page<DirectoryResource>();
        // Same escape and restore around the 3D design list and count queries.
        parameter.resourceName = DaoTool.escapeSpecialChar(parameter.resourceName);
        resource.content = this.session.selectList("DirInfo.getAvailableDesign3DsByDirId", parameter);
        resource.currentPage = parameter.currentPage;
        resource.pageSize = parameter.pageSize;
        resource.total = session.selectOne("DirInfo.getAvailableDesign3DsCountByDirId", parameter);
        resource.calculateTotalPage();
        parameter.resourceName = DaoTool.unEscapeSpecialChar(parameter.resourceName);
        return resource;
    }

    @SuppressWarnings("unchecked")
    @Override
    public List<DirectoryResource> getDesign3DsOfDirId(Map<String, Object> param) {
        return this.session.selectList("DirInfo.getDesign3DsOfDir", param);
    }
}
