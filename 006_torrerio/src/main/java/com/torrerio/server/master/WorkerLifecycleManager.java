/*
 * Starts, restarts and stops worker processes to match a list of start parameters. update adds a
 * RestartableWorkerProcess for each new worker id, starts it and hooks an abnormal-exit listener
 * that routes to onWorkerExitedAbnormal for a restart. Ids absent from the new list are dropped,
 * waited on for an idle report, terminated and their ports released. workerIds,
 * restartableProcesses, processById and runningWorkers are shared state under the instance lock,
 * which update, onWorkerExitedAbnormal, destroy and the setters take. The collaborators that
 * update uses must be set first; only the stopping and recovery-failed processers start as null
 * objects that can be called unset.
 */
package com.torrerio.server.master;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.torrerio.server.api.WorkerExitedAbnormalProcesser;
import com.torrerio.server.api.WorkerRecoveredProcesser;
import com.torrerio.server.api.WorkerRecoveryFailedProcesser;
import com.torrerio.server.api.WorkerStartExceptionProcesser;
import com.torrerio.server.api.WorkerStartedProcesser;
import com.torrerio.server.api.WorkerStoppingProcesser;
import com.torrerio.server.api.WorkerUpdatedProcesser;
import com.torrerio.server.commontypes.WorkerId;
import com.torrerio.server.commontypes.WorkerStartParam;
import com.torrerio.server.host.webapp.ProcessManager;
import com.torrerio.server.impl.resource.Resource;
import com.torrerio.server.worker.WorkerProcess;
import com.torrerio.server.worker.WorkerProcessStarter;
import com.torrerio.services.util.Factory;
import com.torrerio.services.util.LogExceptionMethodInvokingHelper;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.MethodInvokingHelper;
import com.torrerio.services.util.ResourceManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.cal10n.LocLogger;

/**
 * 管理Worker的生命周期.
 */
@SuppressWarnings("Duplicates")

public class WorkerLifecycleManager {
    private static ResourceManager resourceManager = new ResourceManager(Resource.class);
    private static LocLogger logger = LogUtil.getLocLogger(WorkerLifecycleManager.class, resourceManager);

    private WorkerBeanFactory beanFactory;
    private WorkerStartedProcesser startedProcesser;
    private LogExceptionMethodInvokingHelper<WorkerStartExceptionProcesser> startExceptionHelper;
    private WorkerMonitor monitor;
    private WorkerProcessStarter processStarter;
    private Factory<WorkerProcess> processFactory;
    private WorkerExitedAbnormalProcesser exitedAbnormalProcesser;
    private WorkerRecoveredProcesser recoveredProcesser;
    /**
     * Holds every worker added by update, in start order; the removal pass walks it to find ids
     * missing from a new parameter list.
     */
    private List<RestartableWorkerProcess> restartableProcesses = Lists.newArrayList();
    /**
     * Holds the ids already handed to update; add returning false is what keeps a repeated id from
     * being started twice.
     */
    private Set<String> workerIds = Sets.newHashSet();
    /**
     * Lets onWorkerExitedAbnormal find the process to restart from the WorkerId passed to its
     * listener.
     */
    private Map<WorkerId, RestartableWorkerProcess> processById = Maps.newHashMap();

    /**
     * 当前运行中的Worker,与当前可用的Worker相比，可能有滞后性，运行中的Worker若是执行停止或更新，则工作Worker可能已减少。
     * 当可用的Worker没有时候，停止的操作更偏向于当前运行中的Worker
     */
    private Set<WorkerId> runningWorkers = Sets.newHashSet();
    private WorkerStoppingProcesser stoppingProcesser = MethodInvokingHelper
            .nullObject(WorkerStoppingProcesser.class);
    private WorkerUpdatedProcesser updatedProcesser;
    private WorkerRecoveryFailedProcesser recoveryFailedProcesser = MethodInvokingHelper
            .nullObject(WorkerRecoveryFailedProcesser.class);
    private WorkerStartParamFactory startParamFactory;
    private CachedUpdaterFactory cachedUpdaterFactory;

    public synchronized void setCachedUpdaterFactory(CachedUpdaterFactory cachedUpdaterFactory) {
        this.cachedUpdaterFactory = cachedUpdaterFactory;
    }

    public synchronized void setWorkerStartParamFactory(WorkerStartParamFactory workerStartParamFactory) {
        this.startParamFactory = workerStartParamFactory;
    }

    public synchronized void setWorkerExitedAbnormalProcesser(WorkerExitedAbnormalProcesser value) {
        exitedAbnormalProcesser = value;
    }

