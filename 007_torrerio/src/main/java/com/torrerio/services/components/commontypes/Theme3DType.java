/*
 * Kinds of 3D theme. Theme3DRange and Theme3DUnique set RANGE3D and UNIQUE3D in their
 * constructors.
 */
package com.torrerio.services.components.commontypes;

/**
 * 三维专题图类型
 */
public enum Theme3DType {
    LABEL3D,
    RANGE3D,
    UNIQUE3D;
}
