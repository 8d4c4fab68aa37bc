/*
 * Contract for restarting one worker by id, returning a boolean.
 */
package com.torrerio.server.master;

public interface WorkerRestarter {
    /**
     * 重启指定的worker
     */
    boolean  restartWorker(String workerId);
}
