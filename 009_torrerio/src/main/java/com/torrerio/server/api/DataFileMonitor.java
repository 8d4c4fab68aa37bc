package com.torrerio.server.api;

import com.torrerio.services.components.spi.Disposable;

/**
 * 监视服务所用的工作空间文件，文件变化时通知监听者。
 */
public interface DataFileMonitor extends Disposable {

    /** Told about a changed workspace file. */
    interface Listener {
        void workspaceFileChanged(String path);
    }

    void addListener(Listener listener);

    /** Starts checking the files every interval seconds. */
    void startMonitor(int interval);
}
