package com.torrerio.services.components.commontypes;

/**
 * 文本对齐方向
 */
public enum StringAlignment {

    /**
     * 水平居中
     */
    CENTER,
    /**
     * 水平对齐（最前，最后对齐，中间均匀分布）
     */
    DISTRIBUTED,
    /**
     * 水平左对齐
     */
    LEFT,
    /**
     * 水平右对齐
     */
    RIGHT
}
