/*
 * Records and queries users' recent operations on resources through statements in the
 * UserRecentResource namespace. Inserts are batched from a list; deletes target one record, all
 * records older than a cutoff, or a set of ids of one resource type. Each of these returns the
 * affected row count, or 0 when the input is rejected before any SQL runs. The paged search runs a
 * content query and a count query with the same parameter object and then fills in the page
 * totals.
 */
package com.torrerio.iportal.web.dao.impl;

import com.torrerio.iportal.web.commontypes.OperatedResourceItemBase;
import com.torrerio.iportal.web.commontypes.OperatedResourceItemSearchParameter;
import com.torrerio.iportal.web.commontypes.ResourceEntity;
import com.torrerio.iportal.web.dao.UserRecentResourceDao;
import com.torrerio.services.components.commontypes.Page;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.ibatis.session.SqlSession;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

@Repository("userRecentResourceDao")
public class UserRecentResourceDaoImpl implements UserRecentResourceDao {

    @Autowired
    public SqlSession session;

    @Override
    public int insertResourceOperationRecords(List<OperatedResourceItemBase> operatedResourceItems) {
        // An empty or null list returns 0 without querying; otherwise the count comes from the
        // batch insert statement.
        return CollectionUtils.isEmpty(operatedResourceItems) ? 0 : session.insert("UserRecentResource.insertResourceOperationRecords", operatedResourceItems);
    }

    @Override
    public int deleteResourceOperationRecord(OperatedResourceItemBase searchParam) {
        // Operator, resource type, resource id and operation type must all be non-null, or 0 is
        // returned without a delete.
        return searchParam != null && !ObjectUtils.anyNull(searchParam.operator, searchParam.resourceType, searchParam.resourceId, searchParam.operationType) ? session.delete("UserRecentResource.deleteResourceOperationRecord", searchParam) : 0;
    }

    @Override
    public int deleteResourceOperationRecordsBeforeTime(long milliseconds) {
        // A negative cutoff returns 0; any other value is passed unchanged as the statement's only
        // parameter.
        return milliseconds < 0 ? 0 : session.delete("UserRecentResource.deleteResourceOperationRecordsBeforeTime", milliseconds);
    }

    @Override
    public int deleteResourceOperationRecordsByResIds(ResourceEntity.ResourceType resourceType, List<Integer> resourceIds) {
        if (resourceType == null || CollectionUtils.isEmpty(resourceIds)) {
            return 0;
        }
        // The map keys are the parameter names the mapped statement reads, and a capacity of 2
        // fits the two entries.
        Map<String, Object> map = new HashMap<>(2);
        map.put("resourceType", resourceType);
        map.put("resourceIds", resourceIds);
        return session.delete("UserRecentResource.deleteResourceOperationRecordsByResIds", map);
    }

    @Override
    public Page<OperatedResourceItemBase> selectResourceOperationRecords(OperatedResourceItemSearchParameter searchParameter) {

        // A Page is always returned; it stays empty when operationType or operator is missing, and
        // the search parameter is attached either way.
        Page<OperatedResourceItemBase> result = new Page<>();
        if (searchParameter != null && ObjectUtils.allNotNull(searchParameter.operationType, searchParameter.operator)) {
            result.content = session.selectList("UserRecentResource.selectResourceOperationRecords", searchParameter);
            result.currentPage = searchParameter.currentPage;
            result.pageSize = searchParameter.pageSize;
            // The count query uses the same parameter as the content query, so the total matches
            // the same filter.
            result.total = session.selectOne("UserRecentResource.selectResourceOperationRecordsCount", searchParameter);
            result.calculateTotalPage();
            // The operator is cleared only after both queries have used it; clearing it earlier
            // would drop it from their filters. It also changes the caller's object, so the page
            // carries the parameter without it.
            searchParameter.operator = null;// 搜索参数中的operator不序列化
        }
        result.setSearchParameter(searchParameter);
        return result;
    }
}
