/*
 * Reads and writes service groups and the links between groups and services through named MyBatis
 * statements in the ServiceGroup namespace, using one injected SqlSession. Each method runs a
 * single statement, except the relation update, which deletes the old links and then inserts the
 * new ones.
 */
package com.torrerio.iportal.web.dao.impl;

import com.torrerio.iportal.web.commontypes.ServiceGroup;
import com.torrerio.iportal.web.dao.ServiceGroupDao;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.ibatis.session.SqlSession;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository("serviceGroupDao")
public class ServiceGroupDaoImpl implements ServiceGroupDao {
    @Autowired
    public SqlSession session;

    @Override
    public int selectServiceGroupIdByServiceId(Integer serviceId) {
        Integer groupId = session.selectOne("ServiceGroup.selectServiceGroupIdByServiceId", serviceId);
        // When the service has no group row, this returns -1 rather than null, so callers test for
        // -1; for example, an unknown service id 42 returns -1.
        return groupId != null ? groupId : -1;
    }

    @Override
    public ServiceGroup selectServiceGroupById(Integer serviceGroupId) {
        return session.selectOne("ServiceGroup.selectServiceGroupById", serviceGroupId);
    }

    @Override
    public ServiceGroup selectServiceGroupByName(String name) {
        return session.selectOne("ServiceGroup.selectServiceGroupByName", name);
    }

    @Override
    public List<ServiceGroup> selectServiceGroups() {
        return session.selectList("ServiceGroup.selectServiceGroups");
    }

    @Override
    public boolean insertServiceGroup(ServiceGroup serviceGroup) {
        return session.insert("ServiceGroup.insertServiceGroup", serviceGroup) > 0;
    }

    @Override
    public boolean updateServiceGroup(ServiceGroup serviceGroup) {
        // True only when exactly one row changed; zero rows changed, as for a missing group, gives
        // false.
        return session.update("ServiceGroup.updateServiceGroup", serviceGroup) == 1;
    }

    @Override
    public boolean updateServiceAndServiceGroupRelation(List<Integer> serviceIds, Integer serviceGroupId) {
        // All existing links of the group are removed first, so the given list replaces them
        // rather than adding to them.
        session.delete("ServiceGroup.deleteServiceAndServiceGroupRelationByServiceGroupId", serviceGroupId);
        // An empty or null list leaves the group with no services and still reports success.
        if (CollectionUtils.isEmpty(serviceIds)) {
            return true;
        }
        // Both values go into one map under the names the insert statement reads.
        Map<String, Object> map = new HashMap<>();
        map.put("serviceIds", serviceIds);
        map.put("serviceGroupId", serviceGroupId);
        return session.insert("ServiceGroup.insertServiceAndServiceGroupRelations", map) > 0;
    }

    @Transactional
    @Override
    public boolean deleteServiceGroup(Integer serviceGroupId) {
        return session.delete("ServiceGroup.deleteServiceGroup", serviceGroupId) > 0;
    }

    @Override
    public List<Integer> selectServiceIdsByServiceGroupId(Integer groupId) {
        return session.selectList("ServiceGroup.selectServiceIdsByServiceGroupId", groupId);
    }
}
