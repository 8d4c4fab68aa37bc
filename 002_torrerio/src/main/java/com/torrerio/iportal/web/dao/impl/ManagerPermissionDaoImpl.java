/*
 * Persists manager module permissions per role through an injected MyBatis SqlSession, using the
 * "ManagerPermission" statements. Null or empty inputs are caught before any SQL runs and are
 * answered with false or an immutable empty list. selectRoleNamesByPermission is the exception and
 * passes its argument through unchecked.
 */
package com.torrerio.iportal.web.dao.impl;

import com.torrerio.iportal.web.commontypes.ManagerModulePermission;
import com.torrerio.iportal.web.dao.ManagerPermissionDao;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.apache.ibatis.session.SqlSession;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

@Repository("managerPermissionDao")
public class ManagerPermissionDaoImpl implements ManagerPermissionDao {

    @Autowired
    public SqlSession session;


    @Override
    public boolean insertPermissions(List<ManagerModulePermission> perms) {
        if (perms == null || perms.isEmpty()) {
            return false;
        }
        int num = session.insert("ManagerPermission.insertPermissions", perms);
        // True only when the batch insert count equals the list size. For example, five
        // permissions must yield five rows.
        return num == perms.size();
    }

    @Override
    public boolean deletePermissionByRoleName(String roleName) {
        if (roleName == null) {
            return false;
        }
        // The deleted-row count is not read, so any non-null role name returns true even if no
        // permission matched.
        session.delete("ManagerPermission.deletePermissionByRoleName", roleName);
        return true;
    }

    @Override
    public List<String> selectPermissionStrsByRoleName(String roleName) {
        if (roleName == null) {
            // Collections.emptyList is immutable, so callers must not add to the returned list.
            return Collections.<String>emptyList();
        }
        return session.<String>selectList("ManagerPermission.selectPermissionStrsByRoleName", roleName);
    }


    @Override
    public List<ManagerModulePermission> selectPermissionsByRoleNames(Collection<? extends String> rolenames) {
        // A null or empty role collection returns an immutable empty list without querying.
        if (rolenames == null || rolenames.isEmpty()) {
            return Collections.<ManagerModulePermission>emptyList();
        }
        return session.selectList("ManagerPermission.selectPermissionsByRoleNames", rolenames);
    }

    @Override
    public List<String> selectRoleNamesByPermission(String permission) {
        // Calls the statement named getRoleNamesByPermission, which differs from this method's
        // name.
        return session.selectList("ManagerPermission.getRoleNamesByPermission", permission);
    }

    @Override
    public List<ManagerModulePermission> selectAllPermissions() {
        return session.selectList("ManagerPermission.selectAllPermissions");
    }

}
