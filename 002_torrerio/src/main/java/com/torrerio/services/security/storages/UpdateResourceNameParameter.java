/*
 * Carries a resource rename: the resource type, old and new names, and old and new Shiro
 * permission strings.
 */
package com.torrerio.services.security.storages;

/**
 * 资源重命名参数
 */
public class UpdateResourceNameParameter {
    public int resourceType;
    public String oldResourceName;
    public String newResourceName;
    public String oldShiroPermission;
    public String newShiroPermission;
}
