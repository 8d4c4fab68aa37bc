/*
 * Moves ownership from one user name to another in three separate scopes: per resource type, owner
 * permissions, and other assets. Each returns nothing, so a full transfer takes one call to each.
 */
package com.torrerio.iportal.web.dao;

import com.torrerio.iportal.web.commontypes.ResourceEntity;

public interface ResourceMigrationDao {

    void updateResourcesOwner(ResourceEntity.ResourceType resourceType, String oldOwner, String newOwner);

    void updateResourcesOwnerPermission(String oldOwner, String newOwner);

    void updateOtherAssetsOwner(String oldOwner, String newOwner);
}
