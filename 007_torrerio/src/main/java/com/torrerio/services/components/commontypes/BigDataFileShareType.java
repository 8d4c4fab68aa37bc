/*
 * Where a big-data file share lives: a local or mounted folder, or HDFS.
 */
package com.torrerio.services.components.commontypes;

public enum BigDataFileShareType {
    /**
     * 本地或已挂载文件
     */
    FOLDER,
    /**
     * HDFS文件
     */
    HDFS;

}