    public synchronized void setWorkerRecoveredProcesser(WorkerRecoveredProcesser value) {
        recoveredProcesser = value;
    }

    public synchronized void setWorkerStartExceptionProcesser(WorkerStartExceptionProcesser value) {
        this.startExceptionHelper = new LogExceptionMethodInvokingHelper<>(WorkerStartExceptionProcesser.class,
                value, logger);
    }

    public synchronized void setWorkerRecoveryFailedProcesser(WorkerRecoveryFailedProcesser value) {
        this.recoveryFailedProcesser = value;
    }

    public synchronized void setWorkerMonitor(WorkerMonitor value) {
        monitor = value;
    }

    public synchronized void setWorkerProcessFactory(Factory<WorkerProcess> value) {
        processFactory = value;
    }

    public synchronized void setProcessStarter(WorkerProcessStarter value) {
        processStarter = value;
    }

    /**
     * Returns the live set itself and reads it without taking the lock.
     */
    public Set<String> getWorkerIds() {
        return workerIds;
    }

    /**
     * {@link #update(WorkerStartParam[], int)}
     */
    public synchronized void update(WorkerStartParam[] newStartParams) {
        // A zero wait still lets each removed worker's idle wait sleep one second, because
        // untilReportIdle sleeps before it checks.
        update(newStartParams, 0);
    }


    /**
     * 根据参数列表更新Worker列表，启动新增的Worker,停止已经不存在的Worker.
     *
     * @param newStartParams  {@link WorkerStartParam}
     * @param waitToDisposeTime 等待的时间,单位秒
     */
    public synchronized void update(WorkerStartParam[] newStartParams, int waitToDisposeTime) {
        Set<String> workerIdsOfNewStartParams = Sets.newHashSetWithExpectedSize(newStartParams.length);

        for (final WorkerStartParam param : newStartParams) {
            final WorkerId workerId = new WorkerId(param.workerId);

            workerIdsOfNewStartParams.add(param.workerId);

            // Only ids not seen before are started; a param for an id already in workerIds is
            // ignored even if its other fields changed.
            if (workerIds.add(param.workerId)) {
                RestartableWorkerProcess restartable = new RestartableWorkerProcess()
                        .setStartParam(param)
                        .setMonitor(monitor)
                        .setProcessFactory(processFactory)
                        .setProcessStarter(processStarter);
                restartableProcesses.add(restartable);
                processById.put(new WorkerId(param.workerId), restartable);
                try {
                    restartable.start();
                    // The listener is attached only after start returns, so a start that throws
                    // leaves no restart hook. That id still stays in workerIds,
                    // restartableProcesses and processById, so later updates with that id do not
                    // start it again.
                    restartable.addListener(new AbstractProcessListener() {
                        @Override
                        public void processExitedAbnormal(String message) {
                            // Detaching the listener while onWorkerExitedAbnormal calls start on
                            // the same process keeps exit events raised during that restart from
                            // re-entering this handler; it is reattached afterwards.
                            restartable.removeListener(this);
                            WorkerLifecycleManager.this.onWorkerExitedAbnormal(workerId, message);
                            restartable.addListener(this);

                            //上报实例设置启动成功
                            WorkerLifecycleManager.this.startedProcesser.processStarted(param);
                        }
                    });

                    // A worker joins runningWorkers only after start succeeds, and
                    // startedProcesser is told only then.
                    runningWorkers.add(workerId);
                    startedProcesser.processStarted(param);
                } catch (Exception e) {
                    // A failed start is reported through startExceptionHelper with the param and
                    // exception, and the loop carries on with the next param.
                    startExceptionHelper.warn("start worker "
                            + param.toString()).process(param, e);
                }
            }
        }

        // 把新的参数列表中没有的WorkSet停止
        // port in removed worker, which may be available for later start
        List<WorkerId> removedWorkers = Lists.newLinkedList();
        Set<Integer> removedPorts = Sets.newHashSet();
        for (Iterator<RestartableWorkerProcess> iterator = restartableProcesses.iterator(); iterator.hasNext(); ) {
            RestartableWorkerProcess restartable = iterator.next();
            // Removal is by id alone; with an empty newStartParams, every process is removed and
            // terminated.
            if (!workerIdsOfNewStartParams.contains(restartable.getWorkerId())) {
                iterator.remove();
                removedWorkers.add(new WorkerId(restartable.getWorkerId()));
                try {
                    // A port that cannot be read or parsed is only logged at debug level, so that
                    // worker's port is not released at the end.
                    removedPorts.add(Integer.valueOf(restartable.getStartParam().port)); // may throws.
                } catch (Exception e) {
                    logger.debug("Exception occur when collectting removed worker port .", e);
                }
            }
        }

        // Listeners learn of the smaller running set before the removed workers are waited on or
        // terminated.
        runningWorkers.removeAll(removedWorkers);
        updatedProcesser.processAvailableWorkerUpdated(Collections.unmodifiableList(Lists
                .newArrayList(runningWorkers)));

        List<WaitReportIdleListener> waitReportIdleListeners = new ArrayList<>();
        try {
            // Workers are waited on one after another, so the longest total wait grows with the
            // number removed. With waitToDisposeTime 5, each worker can take up to six one-second
            // sleeps. An exception ends the waiting early, but termination below still runs.
            for (WorkerId removeWorkerId : removedWorkers) {
                logger.info("wait for worker " + removeWorkerId.toExternalForm() + " process to destroy");
                WaitReportIdleListener reportIdleListener = new WaitReportIdleListener().id(removeWorkerId.toExternalForm());
                waitReportIdleListeners.add(reportIdleListener);
                monitor.addListener(reportIdleListener);
                reportIdleListener.untilReportIdle(waitToDisposeTime);
                logger.info("confirm worker " + removeWorkerId.toExternalForm() + " idle,ready to destory");
            }
        } catch (Exception e) {
            logger.info(e.getMessage(), e);
        } finally {
            // Idle listeners are removed from the monitor whatever happened, so none outlive this
            // call.
            for (WaitReportIdleListener listener : waitReportIdleListeners) {
                monitor.removeListener(listener);
            }
        }

        terminateWorkers(Collections.unmodifiableList(removedWorkers));

        // 删除以前的Worker
        for (WorkerId workerId : removedWorkers) {
            // Only now can a removed id be started again by a later update.
            workerIds.remove(workerId.toExternalForm());
            cachedUpdaterFactory.remove(workerId);
        }
        // 释放所有释放端口
        startParamFactory.releasePort(removedPorts);
    }

