/*
 * Reads and edits permissions on builder apps through mapped statements in the BuilderPermission
 * namespace. getPermission first validates the requested "type:id" resource ids with
 * resourcesExist, which also fills the set of ids to query. It then folds the returned builderId
 * and permissionType rows into a PermissionBuilder to produce a string set. The insert, check and
 * delete methods pass the builder id and related values in a map. The three select methods turn
 * raw rows into IportalAuthorizeEntity objects for users, groups or departments, and deletion
 * notifies the listeners after removing rows.
 */
package com.torrerio.iportal.web.dao.impl;

import com.torrerio.iportal.web.commontypes.IportalAuthorizeEntity;
import com.torrerio.iportal.web.commontypes.IportalAuthorizeEntityBase;
import com.torrerio.iportal.web.commontypes.ResourceEntity;
import com.torrerio.iportal.web.dao.BuilderPermissionDao;
import com.torrerio.services.security.User;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.EnumUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.ibatis.session.SqlSession;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

@Repository("builderPermissionDao")
public class BuilderPermissionDaoImpl extends PermissionDAOBase implements BuilderPermissionDao {
    /**
     * Prefix, compared without regard to case, that marks a resource id as a builder app in the
     * "prefix:id" form.
     */
    private static final String builderAppsPrefix = "builderapps";
    /**
     * Column and parameter keys shared by the queries and the row parsing below.
     */
    private static final String builderIdKey = "builderId";
    private static final String permissionTypeKey = "permissionType";
    @Autowired
    public SqlSession session;

    @Override
    public Set<String> getPermission(String user, Collection<? extends String> groups, Collection<? extends String> roles, Set<String> resourceIds) {
        // With no resource ids there is nothing to check, so an empty set is returned without a
        // query.
        if (CollectionUtils.isEmpty(resourceIds)) {
            return Collections.emptySet();
        }
        Set<String> legalResourceIds = new HashSet<>();
        // resourcesExist both validates the ids and fills legalResourceIds with the bare ids used
        // as the query parameter.
        if (!resourcesExist(resourceIds, legalResourceIds)) {
            // When validation fails, the caller gets a one-element marker set instead of
            // permissions.
            Set<String> result = new HashSet<>(1);
            result.add("does_not_exist_resource");
            return result;
        }

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("user", user);
        // groups and roles are put in the map only when non-empty, so the mapped statement sees
        // them as absent rather than as empty lists.
        if (CollectionUtils.isNotEmpty(groups)) {
            params.put("groups", groups);
        }
        if (CollectionUtils.isNotEmpty(roles)) {
            params.put("roles", roles);
        }
        params.put("resourceids", legalResourceIds);

        List<Map<String, Object>> rs = session.selectList("BuilderPermission.selectPermissionByCurrentUser", params);

        IportalPermissionDaoImpl.PermissionBuilder permissionBuilder = new IportalPermissionDaoImpl.PermissionBuilder(ResourceEntity.ResourceType.BUILDER_APP);
        if (rs != null) {
            for (Map<String, Object> row : rs) {
                Integer builderId = (Integer) row.get(builderIdKey);
                // EnumUtils.getEnum yields null for names that match no PermissionType, and such
                // rows are skipped along with rows that have no builderId.
                IportalAuthorizeEntity.PermissionType permissionType = EnumUtils.getEnum(IportalAuthorizeEntity.PermissionType.class, (String) row.get(permissionTypeKey));
                if (permissionType != null && builderId != null) {
                    permissionBuilder.add(builderId, permissionType);
                }
            }
        }
        return permissionBuilder.build();
    }

    /**
     * Splits each id on ':' and sorts the second part by prefix, so "builderapps:12" goes to the
     * builder list and "maps:5" to the other list. Ids without exactly two non-empty parts, such
     * as "12" or "a:b:c", are ignored. Builder ids are counted in the database. If none were
     * given, the other ids become the legal ids and the method returns true without any database
     * check. Otherwise the existing count must equal the number of requested ids:
     * {"builderapps:1","builderapps:2"} with both present gives 2 == 2, which is true.
     */
    public boolean resourcesExist(Set<String> resourceIds, Set<String> legalResourceIds) {
        List<String> builderAppInput = new ArrayList<>();
        List<String> otherTypeResourceInput = new ArrayList<>();
        for (String resourceId : resourceIds) {
            String[] parts = StringUtils.split(resourceId, ':');
            if (parts.length == 2) {
                if (parts[0].equalsIgnoreCase(builderAppsPrefix)) {
                    builderAppInput.add(parts[1]);
                } else {
                    otherTypeResourceInput.add(parts[1]);
                }
            }
        }
        int result = 0;
        if (CollectionUtils.isNotEmpty(builderAppInput)) {
            // The count query runs only for a non-empty list; its result is unboxed from the
            // Integer the statement returns.
            result += (Integer) session.selectOne("BuilderPermission.getBuilderCountByIds", builderAppInput);
        }

        // 获取最终的资源id列表
        legalResourceIds.addAll(builderAppInput);
        // The set is empty here only when no builder-app ids were given.
        if (CollectionUtils.isEmpty(legalResourceIds)) {
            legalResourceIds.addAll(otherTypeResourceInput);
            return true;
        }
        // Compares against all requested ids, not just builder ones, so {"builderapps:1","maps:5"}
        // with builder 1 present gives 1 != 2, which is false.
        return result == resourceIds.size();
    }

    @Override
    public boolean insertBuilderPermissions(Integer builderId, List<IportalAuthorizeEntity> authorizeEntity) {
        // A null id or an empty list is rejected before any database call.
        if (builderId == null || CollectionUtils.isEmpty(authorizeEntity)) {
            return false;
        }
        Map<String, Object> params = new HashMap<>();
        params.put(builderIdKey, builderId);
        params.put("authorizeEntity", authorizeEntity);
        return session.insert("BuilderPermission.insertBuilderPermissions", params) > 0;
    }

