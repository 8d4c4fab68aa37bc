/*
 * Wraps the class name of one cluster service filter type; one constructor leaves the name null
 * and the other sets it.
 */
package com.torrerio.server.config;

import java.io.Serializable;

/**
 * 一种集群服务过滤器：实现类的类名。由类路径上的扩展描述文件声明。
 */
public class ClusterServiceFilterTypeInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    public String className;

    public ClusterServiceFilterTypeInfo() {
    }

    public ClusterServiceFilterTypeInfo(String className) {
        this.className = className;
    }
}
