package com.torrerio.services.security;

/**
 * Permission levels stored with {@link ServiceBeanPermission}: service access is allowed by 1
 * (denied by 0), a component is managed with 9 (denied by 18).
 */
public final class DefaultServiceBeanPermissionDAOConstants {
    public static final int ALLOW_ACCESS_SERVICE = 1;
    public static final int ALLOW_MANAGE_COMPONENT = 9;

    private DefaultServiceBeanPermissionDAOConstants() {
    }

    public static boolean isAllowAccessService(int permission) {
        return (permission & ALLOW_ACCESS_SERVICE) == ALLOW_ACCESS_SERVICE;
    }

    public static boolean isAllowManageComponent(int permission) {
        return (permission & ALLOW_MANAGE_COMPONENT) == ALLOW_MANAGE_COMPONENT;
    }
}
