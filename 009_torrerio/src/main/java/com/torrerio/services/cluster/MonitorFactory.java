/*
 * Holds the one Monitor of the process, created when the class loads; getInstance always returns
 * that same object.
 */
package com.torrerio.services.cluster;

import com.torrerio.services.cluster.api.Monitor;

/**
 * 集群成员监视器的工厂：本进程只有一个 Monitor。
 */
public class MonitorFactory {

    private static final Monitor instance = new Monitor();

    private MonitorFactory() {
    }

    public static Monitor getInstance() {
        return instance;
    }
}
