/*
 * Routes three kinds of worker events to listeners: full reports, idle reports and resource
 * reports. Each kind has its own delegate object built by SimpleEventHelper.createDelegate. The
 * add and remove methods register listeners on that delegate through SimpleEventHelper, and the
 * matching report method calls the delegate's callback. A listener is reached only through the
 * kind it was added for.
 */
package com.torrerio.server.master;

import com.torrerio.server.commontypes.WorkerReportingInfo;
import com.torrerio.server.commontypes.WorkerResourceInfo;
import com.torrerio.services.event.SimpleEventHelper;

public class WorkerMonitorImpl implements WorkerMonitor {
    private WorkerMoniterListener reportListeners = SimpleEventHelper
            .createDelegate(WorkerMoniterListener.class);

    private IdleWorkerMoniterListener idleListeners = SimpleEventHelper
            .createDelegate(IdleWorkerMoniterListener.class);

    private WorkerResourceInfoListener resourceInfoListeners = SimpleEventHelper
            .createDelegate(WorkerResourceInfoListener.class);

    @Override
    public void report(WorkerReportingInfo info) {
        // Listeners receive only the WorkerInfo inside the report, which WaitReportListener
        // matches by its id.
        reportListeners.reported(info.info);
    }

    @Override
    public void addListener(WorkerMoniterListener value) {
        SimpleEventHelper.addListener(reportListeners, value);
    }

    @Override
    public void removeListener(WorkerMoniterListener value) {
        SimpleEventHelper.removeListener(reportListeners, value);
    }

    @Override
    public void reportedIdle(String workerId, boolean idle) {
        idleListeners.reportedIdle(workerId, idle);
    }

    @Override
    public void addListener(IdleWorkerMoniterListener value) {
        SimpleEventHelper.addListener(idleListeners, value);
    }

    @Override
    public void removeListener(IdleWorkerMoniterListener value) {
        SimpleEventHelper.removeListener(idleListeners, value);
    }

    @Override
    public void report(WorkerResourceInfo info) {
        resourceInfoListeners.reported(info);
    }

    @Override
    public void addListener(WorkerResourceInfoListener value) {
        SimpleEventHelper.addListener(resourceInfoListeners, value);
    }

    @Override
    public void removeListener(WorkerResourceInfoListener value) {
        SimpleEventHelper.removeListener(resourceInfoListeners, value);
    }
}
