/*
 * Runs schedules and cron patterns against the real clock. A monthly execution plan must hand a
 * previous run time at least 28 days old to the workflow's "since" item, a task that throws must
 * not stop the other scheduled tasks, and an hour step above 24 must be read as a repeat interval.
 * A cron pattern must also stay unchanged when the field above its cycle has not rolled over. The
 * timed tests start a whole second or more ahead and wait on latches with timeouts, stopping the
 * plan or scheduler in `finally`.
 */
package com.torrerio.sps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import cn.hutool.core.date.DateUnit;
import cn.hutool.core.date.DateUtil;

import com.torrerio.sps.core.parameters.DataDefinitionFactory;
import com.torrerio.sps.core.workflow.IDataItem;
import com.torrerio.sps.core.workflow.IWorkflow;
import com.torrerio.sps.core.workflow.impls.DefaultDataItem;
import com.torrerio.sps.core.workflow.impls.Workflow;
import com.torrerio.sps.executionplan.ITrigger;
import com.torrerio.sps.executionplan.impls.CronUtil;
import com.torrerio.sps.executionplan.impls.DefaultExecutionPlan;
import com.torrerio.sps.executionplan.impls.EnhancedScheduler;
import com.torrerio.sps.executionplan.impls.TimeTrigger;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BiFunction;

import org.junit.Test;

/**
 * A plan's time trigger runs on the schedule its cron pattern gives and hands the previous run time
 * to the workflow.
 */
public class TimeTriggerTest {

    /** The next whole second after two from now. */
    private static long soon() {
        // Integer division drops the milliseconds before adding two seconds. For example, 12345678
        // ms becomes 12345 s, then 12347 s, which is 12347000 ms: a whole second at least one
        // second ahead.
        return (System.currentTimeMillis() / 1000 + 2) * 1000;
    }

    @Test
    public void firstRunOfAMonthlyStepHandsOnATimeAMonthBack() throws Exception {
        // The item's id "since" is the id that `ITEMS_ID` names below, which is how the previous
        // run time reaches this item.
        DefaultDataItem<Date> since = new DefaultDataItem<>(DataDefinitionFactory.instance().createDataDefinition(Date.class));
        since.setId("since");
        IWorkflow workflow = new Workflow("monthly");
        workflow.addWorkflowItem(since);
        DefaultExecutionPlan plan = new DefaultExecutionPlan("monthlyPlan", workflow, false);

        long start = soon();
        TimeTrigger trigger = new TimeTrigger();
        trigger.setProperty(TimeTrigger.PATTERN, DateUtil.format(new Date(start), "s m H") + " * */1 ?");
        trigger.setProperty(TimeTrigger.START_TIMESTAMP, String.valueOf(start));
        trigger.setProperty(TimeTrigger.USE_DEFAULT_CRON_RULE, true);
        // The time types and the item ids are parallel arrays: the PREVIOUS time goes to "since".
        trigger.setProperty(TimeTrigger.TIME_TYPES, new TimeTrigger.TimeType[]{TimeTrigger.TimeType.PREVIOUS});
        trigger.setProperty(TimeTrigger.ITEMS_ID, new String[]{"since"});
        plan.addTrigger(trigger);
        assertTrue(plan.start());
        AtomicReference<Object> previous = new AtomicReference<>();
        CountDownLatch ran = new CountDownLatch(1);
        try {
            BiFunction<ITrigger, IWorkflow, IWorkflow> prepare = trigger.getBeforeExecuteFunc();
            // The original function is called first so that "since" is filled before it is read.
            // `compareAndSet` keeps only the value seen on the first run.
            trigger.setBeforeExecuteFunc((t, w) -> {
                IWorkflow prepared = prepare.apply(t, w);
                previous.compareAndSet(null, ((IDataItem<?>) prepared.getModel().getItem("since")).getValue());
                ran.countDown();
                return prepared;
            });
            // Waits up to 10 seconds for the first run. The plan is stopped even if the wait
            // fails.
            assertTrue("the trigger ran", ran.await(10, TimeUnit.SECONDS));
        } finally {
            plan.stop();
        }
        assertNotNull(previous.get());
        long back = start - ((Date) previous.get()).getTime();
        // 28 days is 2,419,200,000 ms, the length of the shortest month, so any previous monthly
        // run time is at least that far back.
        assertTrue("previous time " + back / DateUnit.DAY.getMillis() + " days back", back >= 28 * DateUnit.DAY.getMillis());
    }

    @Test
    public void failingTaskLeavesTheOtherTasksRunning() throws Exception {
        EnhancedScheduler scheduler = new EnhancedScheduler();
        long start = soon();
        CountDownLatch ran = new CountDownLatch(1);
        // Both tasks use the same pattern and start time, and the failing one throws on every run.
        // The healthy task counting down the latch within 5 seconds shows the failure did not stop
        // it.
        scheduler.schedule("failing", "0/60 * * * * ?", start, () -> {
            throw new IllegalStateException("task failure");
        });
        scheduler.schedule("healthy", "0/60 * * * * ?", start, ran::countDown);
        scheduler.start();
        try {
            assertTrue("the healthy task ran beside the failing one", ran.await(5, TimeUnit.SECONDS));
        } finally {
            scheduler.stop();
        }
    }

    @Test
    public void hourStepBeyondADayRepeatsEveryThoseHours() {
        EnhancedScheduler scheduler = new EnhancedScheduler();
        long now = System.currentTimeMillis();
        // The start is placed an hour in the past. Read as a 30-hour interval from the start, the
        // next run falls about 29 hours ahead. A plain cron reading of hour 0/30 matches only hour
        // 0, which would always be less than 24 hours away.
        scheduler.schedule("every30h", "0 0 0/30 * * ?", now - DateUnit.HOUR.getMillis(), () -> { });
        long next = scheduler.getNextExecuteTime("every30h");
        assertTrue("next run about 29 hours ahead, got " + (next - now) + " ms",
                next - now > 28 * DateUnit.HOUR.getMillis());
    }

    @Test
    public void cycleAboveAFieldThatHasNotRolledOverStaysUnchanged() {
        Calendar midMinute = Calendar.getInstance();
        // `clear()` zeroes every field, including milliseconds, before the date and time are set,
        // so the timestamp is exact.
        midMinute.clear();
        midMinute.set(2024, Calendar.MAY, 10, 20, 30, 15);
        // At 20:30:15 neither the minute nor the hour has just rolled over, so the hour-step
        // pattern is expected back unchanged.
        assertEquals("* * 0/5 * * *", CronUtil.calculateNext("* * 0/5 * * *", "* * 0/5 * * *", midMinute.getTimeInMillis()));
    }
}
