/*
 * Returns a new, not yet initialized DefaultTilesetExportRunner on every call, whatever the job
 * info holds.
 */
package com.torrerio.services.tilesource;

import com.torrerio.services.components.commontypes.TilesetExportJobInfo;

/**
 * 提供了 根据导出数据的配置来生成 一个导出任务的默认实现
 * 
 */
public class DefaultExportJobRunnerFactory implements ExportJobRunnerFactory {

    @Override
    public TilesetExportRunner newRunner(TilesetExportJobInfo<?, ?> info) {
        return new DefaultTilesetExportRunner();
    }
}
