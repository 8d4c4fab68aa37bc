/*
 * Reads and writes per-user resource quotas through mapped statements in the ResourceQuota
 * namespace. The select methods take a list of user names and a quota type and return an empty
 * list without querying when either is missing. Writes take a QuotaSetting, which pairs an array
 * of user names with a list of ResourceQuota entries. insertOrUpdateResourceQuotas calls
 * upsertQuota once per entry, and upsertQuota splits the users into those that already have a row
 * of that type, which go to updateResourceQuotas, and those that do not, which go to
 * insertResourceQuotas one user at a time.
 */
package com.torrerio.iportal.web.dao.impl;

import com.torrerio.iportal.web.commontypes.QuotaSetting;
import com.torrerio.iportal.web.commontypes.UserResourceQuota;
import com.torrerio.iportal.web.dao.ResourceQuotaDao;
import com.torrerio.server.commontypes.QuotaType;
import com.torrerio.server.commontypes.ResourceQuota;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.ibatis.session.SqlSession;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository("resourceQuotaDao")
public class ResourceQuotaDaoImpl implements ResourceQuotaDao {

    @Autowired
    private SqlSession session;
    /**
     * Parameter-map keys shared by several methods; they must match the property names the mapped
     * statements reference.
     */
    private static final String userNamesKey = "userNames";
    private static final String quotaTypeKey = "quotaType";
    private static final String resourceQuotaKey = "resourceQuota";

    @Override
    public List<UserResourceQuota> selectQuotasWithNoConfiguration(List<String> userNames, QuotaType quotaType) {
        if (CollectionUtils.isEmpty(userNames) || quotaType == null) {
            return Collections.emptyList();
        }
        Map<Object, Object> params = new HashMap<>();
        params.put(userNamesKey, userNames);
        params.put(quotaTypeKey, quotaType);
        return session.selectList("ResourceQuota.selectQuotasWithNoConfiguration", params);
    }

    @Override
    public List<UserResourceQuota> selectResourceQuotas(List<String> userNames, QuotaType quotaType) {
        if (CollectionUtils.isEmpty(userNames) || quotaType == null) {
            return Collections.emptyList();
        }
        Map<Object, Object> params = new HashMap<>();
        params.put(userNamesKey, userNames);
        params.put(quotaTypeKey, quotaType);
        return session.selectList("ResourceQuota.selectQuotas", params);
    }

    @Override
    public List<UserResourceQuota> selectResourceQuotasUsed(List<String> userNames, QuotaType quotaType) {
        if (CollectionUtils.isEmpty(userNames) || quotaType == null) {
            return Collections.emptyList();
        }
        // The two SFS file-size quota types return an empty usage list without querying.
        if (quotaType == QuotaType.WEB_SFS_DOWNLOAD_FILE_SIZE || quotaType == QuotaType.WEB_SFS_UPLOAD_FILE_SIZE) {
            return Collections.emptyList();
        }
        Map<Object, Object> params = new HashMap<>();
        params.put(userNamesKey, userNames);
        // This statement receives the quota type as its name string, while the other selects
        // receive the enum itself.
        params.put(quotaTypeKey, quotaType.name());
        return session.selectList("ResourceQuota.selectResourceQuotasUsed", params);
    }

    @Override
    public List<UserResourceQuota> selectaQuotasByQuotaType(List<String> userNames, QuotaType quotaType) {
        if (CollectionUtils.isEmpty(userNames) || quotaType == null) {
            return Collections.emptyList();
        }
        Map<Object, Object> params = new HashMap<>();
        params.put(userNamesKey, userNames);
        params.put(quotaTypeKey, quotaType);
        return session.selectList("ResourceQuota.selectaQuotasByQuotaType", params);
    }

    @Transactional
    @Override
    public boolean updateResourceQuotas(QuotaSetting quotaSetting) {
        // AtomicBoolean lets the lambda record a result. It ends holding only the last written
        // entry's outcome: for quotas [A updates 2 rows, B updates 0] it returns false. An empty
        // list, or one holding only DATA_CAPACITY entries, gives false.
        final AtomicBoolean updateResult = new AtomicBoolean(false);
        HashMap<Object, Object> params = new HashMap<>();
        // One params map is reused, and its two entries are overwritten for each quota.
        // DATA_CAPACITY entries are never updated here.
        quotaSetting.resourceQuotas.forEach(resourceQuota -> {
            if (QuotaType.DATA_CAPACITY == resourceQuota.quotaType) {
                return;
            }
            params.put(resourceQuotaKey, resourceQuota);
            params.put(userNamesKey, quotaSetting.userNames);
            int num = session.update("ResourceQuota.updateResourceQuota", params);
            updateResult.set(num > 0);
        });
        return updateResult.get();
    }

