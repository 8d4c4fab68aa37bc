/*
 * Renaming a constant changes its name(), which breaks the name-based conversion.
 */
package com.torrerio.services.components.commontypes;

/**
 * 地图的颜色模式（常量与引擎同名，按名称相互转换）
 */
public enum MapColorMode {
    DEFAULT,
    BLACKWHITE,
    GRAY,
    BLACK_WHITE_REVERSE,
    ONLY_BLACK_WHITE_PICTURE;
}
