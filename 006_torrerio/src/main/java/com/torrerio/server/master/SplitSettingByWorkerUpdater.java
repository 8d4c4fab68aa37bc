/*
 * Splits the full instances setting among the current workers and pushes each worker's share to
 * that worker's own updater. The separator turns a setting, or just a new worker list, into "out"
 * and "in" assignments, and InstanceSettingUpdater applies all outs and waits for them before it
 * submits any ins. Calls to update and setWorkerUpdaters hold one lock, so assignments passed
 * through them are applied one at a time. Worker updates run on a pool sized to the worker count,
 * and a failure in any task comes back to the caller as an IllegalStateException.
 */
package com.torrerio.server.master;

import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Queues;
import com.torrerio.server.api.InstancesSettingSeparator;
import com.torrerio.server.api.InstancesSettingUpdater;
import com.torrerio.server.api.Lifecycle;
import com.torrerio.server.api.ServiceStatusManager;
import com.torrerio.server.common.MultiInstanceWorkspaceTool;
import com.torrerio.server.commontypes.InstancesSetting;
import com.torrerio.server.commontypes.InstancesSettingAssignResult;
import com.torrerio.server.commontypes.WorkerId;
import com.torrerio.server.commontypes.WorkerServiceAssignInfo;
import com.torrerio.server.config.ProviderSetting;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.NamedThreadFactory;
import com.torrerio.services.util.ResourceManager;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.slf4j.cal10n.LocLogger;

/**
 * {@link InstancesSettingUpdater 实例配置更新器}的默认实现。
 * 该实现将根据传入的master端实例配置和当前的vm列表，
 * 分别给每个vm分配服务实例，
 * 分配之后直接将此分配结果逐个地分别应用到每个vm端的服务实例上。
 */
public class SplitSettingByWorkerUpdater implements InstancesSettingUpdater ,Lifecycle {
    private static ResourceManager resourceManager = new ResourceManager("com.torrerio.server.impl.ServiceBeanBuilder");
    private static LocLogger logger = LogUtil.getLocLogger(SplitSettingByWorkerUpdater.class, resourceManager);
    private InstancesSettingSeparator separator;
    /**
     * The keys of the last map given to setWorkerUpdaters, kept as an array for the separator. It
     * is empty until that first call.
     */
    private WorkerId[] workerIds = {};
    /**
     * Looked up by the worker ids in each assignment, so every such id must be a key here or its
     * task gets a null updater.
     */
    private Map<WorkerId,InstancesSettingUpdater> updaters = Maps.newConcurrentMap();
    private ServiceStatusManager statusManager;
    /**
     * Held by update and setWorkerUpdaters so that changing the worker list and splitting a
     * setting never interleave.
     */
    private Object lock = new Object();
    private InstancesSetting setting;
    private InstanceSettingUpdater instanceUpdater = new InstanceSettingUpdater();
    /**
     *当worker 不在集群中，是否删除worker端服务实例目录
     */
    private boolean recycleWorkers;

    public boolean isRecycleWorkers() {
        return recycleWorkers;
    }

    public void setRecycleWorkers(boolean recycleWorkers) {
        this.recycleWorkers = recycleWorkers;
    }

    /**
     * Clones the setting so later changes by the caller do not alter what was split. Any failed
     * worker task makes this throw IllegalStateException while the lock is still held.
     */
    @Override
    public void update(InstancesSetting setting) {
        synchronized (lock) {
            this.setting = setting.clone();
            separateAndApply();
        }
    }

    private void separateAndApply() {
        InstancesSettingAssignResult result = separator.separate(setting,workerIds);
        applyAssignResult(result);
    }

    public void setServiceStatusManager(ServiceStatusManager value){
        statusManager = value;
    }


    /**
     * 设置{@link InstancesSettingUpdater 实例配置更新器集合}。
     * worker 和对应的实例的{@link InstancesSettingUpdater 实例配置更新器}之间的映射。
     */
    public void setWorkerUpdaters(Map<WorkerId,InstancesSettingUpdater> value){
        // Replaces the whole map, so workers missing from the new map are dropped, then resizes
        // the pool and reassigns the stored setting across the new worker list.
        synchronized (lock) {
            updaters.clear();
            updaters.putAll(value);
            workerIds = Iterables.toArray(value.keySet(), WorkerId.class);
            // Counts below 1 are skipped because a maximum pool size below 1
            // makes ThreadPoolExecutor throw IllegalArgumentException.
            instanceUpdater.reSize(workerIds.length);
            updateAssignResult();
        }
    }

    /**
     * 将现在的配置信息按照当前的worker列表重新进行计算分配结果，并进行iServer实例分发。
     */
    public void updateAssignResult(){
        // The separator is given only the worker ids, so this works from what the separator
        // already holds and not from the setting field here.
        InstancesSettingAssignResult reassignResult = separator.reassign(workerIds);
        applyAssignResult(reassignResult);
    }

    private void applyAssignResult(InstancesSettingAssignResult assignResult) {
        instanceUpdater.update(assignResult);
    }

    public void setInstancesSettingSeparator(InstancesSettingSeparator value){
        this.separator = value;
    }

    @Override
    public void start() {

    }

    /**
     * shutdownNow interrupts running tasks and discards queued ones. Any later update submits to a
     * shut-down ThreadPoolExecutor, which rejects the task with RejectedExecutionException.
     */
    @Override
    public void stop() {
        instanceUpdater.dispose();
    }


