/*
 * No-op base for WorkerProcess.Listener, so subclasses override only the process events they need.
 */
package com.torrerio.server.master;

import com.torrerio.server.worker.WorkerProcess;

public abstract class AbstractProcessListener implements WorkerProcess.Listener {
    @Override
    public void processExited() { }

    @Override
    public void processExitedAbnormal(String reason) { }

    @Override
    public void lostControl() { }
}