    private boolean upsertQuota(QuotaSetting quotaSetting, ResourceQuota resourceQuota) {
        boolean result = false;
        List<String> unconfiguredUsers = new ArrayList<>(Arrays.asList(quotaSetting.userNames));
        // Finds which of the requested users already have a row of this quota type.
        List<UserResourceQuota> existedQuotas = this.selectaQuotasByQuotaType(Arrays.asList(quotaSetting.userNames), resourceQuota.quotaType);
        Map<String, UserResourceQuota> existedQuotaMap = new HashMap<>();
        for (UserResourceQuota existedQuota : existedQuotas) {
            existedQuotaMap.put(existedQuota.userName, existedQuota);
        }
        List<String> existedUserNames = existedQuotas.stream().map(it -> it.userName).collect(Collectors.toList());
        if (CollectionUtils.isNotEmpty(existedUserNames)) {
            QuotaSetting currentUpdateQuotaSetting = new QuotaSetting();
            currentUpdateQuotaSetting.userNames = existedUserNames.toArray(new String[existedUserNames.size()]);
            currentUpdateQuotaSetting.resourceQuotas = quotaSetting.resourceQuotas;
            result = updateResourceQuotas(currentUpdateQuotaSetting);
        }
        // The users left have no row of this type. For users [a, b, c] with a row only for a, a is
        // updated and then b and c are inserted one at a time.
        unconfiguredUsers.removeAll(existedUserNames);
        if (CollectionUtils.isNotEmpty(unconfiguredUsers)) {
            QuotaSetting currentUpdateQuotaSetting = new QuotaSetting();
            // A single ResourceQuota object is reused for every user, carrying only maxQuota and
            // quotaType from the incoming quota.
            ResourceQuota currentResourceQuota = new ResourceQuota();
            for (String unconfiguredUser : unconfiguredUsers) {
                currentUpdateQuotaSetting.userNames = new String[] { unconfiguredUser};
                currentResourceQuota.maxQuota = resourceQuota.maxQuota;
                currentResourceQuota.quotaType = resourceQuota.quotaType;
                currentUpdateQuotaSetting.resourceQuotas = Arrays.asList(currentResourceQuota);
                // result is overwritten on each insert, so the method returns the last insert's
                // outcome when any user was inserted, otherwise the update's outcome.
                result = insertResourceQuotas(currentUpdateQuotaSetting);
            }
        }
        return result;
    }

    @Transactional
    @Override
    public boolean insertResourceQuotas(QuotaSetting quotaSetting) {
        final AtomicBoolean insertResult = new AtomicBoolean(false);
        HashMap<Object, Object> params = new HashMap<>();
        quotaSetting.resourceQuotas.forEach(resourceQuota -> {
            // A setting whose only quota is DATA_CAPACITY reports true although nothing is
            // inserted. DATA_CAPACITY entries are skipped just below.
            if (QuotaType.DATA_CAPACITY == resourceQuota.quotaType && quotaSetting.resourceQuotas.size() == 1) {
                insertResult.set(true);
            }

            if (QuotaType.DATA_CAPACITY == resourceQuota.quotaType) {
                return;
            }
            params.put(resourceQuotaKey, resourceQuota);
            params.put(userNamesKey, quotaSetting.userNames);
            int num = session.insert("ResourceQuota.insertResourceQuota", params);
            insertResult.set(num > 0);
        });
        return insertResult.get();
    }

    @Transactional
    @Override
    public boolean insertOrUpdateResourceQuotas(QuotaSetting quotaSetting) {
        final AtomicBoolean result = new AtomicBoolean(false);
        // The returned value is the outcome of the last quota in the list; earlier results are
        // overwritten.
        quotaSetting.resourceQuotas.forEach(resourceQuota-> result.set(this.upsertQuota(quotaSetting, resourceQuota)));
        return result.get();
    }

    @Override
    @Transactional
    public boolean deleteResourceQutoas(QuotaSetting quotaSetting) {
        boolean result = false;
        Map<Object, Object> params = new HashMap<>();
        for (ResourceQuota resourceQuota : quotaSetting.resourceQuotas) {
            params.put(resourceQuotaKey, resourceQuota);
            params.put(userNamesKey, quotaSetting.userNames);
            // result reflects only the last quota's delete. Unlike update and insert,
            // DATA_CAPACITY entries are deleted here too.
            result = session.delete("ResourceQuota.deleteResourceQuota", params) > 0;
        }
        return result;
    }

}
