/*
 * Holds the filters of a resource search: a permission, principals, principal types and resource
 * types, all public and nullable.
 */
package com.torrerio.services.security.storages;

import java.util.List;

/**
 * 查询资源参数
 */
public class SearchResourceParameter {
    public Integer permission;
    public List<String> principalList;
    public List<Integer> principalTypeList;
    public List<Integer> resourceTypeList;
}
