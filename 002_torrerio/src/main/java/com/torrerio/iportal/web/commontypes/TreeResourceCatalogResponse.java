/*
 * Response for a tree catalog request. total starts at 0 and version at "1.0.0" unless a caller
 * overwrites them.
 */
package com.torrerio.iportal.web.commontypes;

import com.torrerio.services.components.commontypes.SearchParameter;

import java.util.List;

public class TreeResourceCatalogResponse {
    /**
     * 本次请求的返回的id
     */
    public String id;

    /**
     * 查询相关参数，映射到数据库的查询。
     */
    public SearchParameter searchParameter;

    /**
     * 本次返回的各项父目录的属性。
     */
    public List<TreeResourceChild> children;

    /**
     * 本次请求的总数。
     */
    public Integer total = 0;

    /**
     * API版本
     */
    public String version = "1.0.0";
}
