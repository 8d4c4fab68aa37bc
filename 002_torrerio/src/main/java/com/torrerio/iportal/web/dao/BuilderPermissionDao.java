/*
 * Persistence contract for builder permission entries keyed by builder id, with lookups from the
 * builder side and from group or department ids, and a check of one user's access for a given
 * permission type.
 */
package com.torrerio.iportal.web.dao;

import com.torrerio.iportal.web.commontypes.IportalAuthorizeEntity;
import com.torrerio.services.security.User;

import java.util.List;

public interface BuilderPermissionDao {
    boolean insertBuilderPermissions(Integer builderId, List<IportalAuthorizeEntity> perms);

    boolean hasBuilderPermission(int builderId, User user, IportalAuthorizeEntity.PermissionType permissionType);

    boolean deleteBuilderPermissions(List<Integer> builderIds);

    List<IportalAuthorizeEntity> selectBuilerPermission(Integer builderId);

    List<IportalAuthorizeEntity> selectBuilerPermissionToGroup(Integer groupId);

    List<IportalAuthorizeEntity> selectBuilerPermissionToDepartment(Integer deptId);
}
