package com.torrerio.services.tilesource;

import com.torrerio.services.components.commontypes.TilesetExportJobInfo;

/**
 * 负责将 任务描述信息 TilesetExportJobInfo 构建成一个实际的 可执行 导出任务
 */
public interface ExportJobRunnerFactory {

    /**
     * 根据 导出的配置信息 创建一个 导出任务
     * @param jobInfo
     * @return
     */
    TilesetExportRunner newRunner(TilesetExportJobInfo<?, ?> jobInfo);
}
