/*
 * Stores and queries users' favorite marks on resources through named statements in the
 * UserFavoriteResource namespace. A mark is identified by resource type and resource id, plus a
 * user name where one applies, all packed into a FavoriteResourceItem parameter. Each method
 * checks its arguments before querying and, when any is missing, returns false, 0 or an empty
 * list, or does nothing. Whether one user has marked a resource is decided from a per-user count
 * query rather than a row lookup.
 */
package com.torrerio.iportal.web.dao.impl;

import com.torrerio.iportal.web.commontypes.FavoriteResourceItem;
import com.torrerio.iportal.web.commontypes.ResourceEntity;
import com.torrerio.iportal.web.dao.UserFavoriteResourceDao;

import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.ibatis.session.SqlSession;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

@Repository("userFavoriteResourceDao")
public class UserFavoriteResourceDaoImpl implements UserFavoriteResourceDao {

    @Autowired
    public SqlSession session;

    @Override
    public boolean insertFavoriteResourceRecord(ResourceEntity.ResourceType resourceType, Integer resourceId, String username) {

        // If any of the three arguments is null, no insert runs and the result is false.
        if (ObjectUtils.allNotNull(resourceType, resourceId, username)) {
            // Success requires exactly one inserted row.
            return session.insert("UserFavoriteResource.insertFavoriteResourceRecord", new FavoriteResourceItem(resourceType, resourceId, username)) == 1;
        }

        return false;
    }

    @Override
    public boolean deleteFavoriteResourceRecord(ResourceEntity.ResourceType resourceType, Integer resourceId, String username) {
        if (ObjectUtils.allNotNull(resourceType, resourceId, username)) {
            // Any positive count is success, so several matching rows removed together still
            // return true.
            return session.delete("UserFavoriteResource.deleteFavoriteResourceRecord", new FavoriteResourceItem(resourceType, resourceId, username)) > 0;
        }
        return false;
    }

    @Override
    public int selectResourceFavoriteCount(ResourceEntity.ResourceType resourceType, Integer resourceId) {
        // The two-argument item leaves the user unset, so the count covers every user; the cast
        // unboxes the statement's single result into the int return.
        return ObjectUtils.allNotNull(resourceType, resourceId) ? (Integer) session.selectOne("UserFavoriteResource.selectResourceFavoriteCount", new FavoriteResourceItem(resourceType, resourceId)) : 0;
    }

    @Override
    public List<String> selectResourceFavoriteUsers(ResourceEntity.ResourceType resourceType, Integer resourceId) {
        return ObjectUtils.allNotNull(resourceType, resourceId) ? session.selectList("UserFavoriteResource.selectResourceFavoriteUsers", new FavoriteResourceItem(resourceType, resourceId)) : Collections.emptyList();
    }

    @Override
    public boolean isResourceFavoriteByUser(ResourceEntity.ResourceType resourceType, Integer resourceId, String username) {
        // A positive per-user count means favorited; a count of 2, for example, still yields true.
        return ObjectUtils.allNotNull(resourceType, resourceId, username) ? (Integer) session.selectOne("UserFavoriteResource.selectResourceFavoriteCountByUser", new FavoriteResourceItem(resourceType, resourceId, username)) > 0 : false;
    }

    @Override
    public void deleteFavoriteResourceRecordsByUser(String username) {
        // A null, empty or whitespace-only name skips the delete; the check is on blankness, not
        // only on null.
        if (StringUtils.isNotBlank(username)) {
            session.delete("UserFavoriteResource.deleteFavoriteResourceRecordsByUser",
                    username);
        }
    }

    @Override
    public void deleteFavoriteResourceRecordByResource(ResourceEntity.ResourceType resourceType, Integer resourceId) {
        // Removes every user's mark on one resource.
        if (ObjectUtils.allNotNull(resourceType, resourceId)) {
            session.delete("UserFavoriteResource.deleteFavoriteResourceRecordByResource",
                    new FavoriteResourceItem(resourceType, resourceId));
        }
    }
}
