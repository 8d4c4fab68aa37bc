package com.torrerio.services.components.commontypes;

/**
 * 删除要素时采用的方式
 */
public enum DeleteMode {
    /**
     * 根据ID的方式删除要素
     */
    IDS,
    /**
     * 根据查询参数的方式删除要素
     */
    SQL,
    /**
     * 删除所有要素
     */
    CLEARALL;
}
