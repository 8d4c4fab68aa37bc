/*
 * Declares one constant, NDVI, the only non-null value of this type.
 */
package com.torrerio.services.components.commontypes;

/**
 * 栅格函数类型
 */
public enum RasterFunctionType {
    NDVI;
}
