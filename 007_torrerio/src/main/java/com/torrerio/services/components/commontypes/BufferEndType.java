/*
 * Renaming ROUND or FLAT would break the name-based conversion described below.
 */
package com.torrerio.services.components.commontypes;

/**
 * 线缓冲区的端点类型（常量与引擎同名，按名称转换）
 */
public enum BufferEndType {
    ROUND,
    FLAT;
}
