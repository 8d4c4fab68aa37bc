/*
 * Reads and writes per-key resource quota rows in the "KeycodeResource" namespace through an
 * injected MyBatis SqlSession, and also inserts data access records. Calls with several arguments
 * are packed into HashMaps whose keys are the parameter names the mapped statements read. Methods
 * returning boolean report whether rows were affected, while the void methods discard the count.
 * Only the batch insert is marked @Transactional.
 */
package com.torrerio.iportal.web.dao.impl;

import com.google.common.collect.Maps;
import com.torrerio.iportal.web.commontypes.DataAccessRecord;
import com.torrerio.iportal.web.commontypes.KeyInfo;
import com.torrerio.iportal.web.commontypes.KeyResourceQuotaInfo;
import com.torrerio.iportal.web.commontypes.KeyResourceSearchParameter;
import com.torrerio.iportal.web.commontypes.KeyResourceTypeEnum;
import com.torrerio.iportal.web.dao.KeycodeResourceDao;

import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.ibatis.session.SqlSession;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository("keycodeResourceDao")
public class KeycodeResourceDaoImpl implements KeycodeResourceDao {
    /**
     * Injected by Spring and shared by every statement in this DAO.
     */
    @Autowired
    public SqlSession session;

    @Override
    @Transactional
    public boolean insertKeycodeResourceInfos(List<KeyResourceQuotaInfo> keycodeResourceInfos) {
        // A null or empty list returns false without running a statement, since there is nothing
        // to insert.
        if (CollectionUtils.isEmpty(keycodeResourceInfos)) {
            return false;
        }
        int executeNum = session.insert("KeycodeResource.insertKeycodeResourceInfos", keycodeResourceInfos);
        // True only when every item produced a row. For example, three quota infos need an insert
        // count of three, and two gives false.
        return executeNum == keycodeResourceInfos.size();
    }

    @Override
    public List<KeyResourceQuotaInfo> selectKeyResourceQuotas(KeyResourceSearchParameter parameter) {
        return session.selectList("KeycodeResource.selectKeyResourceQuotas",
                parameter);

    }

    @Override
    public Integer selectKeyResourceQuotasCount(KeyResourceSearchParameter parameter) {
        return session.selectOne("KeycodeResource.selectKeyResourceQuotasCount", parameter);
    }

    @Override
    public boolean increaseUsedCount(int resourceId, int usedCount) {
        // The keys "id" and "count" must match the names used by the mapped increaseUsedCount
        // statement.
        Map<String, Object> hashMap = Maps.newHashMap();
        hashMap.put("id", resourceId);
        hashMap.put("count", usedCount);
        int updateNum = session.update("KeycodeResource.increaseUsedCount", hashMap);
        return updateNum > 0;
    }

    @Override
    public boolean resetUsedCountByMaxCountType(KeyInfo.MaxCountType maxCountType) {
        // Passes the enum's name() string, whereas updateQuotasByKeycodeId puts the enum object
        // itself into its map.
        int updateCount = session.update("KeycodeResource.resetUsedCountByMaxCountType", maxCountType.name());
        // True if any quota row was reset.
        return updateCount > 0;
    }

    @Override
    public void deleteByKeycodeIdAndReaminIds(int keycodeId, List<Integer> resourceIds) {
        Map<String, Object> hashMap = Maps.newHashMap();
        hashMap.put("keycodeId", keycodeId);
        // The resource id list goes in under the key "remainIds", the name the mapped statement
        // reads.
        hashMap.put("remainIds", resourceIds);
        session.delete("KeycodeResource.deleteByKeycodeIdAndReaminIds", hashMap);
    }

    @Override
    public boolean updateQuotasByKeycodeId(int keyId, Integer max, KeyInfo.MaxCountType maxCountType) {
        Map<String, Object> hashMap = Maps.newHashMap();
        hashMap.put("keycodeId", keyId);
        // max is an Integer and goes into the map as given, null included.
        hashMap.put("maxCount", max);
        hashMap.put("maxCountType", maxCountType);
        int updateCount = session.update("KeycodeResource.updateQuotasByKeycodeId", hashMap);
        return updateCount > 0;
    }

    @Override
    public boolean updateQuota(KeyResourceQuotaInfo keycodeResourceInfo) {
        int updateCount = session.update("KeycodeResource.updateQuotaById", keycodeResourceInfo);
        return updateCount > 0;
    }

    @Override
    public void resetUsedCountByKeycodeId(int keycodeId) {
        // The affected-row count is ignored, so the caller gets no sign of whether any row
        // changed.
        session.update("KeycodeResource.resetUsedCountByKeycodeId", keycodeId);
    }

    @Override
    public void updateMaxCountByKeycodeId(int keycodeId, int maxCount) {
        Map<String, Object> param = Maps.newHashMap();
        param.put("keycodeId", keycodeId);
        param.put("maxCount", maxCount);
        session.update("KeycodeResource.updateMaxCountByKeycodeId", param);
    }

    @Override
    public void deleteByResources(List<Integer> resourceIds, KeyResourceTypeEnum resourceType) {
        // A null or empty id list, or a null resource type, makes this a no-op.
        if (CollectionUtils.isEmpty(resourceIds) || resourceType == null) {
            return;
        }
        Map<String, Object> param = Maps.newHashMap();
        param.put("resourceIds", resourceIds);
        param.put("resourceType", resourceType);
        session.delete("KeycodeResource.deleteByResources", param);
    }

    @Override
    public boolean insertDataAccessRecord(DataAccessRecord dataAccessRecord) {
        // True when at least one access record row was inserted.
        int effectedRowNum = session.insert("KeycodeResource.insertDataAccessRecord", dataAccessRecord);
        return effectedRowNum > 0;
    }

}
