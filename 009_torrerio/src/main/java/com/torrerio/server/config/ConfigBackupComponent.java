package com.torrerio.server.config;

import com.torrerio.server.commontypes.BackupParameter;

import java.io.IOException;

/**
 * 配置备份组件接口
 */
public interface ConfigBackupComponent {

    /**
     * 远程备份文件到目标路径
     *
     * @param parameter 备份操作相关参数
     */
    void backup(BackupParameter parameter) throws IOException;
}
