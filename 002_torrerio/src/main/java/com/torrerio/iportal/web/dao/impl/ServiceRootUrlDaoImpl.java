/*
 * Stores and queries service root URL records through a Spring-injected MyBatis SqlSession,
 * forwarding each call to a statement in the ServiceRootUrl namespace. Calls with more than one
 * argument wrap them in a HashMap whose keys must match the names the mapped statements read.
 * Affected-row counts become booleans under different rules: exactly one row for single-record
 * updates, one row per id for deletes, and any row at all for status changes. Insert is the only
 * method that throws on a bad count instead of returning a flag.
 */
package com.torrerio.iportal.web.dao.impl;

import com.torrerio.iportal.web.commontypes.RootUrlSearchParameter;
import com.torrerio.iportal.web.commontypes.ServiceRootUrl;
import com.torrerio.iportal.web.commontypes.ServiceRootUrlStatus;
import com.torrerio.iportal.web.dao.ServiceRootUrlDao;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.ibatis.jdbc.RuntimeSqlException;
import org.apache.ibatis.session.SqlSession;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

@Repository("serviceRootUrlDao")
public class ServiceRootUrlDaoImpl implements ServiceRootUrlDao {

    @Autowired
    public SqlSession session;

    @Override
    public Integer insertServiceRootUrl(ServiceRootUrl serviceRootUrl) {
        // The id returned below is read from the argument after the insert, so it is whatever
        // getId() holds once the mapped statement has run.
        int count = session.insert("ServiceRootUrl.insertServiceRootUrl", serviceRootUrl);
        if (count == 1) {
            return serviceRootUrl.getId();
        }
        // Any count other than exactly one, including zero, raises RuntimeSqlException, so callers
        // never receive an id for a failed insert.
        throw new RuntimeSqlException("insert serviceRootUrl error");
    }

    @Override
    public ServiceRootUrl selectServiceRootUrlById(Integer serviceRootUrlId) {
        // MyBatis selectOne returns null when no row matches and throws when more than one row
        // comes back; the two lookups below behave the same way.
        return session.selectOne("ServiceRootUrl.selectServiceRootUrlById", serviceRootUrlId);
    }

    @Override
    public ServiceRootUrl selectServiceRootUrlByUrl(String serviceRootUrl) {
        return session.selectOne("ServiceRootUrl.selectServiceRootUrlByUrl", serviceRootUrl);
    }

    @Override
    public ServiceRootUrl selectServiceRootUrlByServiceId(Integer serviceId) {
        return session.selectOne("ServiceRootUrl.selectServiceRootUrlByServiceId", serviceId);
    }

    @Override
    public List<ServiceRootUrl> selectServiceRootUrlByStatus(ServiceRootUrlStatus serviceRootUrlStatus) {
        // The status is wrapped under the key "status" so the mapped statement can refer to it by
        // name.
        Map<String, ServiceRootUrlStatus> pars = new HashMap<>();
        pars.put("status", serviceRootUrlStatus);
        return session.selectList("ServiceRootUrl.selectServiceRootUrlByStatus", pars);
    }

    @Override
    public List<ServiceRootUrl> selectServiceRootUrls(RootUrlSearchParameter extractingParameter) {
        return session.selectList("ServiceRootUrl.selectServiceRootUrls", extractingParameter);
    }

    @Override
    public boolean deleteServiceRootUrl(List<Integer> serviceRootUrlIds) {
        // A null or empty list returns false without running a delete.
        if(CollectionUtils.isEmpty(serviceRootUrlIds)){
            return false;
        }
        int count = session.delete("ServiceRootUrl.deleteServiceRootUrl", serviceRootUrlIds);
        // Success means one deleted row per list entry: ids [4, 7, 9] with only two rows removed
        // give false. Duplicate ids still count toward size().
        return count == serviceRootUrlIds.size();
    }

    @Override
    public boolean updateServiceRootUrlStatus(List<Integer> serviceRootUrlIds, ServiceRootUrlStatus status) {
        // Unlike the delete, there is no empty-list check here; the id list and status go in under
        // "ids" and "status".
        Map<String, Object> pars = new HashMap<>();
        pars.put("ids", serviceRootUrlIds);
        pars.put("status", status);
        int count = session.update("ServiceRootUrl.updateServiceRootUrlStatus", pars);
        // Any positive count is success, so updating 2 of 5 ids still returns true.
        return count > 0;
    }

    @Override
    public boolean updateRootUrlById(Integer serviceRootUrlId, String serviceRootUrl) {
        Map<String, Object> pars = new HashMap<>();
        pars.put("id", serviceRootUrlId);
        pars.put("newRootUrl", serviceRootUrl);
        int count = session.update("ServiceRootUrl.updateRootUrlById", pars);
        // True only when exactly one row was changed.
        return count == 1;
    }

    @Override
    public Integer selectServiceRootUrlCount() {
        return session.selectOne("ServiceRootUrl.selectServiceRootUrlCount");
    }

    @Override
    public boolean updateServiceRootUrlOffline(Integer serviceRootId, boolean isOffline) {
        Map<String, Object> pars = new HashMap<>();
        // The flag and the id go in under "offline" and "serviceRootId", the names the mapped
        // statement expects.
        pars.put("offline", isOffline);
        pars.put("serviceRootId", serviceRootId);
        int count = session.update("ServiceRootUrl.updateServiceRootUrlOffline", pars);
        return count == 1;
    }

    @Override
    public boolean updateCredentialById(Integer rootUrlId, Integer dataBaseId) {
        Map<String, Object> pars = new HashMap<>();
        // dataBaseId is stored under "credentialId" and rootUrlId under "serviceRootId"; the map
        // keys, not the parameter names, are what the statement sees.
        pars.put("credentialId", dataBaseId);
        pars.put("serviceRootId", rootUrlId);
        int count = session.update("ServiceRootUrl.updateServiceRootUrlCredentialId", pars);
        return count == 1;
    }

    @Override
    public boolean areRootUrlsRegisteredByThoseUsers(List<Integer> ids, List<String> userNames) {
        // Both lists must be non-empty; otherwise the method returns false without querying.
        if (!CollectionUtils.isEmpty(ids) && !CollectionUtils.isEmpty(userNames)) {
            Map<String, Object> pars = new HashMap<>();
            pars.put("ids", ids);
            pars.put("userNames", userNames);
            List<Integer> selectedRootUrIds = session.selectList("ServiceRootUrl.areRootUrlsRegisteredByThoseUsers", pars);
            // The query returns the matching ids, and all of them must come back: ids [1, 2, 3]
            // with only [1, 3] returned gives false. Duplicate input ids also make the sizes
            // differ.
            return selectedRootUrIds.size() == ids.size();
        }
        return false;
    }
}
