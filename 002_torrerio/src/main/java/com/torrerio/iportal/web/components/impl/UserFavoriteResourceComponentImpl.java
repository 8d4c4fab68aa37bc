/*
 * Records and queries which users have marked a resource as a favorite through a DAO, and keeps
 * the search index in step. After a successful add or delete it reloads the full list of
 * favoriting users from the DAO. It then pushes that list and its count to the search index as a
 * favorite-users update.
 */
package com.torrerio.iportal.web.components.impl;

import com.torrerio.iportal.search.ResourceESMessenger;
import com.torrerio.iportal.search.commontypes.ResourceItem;
import com.torrerio.iportal.search.commontypes.UpdateResourceEntity;
import com.torrerio.iportal.web.commontypes.ResourceEntity;
import com.torrerio.iportal.web.components.UserFavoriteResourceComponent;
import com.torrerio.iportal.web.dao.UserFavoriteResourceDao;

import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("userFavoriteResourceComponent")
public class UserFavoriteResourceComponentImpl implements UserFavoriteResourceComponent {

    @Autowired
    private UserFavoriteResourceDao userFavoriteResourceDao;

    @Override
    public boolean addFavoriteResource(ResourceEntity.ResourceType type, Integer id, String userName) {
        // The index is refreshed only when the DAO reports a change, so a failed insert leaves it
        // untouched.
        boolean result = userFavoriteResourceDao.insertFavoriteResourceRecord(type, id, userName);
        if (result) {
            refreshFavoriteIndex(type, id);
        }
        return result;
    }

    @Override
    public boolean deleteFavoriteResourceRecord(ResourceEntity.ResourceType type, Integer id, String userName) {
        boolean result = userFavoriteResourceDao.deleteFavoriteResourceRecord(type, id, userName);
        if (result) {
            refreshFavoriteIndex(type, id);
        }
        return result;
    }

    /**
     * Rebuilds the index entry from the stored records instead of adjusting a count, so after each
     * change the index matches the database.
     */
    private void refreshFavoriteIndex(ResourceEntity.ResourceType type, Integer id) {
        List<String> userList = userFavoriteResourceDao.selectResourceFavoriteUsers(type, id);
        ResourceItem resourceItem = new ResourceItem();
        // The index ID is the type name followed by the id digits, so id 12 yields the type name
        // with 12 appended.
        resourceItem.id = type.name() + id.toString();
        // With no favoriting users the count stays 0 and favoriteUsers is left unset.
        resourceItem.favoriteCount = 0;
        if (CollectionUtils.isNotEmpty(userList)) {
            resourceItem.favoriteUsers = userList.toArray(new String[]{});
            resourceItem.favoriteCount = userList.size();
        }
        // Only the favorite-users field is named in the update.
        ResourceESMessenger.getInstance().updateResourceItem(resourceItem, new UpdateResourceEntity.ItemField[]{UpdateResourceEntity.ItemField.FAVORITE_USERS});
    }

    @Override
    public boolean isResourceFavoriteByUser(ResourceEntity.ResourceType type, Integer id, String userName) {
        return userFavoriteResourceDao.isResourceFavoriteByUser(type, id, userName);
    }

    @Override
    public int getResourceFavoriteCount(ResourceEntity.ResourceType type, Integer id) {
        return userFavoriteResourceDao.selectResourceFavoriteCount(type, id);
    }

    @Override
    public List<String> getResourceFavoriteUsers(ResourceEntity.ResourceType type, Integer id) {
        return userFavoriteResourceDao.selectResourceFavoriteUsers(type, id);
    }
}
