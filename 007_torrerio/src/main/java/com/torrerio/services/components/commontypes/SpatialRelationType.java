/*
 * Lists the spatial relations between geometries: within, contain and intersect.
 */
package com.torrerio.services.components.commontypes;

/**
 * 空间关系类型（常量与引擎同名，按名称相互转换）
 */
public enum SpatialRelationType {
    WITHIN,
    CONTAIN,
    INTERSECT;
}
