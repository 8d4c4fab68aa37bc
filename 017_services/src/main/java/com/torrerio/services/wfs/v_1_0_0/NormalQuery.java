/*
 * QueryTool's Data path replaces a blank filter with "1=1".
 */
package com.torrerio.services.wfs.v_1_0_0;

/**
 * 按属性过滤条件查询，attributeFilter 为空时查询全部要素。
 */
public class NormalQuery extends Query {

    public String attributeFilter;
}
