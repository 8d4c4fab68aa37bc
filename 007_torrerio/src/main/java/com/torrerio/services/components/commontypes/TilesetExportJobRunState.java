/*
 * Lists the three run states stored in an export job's state.
 */
package com.torrerio.services.components.commontypes;

public enum TilesetExportJobRunState {
    /**
     * 正在运行
     */
    RUNNING,

    /**
     * 停止
     */
    STOPPED,

    /**
     * 完成
     */
    COMPLETED
}
