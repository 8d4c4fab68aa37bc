/*
 * Hands one user's records over to another user by running mapped update statements in the
 * ResourceMigration namespace. Each method returns silently without touching the database when
 * either user name is blank, or, for resource ownership, when the resource type is null. No method
 * reports how many rows changed.
 */
package com.torrerio.iportal.web.dao.impl;

import com.torrerio.iportal.web.commontypes.ResourceEntity;
import com.torrerio.iportal.web.dao.ResourceMigrationDao;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.ibatis.session.SqlSession;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

@Repository("resourceMigrationDao")
public class ResourceMigrationDaoImpl implements ResourceMigrationDao {

    @Autowired
    public SqlSession session;

    @Override
    public void updateResourcesOwner(ResourceEntity.ResourceType resourceType, String fromUserName, String toUserName) {
        // Blank covers null, empty and whitespace-only names, so none of these reach the update.
        if (resourceType == null || StringUtils.isAnyBlank(fromUserName, toUserName)) {
            return;
        }
        Map<Object, Object> params = new HashMap<>();
        params.put("resourceType", resourceType);
        params.put("fromUser", fromUserName);
        params.put("toUser", toUserName);

        session.update("ResourceMigration.updateResourcesOwner", params);
    }

    @Override
    public void updateResourcesOwnerPermission(String fromUserName, String toUserName) {
        if (StringUtils.isAnyBlank(fromUserName, toUserName)) {
            return;
        }

        Map<Object, Object> params = new HashMap<>();
        params.put("fromUser", fromUserName);
        params.put("toUser", toUserName);
        session.update("ResourceMigration.updateResourcesOwnerPermission", params);
    }

    @Override
    public void updateOtherAssetsOwner(String fromUserName, String toUserName) {
        if (StringUtils.isAnyBlank(fromUserName, toUserName)) {
            return;
        }

        // A fixed list of eight tables. Each table name is passed to the same statement, giving
        // one update per table in list order.
        List<String> tableNames = Arrays.asList("gpa_jobs", "gpa_tools", "groupinfos", "groupmembers", "keycodes", "notebook_usertoken", "servicerooturls", "tag");
        Map<Object, Object> params = new HashMap<>();
        params.put("fromUser", fromUserName);
        params.put("toUser", toUserName);
        // The params map is shared across iterations. Only tableName changes between calls, and
        // both user entries stay as set above.
        tableNames.forEach(tableName -> {
            params.put("tableName", tableName);
            session.update("ResourceMigration.updateOtherAssetsOwner", params);
        });
    }
}
