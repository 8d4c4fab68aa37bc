package com.torrerio.services.rest.commontypes;

import com.torrerio.services.components.commontypes.DataReturnOption;

import java.io.Serializable;

/**
 * Field names are plain strings with no defaults. Unset names and retainedFields stay null, and
 * this class does no checks on them.
 */
public class GenerateSpatialDataPostParameter implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * 路由对象的路由标识字段
     */
    public String routeIDField;
    /**
     * 事件表名称
     */
    public String eventTable;
    /**
     * 事件表路由标识字段
     */
    public String eventRouteIDField;
    /**
     * 事件表 Measure 字段
     */
    public String measureField;
    /**
     * 事件表的起始 measure 字段
     */
    public String measureStartField;
    /**
     * 事件表的终止 measure 字段
     */
    public String measureEndField;
    /**
     * 事件表的 Measure 偏移字段
     */
    public String measureOffsetField;
    /**
     * 事件表事件回放出错信息字段
     */
    public String errorInfoField;
    /**
     * 要保留的字段
     */
    public String[] retainedFields;
    /**
     * 是否需要返回生成的结果数据
     */
    public DataReturnOption dataReturnOption;
    /**
     * 过滤事件表中满足某种关系的事件的 SQL
     */
    public String attributeFilter;

}
