/*
 * Holds four public lists of resources, principals and their type codes for a delete.
 */
package com.torrerio.services.security.storages;

import java.util.List;

/**
 * 删除资源参数
 */
public class DeleteResourceParameter {
    public List<String> resourceList;
    public List<Integer> resourceTypeList;
    public List<String> principalList;
    public List<Integer> principalTypeList;
}
