package com.torrerio.services.tilesource;

import com.torrerio.services.components.commontypes.TilesetExportJobInfo;
import com.torrerio.services.components.commontypes.TilesetExportJobState;

/**
 * 切片导出任务执行
 *
 */
public interface TilesetExportRunner extends Runnable {
    /**
     * 切片导出任务初始化
     * @param jobId  切片导出任务 ID
     * @param exportJobInfo 切片导出任务信息
     * @param initialState  切片导出任务初始状态
     */
    public void init(String jobId, TilesetExportJobInfo<TileSourceInfo, TileSourceInfo> exportJobInfo, TilesetExportJobState initialState);

    /**
     * 获取切片导出任务 ID
     */
    public String getJobId();

    /**
     * 获取切片导出任务当前状态
     * @return 当前状态
     */
    public TilesetExportJobState getJobState();

    /**
     * 获取切片导出任务信息
     * @return 导出任务信息
     */
    public TilesetExportJobInfo<?, ?> getJobInfo();

    /**
     * 添加切片导出任务执行状态监听器
     * @param listener 监听器
     */
    public void addListener(ExportJobRunnerListener listener);

    /**
     * 取消切片导出任务
     */
    public void stop();
}
