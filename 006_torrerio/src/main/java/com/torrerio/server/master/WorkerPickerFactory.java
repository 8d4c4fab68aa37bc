/*
 * Chooses which workers to restart from their reported memory and request figures. create returns
 * a ResouceBasedRestartWorkerPicker for every mode, null included. Each picker keeps the previous
 * round's figures so that pickWorker can compare against them. pickWorker first collects a fresh
 * report from each worker through temporary WorkerResourceInfoListenerImpl listeners on the
 * monitor. It then applies a heap threshold and a steady-high off-heap rule, and finally replaces
 * the stored figures with this round's.
 */
package com.torrerio.server.master;

import com.torrerio.server.commontypes.WorkerResourceInfo;
import com.torrerio.server.config.RestartMode;
import com.torrerio.services.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.cal10n.LocLogger;

/**
 *  根据条件获取要重启worker的策略类
 */
public class WorkerPickerFactory {
    private RestartMode restartMode = RestartMode.RESOURCE_BASED_RESTART;
    private static final LocLogger logger = LogUtil.getLocLogger(WorkerPickerFactory.class);

    public RestartMode getRestartMode() {
        return restartMode;
    }

    public void setRestartMode(RestartMode restartMode) {
        this.restartMode = restartMode;
    }

    public RestartWorkerPicker create(WorkerMonitor monitor) {
        if (restartMode == null) {
            return new ResouceBasedRestartWorkerPicker(monitor);
        }
        switch (restartMode) {
            default:
                return new ResouceBasedRestartWorkerPicker(monitor);
        }
    }

    public class ResouceBasedRestartWorkerPicker implements RestartWorkerPicker {
        private WorkerMonitor monitor;
        /**
         * Holds the figures from the previous pickWorker call, keyed by worker id; this is empty
         * on the first call, so only the heap rule can apply then.
         */
        private HashMap<String, WorkerResourceInfo> lastInfos = new HashMap<>();

        public ResouceBasedRestartWorkerPicker(WorkerMonitor monitor) {
            this.monitor = monitor;
        }

        @Override
        public List<String> pickWorker(Set<String> workerIds) {
            List<WorkerResourceInfo> resultInfos = collectResourceInfo(workerIds);
            List<String> restartWorkers = new ArrayList<>();
            HashMap<String, WorkerResourceInfo> currentInfos = new HashMap<>();
            for (WorkerResourceInfo current : resultInfos) {
                // Recorded before any rule runs, so even a worker skipped by continue becomes the
                // baseline for the next call.
                currentInfos.put(current.getId(), current);
                // 堆内存使用率超过80%，需要重启
                if (current.heapMemoryUsed / current.heapMemoryMax > 0.8) {
                    restartWorkers.add(current.getId());
                } else if (lastInfos.containsKey(current.getId())) {
                    // 排除内存泄漏逻辑：同比增长，则内存泄露
                    WorkerResourceInfo last = lastInfos.get(current.getId());
                    // A zero previous off-heap value would be a divisor below, so such a worker is
                    // not judged this round.
                    if (last.nonHeapMemoryUsed == 0) {
                        // 上次收到的offHeap为0，无法比较
                        continue;
                    }
                    // With no requests last time, the worker is picked if it still has none and
                    // its off-heap use is above 512. In the other branch, 10 requests then 11 is a
                    // 0.1 change, and 1000 then 1100 off-heap is at most 0.1. Both are under 0.2
                    // and 1100 is above 512, so the worker is picked.
                    if (last.processingRequestCount == 0) {
                        if (current.processingRequestCount == 0 && current.nonHeapMemoryUsed > 512) {
                            restartWorkers.add(current.getId());
                        }
                    } else if (Math.abs(last.processingRequestCount - current.processingRequestCount) / (double) last.processingRequestCount < 0.2
                            && Math.abs(last.nonHeapMemoryUsed - current.nonHeapMemoryUsed) / last.nonHeapMemoryUsed < 0.2
                            && current.nonHeapMemoryUsed > 512) {
                        // 请求数与非堆内存变化都不大，但非堆内存仍然较高
                        restartWorkers.add(current.getId());
                    }
                }
            }
            // Workers with no report this round drop out of the history, so their next report is
            // judged as if seen for the first time.
            lastInfos.clear();
            lastInfos = currentInfos;
            logger.info("ScheduledRestartWorkerPicker result:" + restartWorkers.stream().collect(Collectors.joining(", ")));
            return restartWorkers;
        }

        /**
         * Workers are asked one at a time, each for up to four seconds. A worker that does not
         * report in time is left out of the result and so is not picked. An exception stops
         * collection and returns what was gathered so far.
         */
        private List<WorkerResourceInfo> collectResourceInfo(Set<String> workerIds) {
            List<WorkerResourceInfo> result = new ArrayList<>();
            List<WorkerResourceInfoListenerImpl> listeners = new ArrayList<>();
            try {
                for (String workerId : workerIds) {
                    WorkerResourceInfoListenerImpl listener = new WorkerResourceInfoListenerImpl().id(workerId);
                    listeners.add(listener);
                    monitor.addListener(listener);
                    // 最多等待约3秒获取上报
                    listener.untilReport(3);
                    WorkerResourceInfo resourceInfo = listener.getWorkerResourceInfo();
                    if (resourceInfo == null) {
                        logger.warn("get worker " + workerId + " resourceInfo failed, the worker " + workerId + " may be experiencing a memory leak");
                    } else {
                        result.add(resourceInfo);
                        logger.info("get worker " + workerId + " resourceInfo : " + resourceInfo.toString());
                    }
                }
            } catch (Exception e) {
                logger.info(e.getMessage(), e);
            } finally {
                for (WorkerResourceInfoListener listener : listeners) {
                    monitor.removeListener(listener);
                }
            }
            return result;
        }
    }

    /**
     * Holds the latest report whose id matches, while the waiting thread polls the volatile field.
     */
    class WorkerResourceInfoListenerImpl implements WorkerResourceInfoListener {
        private String workerId;
        private volatile WorkerResourceInfo resourceInfo;

        public WorkerResourceInfoListenerImpl id(String value) {
            this.workerId = value;
            return this;
        }

        /**
         * Sleeps in one-second steps until a report is held. untilReport(3) runs the loop for i =
         * 3, 2, 1 and 0, so at most four sleeps, then returns without error and leaves
         * getWorkerResourceInfo null.
         */
        public void untilReport(int second2Wait) throws Exception {
            for (int i = second2Wait; resourceInfo == null && i >= 0; ) {
                try {
                    Thread.sleep(1000);
                    i--;
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    throw new IllegalStateException(e);
                }
            }
        }

        public WorkerResourceInfo getWorkerResourceInfo() {
            return resourceInfo;
        }

        @Override
        public void reported(WorkerResourceInfo info) {
            if (StringUtils.equals(workerId, info.getId())) {
                this.resourceInfo = info;
            }
        }
    }
}
