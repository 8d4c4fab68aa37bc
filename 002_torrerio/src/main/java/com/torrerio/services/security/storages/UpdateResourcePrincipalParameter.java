/*
 * Carries a change of grantee on a resource: the resource and its type, plus the old and new
 * principal each with its type.
 */
package com.torrerio.services.security.storages;

/**
 * 更新资源授权对象参数
 */
public class UpdateResourcePrincipalParameter {
    public String resourceName;
    public int resourceType;
    public String oldPrincipal;
    public int oldPrincipalType;
    public String newPrincipal;
    public int newPrincipalType;
}
