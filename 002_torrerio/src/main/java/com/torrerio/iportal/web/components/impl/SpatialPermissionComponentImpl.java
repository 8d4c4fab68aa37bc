/*
 * Thin service layer over SpatialPermissionDao: each method forwards its arguments unchanged to
 * the matching DAO call and returns that call's result. It adds no validation, caching or
 * transaction handling of its own.
 */
package com.torrerio.iportal.web.components.impl;

import com.torrerio.iportal.web.commontypes.IportalAuthorizeEntityBase;
import com.torrerio.iportal.web.commontypes.ResourceEntity;
import com.torrerio.iportal.web.commontypes.SpatialPermission;
import com.torrerio.iportal.web.commontypes.SpatialPermissionSearchParameter;
import com.torrerio.iportal.web.components.SpatialPermissionComponent;
import com.torrerio.iportal.web.dao.SpatialPermissionDao;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("spatialPermissionComponent")
public class SpatialPermissionComponentImpl implements SpatialPermissionComponent {
    /**
     * Sole collaborator; every operation delegates here.
     */
    @Autowired
    private SpatialPermissionDao spatialPermissionDao;

    @Override
    public boolean addSpatialPermission(SpatialPermission spatialPermission) {
        return spatialPermissionDao.insertSpatialPermission(spatialPermission);
    }

    /**
     * Returns one scope value for the filter; how multiple or missing rows are resolved is decided
     * inside the DAO.
     */
    @Override
    public String getSpatialScopeValue(SpatialPermissionSearchParameter searchParameter) {
        return spatialPermissionDao.selectSpatialScopeValue(searchParameter);
    }

    @Override
    public boolean deleteSpatialPermissions(SpatialPermissionSearchParameter filterParam){
        return spatialPermissionDao.deleteSpatialPermissions(filterParam);
    }

    /**
     * Filters by user name together with resource type and id, whereas getSpatialPermissions
     * filters by authorized entity type.
     */
    @Override
    public List<String> getSpatialScopeValuesByUser(ResourceEntity.ResourceType resourceType, Integer resourceId, String userName, SpatialPermission.SpatialScopeType spatialScopeType){
        return spatialPermissionDao.selectSpatialScopeValuesByUser(resourceType, resourceId, userName, spatialScopeType);
    }

    @Override
    public List<SpatialPermission> getSpatialPermissions(ResourceEntity.ResourceType resourceType, Integer resourceId, boolean returnSpatialScopeValue,
                                                         IportalAuthorizeEntityBase.EntityType authorizedEntityType, SpatialPermission.SpatialScopeType spatialScopeType){
        return spatialPermissionDao.selectSpatialPermissions(resourceType, resourceId, returnSpatialScopeValue, authorizedEntityType, spatialScopeType);
    }

    /**
     * The boolean comes straight from the DAO.
     */
    @Override
    public boolean updateSpatialScopeValue(SpatialPermission spatialPermission){
        return spatialPermissionDao.updateSpatialScopeValue(spatialPermission);
    }
}
