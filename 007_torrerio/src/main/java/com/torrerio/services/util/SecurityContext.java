/*
 * Keeps a per-thread SecurityContext in a ThreadLocal. The setters return this, so a context can
 * be built in one chain before current binds it.
 */
package com.torrerio.services.util;

/**
 * 当前线程所处理请求的安全上下文：当前用户，以及集群中转发请求的主节点用户。
 */
public class SecurityContext {

    private static final ThreadLocal<SecurityContext> CURRENT = new ThreadLocal<SecurityContext>();

    private String user;

    private String clusterMasterUser;

    /**
     * 绑定到当前线程。
     */
    public static void current(SecurityContext context) {
        CURRENT.set(context);
    }

    /**
     * 解除当前线程的安全上下文。
     */
    public static void closeCurrent() {
        // Pooled threads keep ThreadLocal values between tasks, so this must be called when a
        // request ends, or its user carries over into the next task on that thread.
        CURRENT.remove();
    }

    public SecurityContext setUser(String user) {
        this.user = user;
        return this;
    }

    public SecurityContext setClusterMasterUser(String clusterMasterUser) {
        this.clusterMasterUser = clusterMasterUser;
        return this;
    }
}
