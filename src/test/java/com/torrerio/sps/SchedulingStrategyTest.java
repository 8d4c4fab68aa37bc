/*
 * Feeds four always-ready executions with different group priorities to the FIFO and PRIORITY
 * strategies and records the order in which each strategy picks them. After each pick the chosen
 * execution is removed from the waiting list, so four picks give the full order.
 */
package com.torrerio.sps;

import static org.junit.Assert.assertEquals;

import com.torrerio.sps.core.executor.schedule.AfterRunningListener;
import com.torrerio.sps.core.executor.schedule.BeforeRunningListener;
import com.torrerio.sps.core.executor.schedule.ISchedulable;
import com.torrerio.sps.core.executor.schedule.ISchedulingStrategy;
import com.torrerio.sps.core.executor.schedule.SchedulableGroup;
import com.torrerio.sps.core.executor.schedule.ScheduleContext;
import com.torrerio.sps.core.executor.schedule.SchedulingStrategyManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * Waiting executions are taken in submission order under FIFO and by group priority under
 * PRIORITY.
 */
public class SchedulingStrategyTest {

    /**
     * Serves as both the schedulable and its own group, is always ready, and ignores listeners, so
     * priority and list position are the only things that differ. The name is used only to record
     * the order.
     */
    private static final class Execution implements ISchedulable, SchedulableGroup {
        private final String name;
        private final int priority;

        Execution(String name, int priority) {
            this.name = name;
            this.priority = priority;
        }

        @Override public boolean isReady() { return true; }
        @Override public void addBeforeRunningListener(BeforeRunningListener l) { }
        @Override public void removeBeforeRunningListener(BeforeRunningListener l) { }
        @Override public void addAfterRunningListener(AfterRunningListener l) { }
        @Override public void removeAfterRunningListener(AfterRunningListener l) { }
        @Override public void schedule() { }
        /**
         * Returns itself so the strategy reads the priority from the same object it picks.
         */
        @Override public SchedulableGroup getSchedulableGroup() { return this; }
        @Override public int getMaxConcurrency() { return 1; }
        @Override public boolean hasNext() { return true; }
        @Override public int getPriority() { return priority; }
    }

    private static List<String> drain(String strategyName) {
        ISchedulingStrategy strategy = SchedulingStrategyManager.getInstance().getSchedulingStrategy(strategyName);
        assertEquals(strategyName, strategy.getName());
        // The list is in submission order. Two executions share priority 0 so that tie handling
        // shows in the result.
        List<ISchedulable> waiting = new ArrayList<>(Arrays.asList(
                new Execution("low", -1), new Execution("normal", 0), new Execution("high", 5), new Execution("normal2", 0)));
        List<String> order = new ArrayList<>();
        while (!waiting.isEmpty()) {
            // Only the waiting list is supplied; the other two context arguments are null. The
            // cast back is valid because only `Execution` objects are waiting.
            Execution next = (Execution) strategy.scheduling(new ScheduleContext(null, waiting, null));
            order.add(next.name);
            waiting.remove(next);
        }
        return order;
    }

    @Test
    public void fifoTakesExecutionsInSubmissionOrder() {
        assertEquals(Arrays.asList("low", "normal", "high", "normal2"), drain("FIFO"));
    }

    @Test
    public void priorityTakesTheHighestPriorityFirst() {
        // The highest priority (5) comes first and the lowest (-1) last. The two executions with
        // priority 0 keep their submission order between them.
        assertEquals(Arrays.asList("high", "normal", "normal2", "low"), drain("PRIORITY"));
    }
}
