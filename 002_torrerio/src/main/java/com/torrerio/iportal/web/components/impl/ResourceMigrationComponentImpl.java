/*
 * Hands everything one user owns over to another user in a single Spring transaction. It first
 * rewrites the owner for each listed resource type, then updates owner permissions and other
 * assets, and finally tells the search index messenger to rewrite the owner there.
 */
package com.torrerio.iportal.web.components.impl;

import com.torrerio.iportal.search.ResourceESMessenger;
import com.torrerio.iportal.web.commontypes.ResourceEntity;
import com.torrerio.iportal.web.components.ResourceMigrationComponent;
import com.torrerio.iportal.web.dao.ResourceMigrationDao;

import java.util.Arrays;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service("resourceMigrationComponent")
public class ResourceMigrationComponentImpl implements ResourceMigrationComponent {
    /**
     * Eleven resource types whose owner is rewritten; a type left out of this list keeps its old
     * owner during migration.
     */
    private static final List<ResourceEntity.ResourceType> resourceTypes = Arrays.asList(
            ResourceEntity.ResourceType.APP,
            ResourceEntity.ResourceType.DATA,
            ResourceEntity.ResourceType.DESIGN_3D,
            ResourceEntity.ResourceType.GPA_MODEL,
            ResourceEntity.ResourceType.IMAGE_X,
            ResourceEntity.ResourceType.INSIGHTS_WORKSPACE,
            ResourceEntity.ResourceType.MAP_DASHBOARD,
            ResourceEntity.ResourceType.MAP,
            ResourceEntity.ResourceType.NOTEBOOK,
            ResourceEntity.ResourceType.SCENE,
            ResourceEntity.ResourceType.SERVICE
    );
    @Autowired
    private ResourceMigrationDao resourceMigrationDao;

    @Override
    @Transactional
    public void migrateResources(String fromUser, String toUser) {
        resourceTypes.forEach(resourceType -> {
            resourceMigrationDao.updateResourcesOwner(resourceType, fromUser, toUser);
        });

        resourceMigrationDao.updateResourcesOwnerPermission(fromUser, toUser);
        resourceMigrationDao.updateOtherAssetsOwner(fromUser, toUser);

        // Runs last, after the database updates; a runtime exception thrown here still rolls those
        // updates back, because it is raised inside the transactional method.
        ResourceESMessenger.getInstance().updateResourcesOwner(fromUser, toUser);
    }
}
