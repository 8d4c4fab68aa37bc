/*
 * Records links between third-party resources and directories through the MyBatis
 * ThirdPartyDirectoryResource statements. Before inserting, it checks the shape of the entity:
 * each of two key groups must be complete or entirely empty, and at least one group must be
 * complete. The delete methods and the directory lookup return false on null or empty input before
 * any query runs.
 */
package com.torrerio.iportal.web.dao.impl;

import com.torrerio.iportal.web.commontypes.ResourceEntity;
import com.torrerio.iportal.web.commontypes.ThirdPartyDirectoryResourceEntity;
import com.torrerio.iportal.web.dao.ThirdPartyDirectoryResourceDao;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.ibatis.session.SqlSession;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

@Repository("thirdPartyDirectoryResourceDao")
public class ThirdPartyDirectoryResourceDaoImpl implements ThirdPartyDirectoryResourceDao {

    @Autowired
    public SqlSession session;

    @Override
    public boolean insertThirdPartyDirectoryResource(ThirdPartyDirectoryResourceEntity resource) {
        if (resource == null) {
            return false;
        }

        // Counts how many of the three resource keys are present. Only 0 or 3 passes: a type and
        // id with a blank third-party id gives 2 and is rejected.
        int resourceKeyCount = (resource.resourceType != null ? 1 : 0)
                + (resource.resourceId != null ? 1 : 0)
                + (StringUtils.isNotBlank(resource.thirdPartyResourceId) ? 1 : 0);
        if (resourceKeyCount == 1 || resourceKeyCount == 2) {
            return false;
        }

        // dirId and isThirdPartyDir must be set together or both be null.
        int dirKeyCount = (resource.dirId != null ? 1 : 0) + (resource.isThirdPartyDir != null ? 1 : 0);
        if (dirKeyCount == 1) {
            return false;
        }

        // Rejects an entity with neither group, so the accepted shapes are resource keys only,
        // directory keys only, or both.
        if (resourceKeyCount == 0 && dirKeyCount == 0) {
            return false;
        }

        int row = session.insert("ThirdPartyDirectoryResource.insertThirdPartyDirectoryResource", resource);
        return row == 1;
    }

    @Override
    public boolean deleteByThirdPartyResourceIds(ResourceEntity.ResourceType resourceType, List<String> thirdPartyResourceIds) {
        if (resourceType == null || CollectionUtils.isEmpty(thirdPartyResourceIds)) {
            return false;
        }
        // Initial capacity 2 matches the two keys stored.
        Map<String, Object> param = new HashMap<>(2);
        param.put("resourceType", resourceType);
        param.put("thirdPartyResourceIds", thirdPartyResourceIds);
        int row = session.delete("ThirdPartyDirectoryResource.deleteByThirdPartyResourceIds", param);
        return row > 0;
    }

    @Override
    public boolean deleteByDirIds(List<Integer> dirIds) {
        if (CollectionUtils.isEmpty(dirIds)) {
            return false;
        }
        int count = session.delete("ThirdPartyDirectoryResource.deleteByDirIds", dirIds);
        return count > 0;
    }

    @Override
    public boolean isThirdPartyDir(Integer dirId) {
        if (dirId == null) {
            return false;
        }
        // The row count for this directory id is unboxed to int; any positive count means it is a
        // third-party directory.
        int count = session.selectOne("ThirdPartyDirectoryResource.selectCountByThirdPartyDirId", dirId);
        return count > 0;
    }
}