    /**
     * Called from the exit listener; because it is synchronized, it waits for any running update
     * to finish. Ids no longer in processById, and those ProcessManager expects to be DEAD, are
     * not restarted.
     */
    private synchronized void onWorkerExitedAbnormal(WorkerId workerId, String message) {
        final RestartableWorkerProcess process = processById.get(workerId);
        if (process == null) {
            return;
        } else if (ProcessManager.getInstance().getProcessState(workerId.toString()) ==
                ProcessManager.ExpectedProcessState.DEAD) {
            // worker对应的进程已经DEAD，不再重启
            return;
        }

        exitedAbnormalProcesser.processExitedAbnormal(workerId);
        logger.warn("worker " + workerId + " exit abnormal, begin to restart.");

        WorkerStartParam param = process.getStartParam();
        try {
            // Restarts the same RestartableWorkerProcess with its stored param. On success the
            // worker stays in runningWorkers. On failure it is dropped, the available list is
            // republished, and the recovery-failed processer gets the param and exception.
            process.start();
            recoveredProcesser.processRecovered(workerId);
        } catch (Exception e) {
            runningWorkers.remove(workerId);
            updatedProcesser.processAvailableWorkerUpdated(Lists.newArrayList(runningWorkers));
            recoveryFailedProcesser.processRecoveryFailed(param, e);
        }
    }

    public synchronized void setWorkerStoppingProcesser(WorkerStoppingProcesser value) {
        stoppingProcesser = value;
    }

    public synchronized void setWorkerUpdatedProcesser(WorkerUpdatedProcesser value) {
        updatedProcesser = value;
    }

    /**
     * Not synchronized itself; update calls it under the lock. The stopping processer sees the
     * whole list once before any worker's terminator is called, and an empty list skips both.
     */
    private void terminateWorkers(List<WorkerId> workerIds) {
        if (workerIds.isEmpty()) {
            return;
        }
        stoppingProcesser.processStopping(workerIds);
        for (WorkerId workerId : workerIds) {
            logger.info("worker " + workerId.toExternalForm() + " destroy started");
            beanFactory.getWorkerTerminator(workerId.toExternalForm()).terminate();
            logger.info("worker " + workerId.toExternalForm() + " destroy done");
        }
    }

    public synchronized void setWorkerBeanFactory(WorkerBeanFactory value) {
        beanFactory = value;
    }

    public synchronized void setWorkerStartedProcesser(WorkerStartedProcesser value) {
        startedProcesser = value;
    }

    /**
     * Terminates every worker still in runningWorkers but leaves all the collections as they are.
     */
    public synchronized void destroy() {
        for (WorkerId workerId : runningWorkers) {
            beanFactory.getWorkerTerminator(workerId.toExternalForm()).terminate();
        }
    }
}
