package com.torrerio.services.security;

/**
 * The permission DAOs configured for the realms (bean "permissionDAOs" of the shiro ini).
 */
public class PermissionDAOs {
    private PermissionDAO[] permissionDAO = new PermissionDAO[0];

    public PermissionDAO[] getPermissionDAO() {
        return permissionDAO;
    }

    public void setPermissionDAO(PermissionDAO[] value) {
        this.permissionDAO = value == null ? new PermissionDAO[0] : value;
    }

    /**
     * Registers the listener with every configured DAO.
     */
    public void addPermissionModiedLIstener(PermissionDAO.PermissionModifiedListener listener) {
        for (PermissionDAO dao : permissionDAO) {
            dao.addPermissionModifiedListener(listener);
        }
    }
}
