/*
 * Stores, reads, updates and deletes spatial permissions, which tie a scope value to a resource,
 * an authorized object and a scope type, through a MyBatis SqlSession and the SpatialPermission
 * statements. Each method first checks the fields its statement needs and returns false or null
 * without touching the database when any is missing or blank. The two map-based queries share key
 * constants for the resource type and id, so those names stay identical across both statements.
 */
package com.torrerio.iportal.web.dao.impl;

import com.torrerio.iportal.web.commontypes.IportalAuthorizeEntityBase;
import com.torrerio.iportal.web.commontypes.ResourceEntity;
import com.torrerio.iportal.web.commontypes.SpatialPermission;
import com.torrerio.iportal.web.commontypes.SpatialPermissionDeleteParameter;
import com.torrerio.iportal.web.commontypes.SpatialPermissionSearchParameter;
import com.torrerio.iportal.web.dao.SpatialPermissionDao;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.ibatis.session.SqlSession;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

@Repository("spatialPermissionDao")
public class SpatialPermissionDaoImpl implements SpatialPermissionDao {

    /**
     * Map keys shared by the two queries that build HashMap parameters.
     */
    private static final String resourceTypeKey = "resourceType";
    private static final String resourceIdKey = "resourceId";
    @Autowired
    public SqlSession session;

    @Override
    public boolean insertSpatialPermission(SpatialPermission spatialPermission) {
        // All seven fields are required; StringUtils.isNotBlank also rejects ids and scope values
        // that are empty or only whitespace.
        if (spatialPermission != null && spatialPermission.resourceType != null && spatialPermission.resourceId != null &&
                spatialPermission.authObjectType != null && StringUtils.isNotBlank(spatialPermission.authObjectID) &&
                spatialPermission.spatialScopeType != null && StringUtils.isNotBlank(spatialPermission.spatialScopeValue)) {
            int row = session.insert("SpatialPermission.insertSpatialPermission", spatialPermission);
            // Only a single inserted row counts as success.
            return row == 1;
        }
        return false;
    }

    @Override
    public String selectSpatialScopeValue(SpatialPermissionSearchParameter searchParameter) {
        // The scope value is what is being looked up, so it is the one permission field not
        // required here.
        if (searchParameter.resourceType != null && searchParameter.resourceId != null &&
                searchParameter.authObjectType != null && StringUtils.isNotBlank(searchParameter.authObjectID) &&
                searchParameter.spatialScopeType != null) {
            // Returns null when no row matches, the same result as incomplete input below, so
            // callers cannot tell the two apart.
            return session.selectOne("SpatialPermission.selectSpatialScopeValue", searchParameter);
        }
        return null;
    }

    @Override
    public boolean deleteSpatialPermissions(SpatialPermissionSearchParameter filterParam) {
        // Only the resource type and id are required; any other fields set on filterParam go to
        // the statement unchanged.
        if (filterParam.resourceType != null && filterParam.resourceId != null) {
            int count = session.delete("SpatialPermission.deleteSpatialPermissions", filterParam);
            return count > 0;
        }
        return false;
    }

    @Override
    public List<String> selectSpatialScopeValuesByUser(ResourceEntity.ResourceType resourceType, Integer resourceId, String userName, SpatialPermission.SpatialScopeType spatialScopeType) {
        // Every argument is required. Incomplete input yields null, while a query with no matches
        // yields the empty list that MyBatis selectList returns.
        if (resourceType != null && resourceId != null && StringUtils.isNotBlank(userName) && spatialScopeType != null) {
            Map<String, Object> param = new HashMap<>();
            param.put(resourceTypeKey, resourceType);
            param.put(resourceIdKey, resourceId);
            // The user name goes in under the lowercase key "username".
            param.put("username", userName);
            param.put("spatialScopeType", spatialScopeType);
            List<String> values = session.selectList("SpatialPermission.selectSpatialScopeValuesByUser", param);
            return values;
        }
        return null;
    }

    @Override
    public List<SpatialPermission> selectSpatialPermissions(ResourceEntity.ResourceType resourceType, Integer resourceId, boolean isIncludeScopeValue,IportalAuthorizeEntityBase.EntityType authObjectType, SpatialPermission.SpatialScopeType spatialScopeType) {
        // Only the resource fields are required; authObjectType and spatialScopeType may be null
        // and are put into the map as they are.
        if (resourceType != null && resourceId != null) {
            Map<String, Object> param = new HashMap<>();
            param.put(resourceTypeKey, resourceType);
            param.put(resourceIdKey, resourceId);
            // The flag is stored as "returnSpatialScopeValue" and the object type as
            // "authorizedEntityType", so these keys differ from the parameter names.
            param.put("returnSpatialScopeValue", isIncludeScopeValue);
            param.put("authorizedEntityType", authObjectType);
            param.put("spatialScopeType", spatialScopeType);
            List<SpatialPermission> spatialPermissions = session.selectList("SpatialPermission.selectSpatialPermissions", param);
            return spatialPermissions;
        }
        return null;
    }

    @Override
    public boolean updateSpatialScopeValue(SpatialPermission spatialPermission) {
        // Uses the same seven-field check as insertSpatialPermission and succeeds only when
        // exactly one row changes.
        if (spatialPermission != null && spatialPermission.resourceType != null && spatialPermission.resourceId != null &&
                spatialPermission.authObjectType != null && StringUtils.isNotBlank(spatialPermission.authObjectID) &&
                spatialPermission.spatialScopeType != null && StringUtils.isNotBlank(spatialPermission.spatialScopeValue)) {
            return session.update("SpatialPermission.updateSpatialScopeValue", spatialPermission) == 1;
        }
        return false;
    }

    @Override
    public void deleteSpatialPermissionsByResourcesOrAuthObjects(SpatialPermissionDeleteParameter deleteParameter) {
        // A null parameter makes this a no-op. The delete count is discarded, so callers get no
        // sign of how many rows were removed.
        if (deleteParameter != null) {
            session.delete("SpatialPermission.deleteSpatialPermissionsByResourcesOrAuthObjects", deleteParameter);
        }
    }
}
