package com.torrerio.services.components.commontypes;

/**
 * 空间查询模式。
 */
public enum SpatialQueryMode {

    /**
     * 无查询。
     */
    NONE,
    /**
     * 严格按主字段值相等的空间查询。
     */
    IDENTITY,
    /**
     * 相离的空间查询。
     */
    DISJOINT,
    /**
     * 相交的空间查询。
     */
    INTERSECT,
    /**
     * 相邻的空间查询。
     */
    TOUCH,
    /**
     * 重叠的空间查询。
     */
    OVERLAP,
    /**
     * 交叉的空间查询。
     */
    CROSS,
    /**
     * 在范围内的空间查询。
     */
    WITHIN,
    /**
     * 包含的空间查询。
     */
    CONTAIN,
    /**
     * 内部相交的空间查询。
     */
    INNERINTERSECT,
    /**
     * 某距离范围内的空间查询。
     */
    DWITHIN,
    /**
     * 某距离范围外的空间查询。
     */
    BEYOND,
    /**
     * 相等的空间查询。
     */
    EQUALS,
    /**
     * 外包矩形相交的空间查询。
     */
    BBOX

}
