/*
 * Holds the outcome of probing one dependent service: its name and whether it answered. toString
 * gives, for example, name alive or name not alive.
 */
package com.torrerio.server.host.webapp;

/**
 * 一次依赖服务探测的结果：服务名，以及服务是否可达。
 */
public class DetectResult {
    private final String serviceName;
    private final boolean status;

    public DetectResult(String serviceName, boolean status) {
        this.serviceName = serviceName;
        this.status = status;
    }

    public String getServiceName() {
        return serviceName;
    }

    /** True when the service answered. */
    public boolean getStatus() {
        return status;
    }

    @Override
    public String toString() {
        return serviceName + (status ? " alive" : " not alive");
    }
}
