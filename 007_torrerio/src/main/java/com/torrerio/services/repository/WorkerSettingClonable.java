package com.torrerio.services.repository;

/**
 * 临时对象仓库设置在交给工作进程前需要调整时实现此接口，例如主进程使用的本地存储位置不能被工作进程共用。
 */
public interface WorkerSettingClonable {

    /**
     * @return 供工作进程使用的设置副本
     */
    RepositorySetting cloneForWorkerSetting();
}
