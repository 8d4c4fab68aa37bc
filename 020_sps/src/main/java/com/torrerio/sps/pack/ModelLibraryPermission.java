package com.torrerio.sps.pack;

/**
 * 模型包工具识别码管理
 */
public enum ModelLibraryPermission {
    /**
     * 运行
     */
    RUN,
    /**
     * 读
     */
    READ,
    /**
     * 编辑
     */
    EDIT;

}
