/*
 * Runs generic statements from the CommonDao namespace against a resource table, named either by
 * the caller or derived from a resource type by DaoTool.getTableNameByResourceType. Every
 * statement gets its values in a map whose keys must match the names the mapped statements read.
 * When inputs or the derived table name are missing or blank, the lookups return null or false
 * before any statement runs.
 */
package com.torrerio.iportal.web.dao.impl;

import com.torrerio.iportal.search.commontypes.ResourceItem;
import com.torrerio.iportal.web.commontypes.BasicDirInfo;
import com.torrerio.iportal.web.commontypes.DirAndResMappings;
import com.torrerio.iportal.web.commontypes.DirIdResIdMapping;
import com.torrerio.iportal.web.commontypes.ResourceEntity;
import com.torrerio.iportal.web.dao.CommonDao;
import com.torrerio.iportal.web.utils.DaoTool;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.ibatis.session.SqlSession;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

@Repository("commonDao")
public class CommonDaoImpl implements CommonDao {

    /**
     * Shared map keys for the table name and the resource id.
     */
    private static final String tableNameKey = "tableName";

    private static final String resourceIdKey = "resourceId";

    @Autowired
    public SqlSession session;

    @Override
    public boolean deleteAllRecords(String tableName) {
        // Always returns true, because the deleted row count is ignored.
        session.delete("CommonDao.deleteAllRecordsByTableName", tableName);
        return true;
    }

    @Override
    public List<Integer> selectResourceIds(String tableName, Integer start, Integer count) {
        Map<String, Object> param = new HashMap<>();
        param.put("tableName", tableName);
        param.put("start", start);
        param.put("count", count);

        // start and count pass through unchecked and select one slice of ids from the named table.
        return session.selectList("CommonDao.selectResourceIds", param);
    }

    @Override
    public boolean isResourceExist(String tableName, Integer resourceId) {
        if (StringUtils.isBlank(tableName) || resourceId == null) {
            return false;
        }
        Map<String, Object> param = new HashMap<>();
        param.put(tableNameKey, tableName);
        // The id key here is queryResourceId, not resourceId, because this statement reads a
        // different name.
        param.put("queryResourceId", resourceId);

        // Existence means selectOne found a row; with no row it returns null, so the result is
        // false.
        return session.selectOne("CommonDao.selectResourceId", param) != null;
    }

    @Override
    public String selectUserNameByResourceId(ResourceEntity.ResourceType resourceType, Integer resourceId) {
        if (resourceType == null || resourceId == null) {
            return null;
        }
        // A resource type with no table maps to a blank name, and the method then returns null
        // without querying.
        String tableName = DaoTool.getTableNameByResourceType(resourceType);
        if (StringUtils.isBlank(tableName)) {
            return null;
        }
        Map<String, Object> param = new HashMap<>();
        param.put(tableNameKey, tableName);
        param.put(resourceIdKey, resourceId);

        return session.selectOne("CommonDao.selectUserNameByResourceId", param);
    }

    /**
     * 通用的更新资源缩略图
     *
     * @param tableName    表名
     * @param resourceId   资源 ID
     * @param newThumbnail 新的缩略图
     * @return true 更新成功，false 更新失败
     */
    @Override
    public boolean updateResourceThumbnailById(String tableName, Integer resourceId, String newThumbnail) {
        if (StringUtils.isEmpty(tableName) || resourceId == null) {
            return false;
        }
        Map<String, Object> param = new HashMap<>();
        param.put(tableNameKey, tableName);
        param.put(resourceIdKey, resourceId);
        param.put("newThumbnail", newThumbnail);

        // Succeeds when any row is updated; newThumbnail may be null.
        return session.update("CommonDao.updateResourceThumbnailById", param) > 0;
    }

    @Override
    public List<DirIdResIdMapping> selectDirIdResIdMappings(BasicDirInfo.DirectoryResourceType dirResType, Integer resourceId) {
        // The map is sized for the two entries it holds.
        Map<String, Object> param = new HashMap<>(2);
        param.put("dirType", dirResType);
        param.put("resourceId", resourceId);
        return session.selectList("CommonDao.selectDirIdResIdMappings", param);
    }

    @Override
    public List<DirAndResMappings> batchSelectDirIdResIdMappings(BasicDirInfo.DirectoryResourceType dirResType, List<Integer> resourceIds) {
        Map<String, Object> param = new HashMap<>();
        param.put("dirType", dirResType);
        param.put("resourceIds", resourceIds);
        return session.selectList("CommonDao.batchSelectDirIdResIdMappings", param);
    }

    @Override
    public boolean areResourcesCreatedByThoseUsers(String tableName, List<Integer> resourceIds, List<String> userNames) {
        if (CollectionUtils.isEmpty(resourceIds) || CollectionUtils.isEmpty(userNames) || StringUtils.isBlank(tableName)) {
            return false;
        }
        Map<String, Object> param = new HashMap<>();
        param.put("ids", resourceIds);
        param.put("userNames", userNames);
        param.put("tableName", tableName);

        // True only when one row comes back per requested id; with ids [5,6] and only 5 owned by
        // the listed users, one row comes back and the result is false.
        return session.selectList("CommonDao.areResourcesCreatedByThoseUsers", param).size() == resourceIds.size();
    }

    @Override
    public boolean updateResourceVisitCount(ResourceEntity.ResourceType resourceType, Integer resourceId) {
        // A missing table name returns false; resourceId is passed as given.
        String tableName = DaoTool.getTableNameByResourceType(resourceType);
        if (StringUtils.isBlank(tableName)) {
            return false;
        }
        Map<String, Object> param = new HashMap<>();
        param.put(resourceIdKey, resourceId);
        param.put(tableNameKey, tableName);

        // Success means exactly one row had its visit count updated.
        return session.update("CommonDao.updateResourceVisitCount", param) == 1;
    }

    @Override
    public boolean updateUserNameByResourceId(String tableName, Integer resourceId, String userName) {
        Map<String, Object> param = new HashMap<>();
        param.put("userName", userName);
        param.put("tableName", tableName);
        param.put("resourceId", resourceId);
        // Nothing is checked here, and success means exactly one updated row.
        return session.update("CommonDao.updateUserNameByResourceId", param) == 1;
    }

    @Override
    public ResourceItem selectUserNameAndCheckStatus(ResourceEntity.ResourceType resourceType, Integer resourceId) {
        // Either argument being null returns null before the table name is derived.
        if (ObjectUtils.anyNull(resourceType, resourceId)) {
            return null;
        }
        String tableName = DaoTool.getTableNameByResourceType(resourceType);
        if (StringUtils.isBlank(tableName)) {
            return null;
        }
        Map<String, Object> param = new HashMap<>();
        param.put(tableNameKey, tableName);
        param.put(resourceIdKey, resourceId);
        return session.selectOne("CommonDao.selectUserNameAndCheckStatus", param);
    }
}
