package com.torrerio.services.components.commontypes;

/**
 * Dataset file formats. The trailing semicolon ends the constant list so members can follow.
 */
public enum BigDataFileShareDatasetInfoType {
    /**
     * csv 格式文件
     */
    CSV,
    /**
     * udb 格式文件
     */
    UDB,
    /**
     * IndexedHdfs 格式文件
     */
    INDEXEDHDFS,
    /**
     * tif 格式文件
     */
    TIFFILE,
    /**
     * udbx 格式文件
     */
    UDBX,
    ;
}
