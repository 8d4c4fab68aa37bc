/*
 * Base settings for a temporary object repository, where type selects the backend and shareable()
 * answers true unless a subclass overrides it.
 */
package com.torrerio.services.repository;

import java.io.Serializable;

/**
 * 临时对象仓库的设置，type 指明仓库的后端类型。各后端的设置类继承此类。
 */
public class RepositorySetting implements Serializable {

    private static final long serialVersionUID = 1L;

    public RepositoryType type;

    /**
     * 仓库中的内容能否被多个服务节点共享。保存在本进程内存或本地磁盘中的仓库不能共享，这类设置返回 false。
     *
     * @return 默认返回 true
     */
    public boolean shareable() {
        return true;
    }
}
