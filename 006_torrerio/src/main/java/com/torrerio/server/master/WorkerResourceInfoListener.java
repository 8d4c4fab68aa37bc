/*
 * Callback that WorkerMonitor resource reports are delivered to, one report per call.
 */
package com.torrerio.server.master;

import com.torrerio.server.commontypes.WorkerResourceInfo;

/**
 * 报告接受者接口
 */
public interface WorkerResourceInfoListener {
    public void reported(WorkerResourceInfo reportInfo);
}