    @Override
    public boolean hasBuilderPermission(int builderId, User currentUser, IportalAuthorizeEntity.PermissionType permissionType) {
        Map<String, Object> params = new HashMap<>();
        params.put(builderIdKey, builderId);
        params.put("user", currentUser);
        params.put(permissionTypeKey, permissionType);
        // Passes the whole User object and the enum to the statement, and treats any positive
        // count as granted.
        return (Integer) session.selectOne("BuilderPermission.hasBuilderPermission", params) > 0;
    }

    @Override
    public boolean deleteBuilderPermissions(List<Integer> builderIdList) {
        // A null or empty list returns false without deleting or notifying.
        if (builderIdList == null || CollectionUtils.isEmpty(builderIdList)) {
            return false;
        }
        int count = session.delete("BuilderPermission.deleteBuilderPermissions", builderIdList);
        // Listeners, a field this class does not declare, are notified with all-null arguments
        // even when no rows were deleted.
        listeners.permissionModified(null, null, null);
        return count > 0;
    }

    @Override
    public List<IportalAuthorizeEntity> selectBuilerPermission(Integer builderId) {
        // Rows become user-type entries through toUserPermissions.
        return toUserPermissions(session.selectList("BuilderPermission.selectBuilderPermission", builderId));
    }

    /**
     * Rows with an empty userName still add an entity, but with no fields set. The nickname column
     * fills aliasName, and an unknown permission name leaves permissionType null.
     */
    private List<IportalAuthorizeEntity> toUserPermissions(List<Map<String, Object>> list) {
        List<IportalAuthorizeEntity> sps = new ArrayList<>();
        if (list != null) {
            for (Map<String, Object> map : list) {
                IportalAuthorizeEntity iportalAuthorizeEntity = new IportalAuthorizeEntity();
                String userName = (String) map.get("userName");
                String nickname = (String) map.get("nickname");
                IportalAuthorizeEntity.PermissionType permissionType = EnumUtils.getEnum(IportalAuthorizeEntity.PermissionType.class, (String) map.get("permissionType"));
                if (StringUtils.isNotEmpty(userName)) {
                    iportalAuthorizeEntity.setEntityType(IportalAuthorizeEntityBase.EntityType.USER);
                    iportalAuthorizeEntity.setEntityName(userName);
                    iportalAuthorizeEntity.setPermissionType(permissionType);
                    iportalAuthorizeEntity.aliasName = nickname;
                }
                sps.add(iportalAuthorizeEntity);
            }
        }
        return sps;
    }

    @Override
    public List<IportalAuthorizeEntity> selectBuilerPermissionToGroup(Integer builderId) {
        // Rows become group-type entries through toGroupPermissions.
        return toGroupPermissions(session.selectList("BuilderPermission.selectBuilerPermissionToGroup", builderId));
    }

    /**
     * Mirrors toUserPermissions for groups: each row adds an entity, and only rows with a
     * groupName fill in the name, id, IPORTALGROUP type and permission.
     */
    private List<IportalAuthorizeEntity> toGroupPermissions(List<Map<String, Object>> list) {
        List<IportalAuthorizeEntity> sps = new ArrayList<>();
        if (list != null) {
            for (Map<String, Object> map : list) {
                IportalAuthorizeEntity iportalAuthorizeEntity = new IportalAuthorizeEntity();
                String groupName = (String) map.get("groupName");
                Integer groupId = (Integer) map.get("groupId");
                IportalAuthorizeEntity.PermissionType permissionType = EnumUtils.getEnum(IportalAuthorizeEntity.PermissionType.class, (String) map.get("permissionType"));
                if (StringUtils.isNotEmpty(groupName)) {
                    iportalAuthorizeEntity.setEntityName(groupName);
                    iportalAuthorizeEntity.setEntityId(groupId);
                    iportalAuthorizeEntity.setEntityType(IportalAuthorizeEntityBase.EntityType.IPORTALGROUP);
                    iportalAuthorizeEntity.setPermissionType(permissionType);
                }
                sps.add(iportalAuthorizeEntity);
            }
        }
        return sps;
    }


    @Override
    public List<IportalAuthorizeEntity> selectBuilerPermissionToDepartment(Integer builderId) {
        return toDepartmentPermissions(session.selectList("BuilderPermission.selectBuilerPermissionToDepartment", builderId));
    }

    /**
     * Same row mapping for departments, keyed on departmentName, with entityId taken from
     * departmentId and the type set to DEPARTMENT.
     */
    private List<IportalAuthorizeEntity> toDepartmentPermissions(List<Map<String, Object>> list) {
        List<IportalAuthorizeEntity> sps = new ArrayList<>();
        if (list != null) {
            for (Map<String, Object> map : list) {
                IportalAuthorizeEntity iportalAuthorizeEntity = new IportalAuthorizeEntity();
                String departmentName = (String) map.get("departmentName");
                Integer departmentId = (Integer) map.get("departmentId");
                IportalAuthorizeEntity.PermissionType permissionType = EnumUtils.getEnum(IportalAuthorizeEntity.PermissionType.class, (String) map.get("permissionType"));
                if (StringUtils.isNotEmpty(departmentName)) {
                    iportalAuthorizeEntity.setEntityName(departmentName);
                    iportalAuthorizeEntity.setEntityId(departmentId);
                    iportalAuthorizeEntity.setEntityType(IportalAuthorizeEntityBase.EntityType.DEPARTMENT);
                    iportalAuthorizeEntity.setPermissionType(permissionType);
                }
                sps.add(iportalAuthorizeEntity);
            }
        }
        return sps;
    }
}