    /**
     * 将分配结果应用到各个worker：先处理移出的实例，再处理移入的实例，
     * 每一步都等待全部任务完成，任一任务失败时抛出异常。
     */
    class InstanceSettingUpdater{
        /**
         * Unbounded, so tasks beyond the current pool size wait here instead of being rejected.
         */
        LinkedBlockingQueue<Runnable> queue = Queues.newLinkedBlockingQueue();
        /**
         * Starts with one thread. reSize widens it to the worker count so each worker's task can
         * run at the same time.
         */
        ThreadPoolExecutor executor = new ThreadPoolExecutor(1,1,0, TimeUnit.MILLISECONDS,queue,new NamedThreadFactory("UpdateWorkerInstanceSettingThread"));
        public InstanceSettingUpdater(){
        }

        /**
         * Every out task finishes before any in task is submitted, so instances leaving workers
         * are applied before instances arriving on others.
         */
        public void update(InstancesSettingAssignResult reassignResult) {
            UpdateSettingInfo updateInfo = submitOutTasks(reassignResult);
            awaitTasks(updateInfo);
            updateInfo = submitInTasks(reassignResult);
            awaitTasks(updateInfo);
        }

        /**
         * ExecutionException is ignored because call catches every Exception itself and keeps it.
         * Once every future has finished, the first task that kept an exception (in submit order)
         * is rethrown. An interrupt restores the thread's flag and aborts the wait, while the
         * remaining tasks keep running.
         */
        private void awaitTasks(UpdateSettingInfo updateInfo) {
            for (Future<Boolean> future: updateInfo.futures) {
                try {
                    future.get();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    throw new IllegalStateException(e.getMessage(), e);
                } catch (ExecutionException e) {

                }
            }
            for (UpdateWorkerSettingTask task : updateInfo.tasks) {
                if(task.getException() != null){
                    throw new IllegalStateException(task.getException().getMessage(), task.getException());
                }
            }
        }

        /**
         * For each worker receiving instances, the workspace of every provider setting is made
         * sure to exist before the status manager marks the deployment and the task is queued.
         */
        private UpdateSettingInfo submitInTasks(InstancesSettingAssignResult reassignResult) {
            UpdateSettingInfo updateInfo = new UpdateSettingInfo();
            for (WorkerServiceAssignInfo in : reassignResult.ins) {
                for (ProviderSetting providerSetting : (List<ProviderSetting>) (List) in.afterReassign.providerSettings.toList()) {
                    MultiInstanceWorkspaceTool.ensureMultiInstanceWorkspaceExists(providerSetting,this,true, recycleWorkers);
                }
                statusManager.setDeployingToWorker(in.afterReassign.instanceNames, in.workerId, in.afterReassign.sequence);
                UpdateWorkerSettingTask task = new UpdateWorkerSettingTask(in.workerId,updaters.get(in.workerId), in.afterReassign);
                updateInfo.tasks.add(task);
                Future<Boolean> future = executor.submit(task);
                updateInfo.futures.add(future);
            }
            return updateInfo;
        }

        /**
         * Works like submitInTasks but without the workspace step, since these workers only keep
         * what remains after instances moved away.
         */
        private UpdateSettingInfo submitOutTasks(InstancesSettingAssignResult reassignResult) {
            UpdateSettingInfo updateInfo = new UpdateSettingInfo();
            for (WorkerServiceAssignInfo out : reassignResult.outs) {
                statusManager.setDeployingToWorker(out.afterReassign.instanceNames, out.workerId, out.afterReassign.sequence);
                UpdateWorkerSettingTask task = new UpdateWorkerSettingTask(out.workerId,updaters.get(out.workerId), out.afterReassign);
                updateInfo.tasks.add(task);
                Future<Boolean> future = executor.submit(task);
                updateInfo.futures.add(future);
            }
            return updateInfo;
        }

        /**
         * The order of the two setters keeps the core size from ever exceeding the maximum. When
         * growing from 1 to 4 the maximum is raised first, then the core. When shrinking from 4 to
         * 2 the core is lowered first, then the maximum.
         */
        public void reSize(int workerCount) {
            if (workerCount < 1) {
                return;
            }
            if (workerCount > executor.getMaximumPoolSize()) {
                executor.setMaximumPoolSize(workerCount);
                executor.setCorePoolSize(workerCount);
            } else {
                executor.setCorePoolSize(workerCount);
                executor.setMaximumPoolSize(workerCount);
            }
        }

        /**
         * The two lists are filled in step, so futures and tasks share the same order.
         */
        private class UpdateSettingInfo{
            List<Future<Boolean>>  futures = Lists.newArrayList();
            List<UpdateWorkerSettingTask> tasks = Lists.newArrayList();
        }

        public void dispose() {
            if (executor != null) {
                executor.shutdownNow();
            }
        }

        /**
         * call never throws. It returns false and keeps the exception, which awaitTasks reads
         * after the futures complete.
         */
        private class UpdateWorkerSettingTask implements Callable<Boolean>{
            private WorkerId workerId;
            private InstancesSettingUpdater updater;
            private InstancesSetting setting;
            private Exception exception;
            UpdateWorkerSettingTask(WorkerId workerId,InstancesSettingUpdater updater, InstancesSetting setting){
                this.workerId = workerId;
                this.updater = updater;
                this.setting = setting;
            }
            @Override
            public Boolean call() {
                try {
                    return applySetting();
                }catch (Exception e){
                    logger.warn("update worker '"+workerId+"'setting '"+ setting +"' failed.", e);
                    exception = e;
                    return false;
                }
            }

            /**
             * Copies the recycleWorkers flag onto the assigned setting object itself before
             * handing it to the worker's updater.
             */
            private boolean applySetting() {
                setting.isRecycleWorkers = recycleWorkers;
                updater.update(setting);
                return true;
            }

            public Exception getException(){
                return exception;
            }
        }
    }

}
