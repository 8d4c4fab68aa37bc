/*
 * Maps per-user extension records, which hold a maximum data capacity and a theme, onto named
 * MyBatis statements in the UserExtension namespace through one injected SqlSession. Batch reads
 * return an empty list without querying when no names are given. Both upsert methods first read
 * the user's existing row, then either insert a new record carrying only that one field or run an
 * update limited to that field. Only a successful theme change also evicts the user's cached
 * profile.
 */
package com.torrerio.iportal.web.dao.impl;

import com.torrerio.iportal.web.cache.UserProfileCache;
import com.torrerio.iportal.web.commontypes.UserExtension;
import com.torrerio.iportal.web.commontypes.UserResourceQuota;
import com.torrerio.iportal.web.dao.UserExtensionDao;

import java.util.Collections;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.ibatis.session.SqlSession;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

@Repository("userExtensionDao")
public class UserExtensionDaoImpl implements UserExtensionDao {

    @Autowired
    public SqlSession session;

    @Override
    public List<UserResourceQuota> getUsersCurrentCapacity(List<String> userNames) {
        // A null or empty name list yields an immutable empty list, so no SQL runs.
        return CollectionUtils.isEmpty(userNames) ? Collections.emptyList() : session.selectList("UserExtension.getUsersCurrentCapacity", userNames);
    }

    @Override
    public List<UserResourceQuota> getUsersCurrentCapacityUsed(List<String> userNames) {
        return CollectionUtils.isEmpty(userNames) ? Collections.emptyList() : session.selectList("UserExtension.getUsersCurrentCapacityUsed", userNames);
    }

    @Override
    public boolean insertUserExtension(UserExtension user) {
        // Success means at least one row was inserted.
        return session.insert("UserExtension.insertUserExtension", user) > 0;
    }

    @Override
    public UserExtension selectUserExtensionByUserName(String userName) {
        return session.selectOne("UserExtension.selectUserExtensionByUserName", userName);
    }

    @Override
    public boolean updateUserExtension(UserExtension user) {
        return session.update("UserExtension.updateUserExtension", user) > 0;
    }

    @Override
    public boolean updateOrInsertMaxDataCapacity(String userName, Long maxDataCapacity) {
        // Only userName and maxDataCapacity are set, so an inserted row leaves every other field
        // at its default.
        boolean result = false;
        UserExtension user = new UserExtension();
        user.userName = userName;
        user.maxDataCapacity = maxDataCapacity;
        UserExtension oldUser = selectUserExtensionByUserName(userName);
        if (oldUser == null) {
            result = insertUserExtension(user);
        } else {
            // Success here requires exactly one updated row, stricter than the insert branch's row
            // count above zero.
            result = session.update("UserExtension.updateMaxDataCapacity", user) == 1;
        }
        return result;
    }

    @Override
    public boolean deleteUserExtensions(List<String> userNames) {
        if (CollectionUtils.isEmpty(userNames)) {
            // An empty list returns false, the same result as a delete that matched nothing.
            return false;
        }
        return session.delete("UserExtension.deleteUserExtensions", userNames) > 0;
    }

    @Override
    public boolean updateOrInsertTheme(String userName, String theme) {
        UserExtension user = new UserExtension();
        user.userName = userName;
        user.theme = theme;
        int result = 0;
        UserExtension oldUser = selectUserExtensionByUserName(userName);
        if (oldUser == null) {
            // The insert's boolean is folded into 1 or 0, so both branches share the single result
            // == 1 check below.
            result = insertUserExtension(user) ? 1 : 0;
        } else {
            result = session.update("UserExtension.updateTheme", user);
        }
        // Eviction happens only on success, so a failed write leaves the cached profile as it was.
        if (result == 1) {// 修改成功，需要，移除缓存的用户配置
            UserProfileCache.getInstance().remove(userName);
        }
        return result == 1;
    }
}
