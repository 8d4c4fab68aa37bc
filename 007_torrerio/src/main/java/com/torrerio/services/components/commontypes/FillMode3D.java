package com.torrerio.services.components.commontypes;

/**
 * 三维对象的填充模式
 */
public enum FillMode3D {
}
