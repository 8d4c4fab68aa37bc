/*
 * Hands out one request counter per WorkerId, created on first request and cached. In default mode
 * the counter ignores calls and always reports 0; otherwise it is an atomic counter.
 */
package com.torrerio.server.master;

import com.google.common.collect.Maps;
import com.torrerio.server.commontypes.WorkerId;

import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicLong;

public class RequestCounterManager {
    private ConcurrentMap<WorkerId, WorkerRequestCounter> counters = Maps.newConcurrentMap();
    /**
     * Read only when a counter is first created for a worker. Changing it later does not replace
     * counters already in the map.
     */
    private boolean defaultMode = true;

    public void setDefaultMode(boolean isDefaultMode) {
        this.defaultMode = isDefaultMode;
    }

    public WorkerRequestCounter getCounter(WorkerId workerId) {
        WorkerRequestCounter counter = counters.get(workerId);
        if (counter == null) {
            WorkerRequestCounter cnt;
            if (defaultMode) {
                cnt = new DoNothingWorkerRequestCounter();
            } else {
                cnt = new WorkerRequestCounterImpl(workerId);
            }
            // putIfAbsent followed by get makes concurrent first callers for the same id all
            // receive the one stored instance; any losing candidate is thrown away.
            counters.putIfAbsent(workerId, cnt);
            counter = counters.get(workerId);
        }
        return counter;
    }


    public interface WorkerRequestCounter {
        void increase();

        void decrease();

        long getCount();
    }

    class DoNothingWorkerRequestCounter implements WorkerRequestCounter {

        @Override
        public void increase() {

        }

        @Override
        public void decrease() {

        }

        @Override
        public long getCount() {
            return 0;
        }
    }

    class WorkerRequestCounterImpl implements WorkerRequestCounter {
        /**
         * Has no lower bound: calling decrease more often than increase drives it negative. For
         * example, two increases and three decreases give -1.
         */
        AtomicLong count = new AtomicLong();
        WorkerId workerId;

        WorkerRequestCounterImpl(WorkerId workerId) {
            this.workerId = workerId;
        }

        @Override
        public void increase() {
            count.incrementAndGet();
        }

        @Override
        public void decrease() {
            count.decrementAndGet();
        }

        @Override
        public long getCount() {
            return count.get();
        }
    }
}
