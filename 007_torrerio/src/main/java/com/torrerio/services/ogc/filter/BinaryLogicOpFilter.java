package com.torrerio.services.ogc.filter;

/**
 * 二元逻辑运算过滤条件的标记接口。
 * 
 */
public interface BinaryLogicOpFilter {

}
