package com.torrerio.services.tilesource;

import com.torrerio.services.components.commontypes.TilesetExportJobConfig;
import com.torrerio.services.components.commontypes.TilesetExportJobState;

/**
 * 离线切图任务状态监听器
 */
public interface ExportJobRunnerListener {

    /**
     * 通知任务初始化状态
     *
     * @param jobId  离线切图任务id
     * @param config 离线切图任务配置信息
     * @param state  离线切图任务状态
     */
    public void notifyStateInited(
            String jobId,
            TilesetExportJobConfig<TileSourceInfo, TileSourceInfo> config,
            TilesetExportJobState state);


    /**
     * 通知任务状态更新
     *
     * @param jobId  离线切图任务id
     * @param config 离线切图任务配置信息
     * @param state  离线切图任务状态
     */
    public void notifyStateUpdated(
            String jobId,
            TilesetExportJobConfig<TileSourceInfo, TileSourceInfo> config,
            TilesetExportJobState state);
}
