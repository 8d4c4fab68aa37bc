/*
 * Each test builds a small workflow from the test tools, runs it through DefaultWorkflowExecutor
 * or a single process item, and reads step outputs through SpsTests.output. They cover data passed
 * along a link, a precondition that stops a step, the progress of a failed rerun, a second
 * concurrent run that is refused, and a loop that is refused.
 */
package com.torrerio.sps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.torrerio.sps.core.events.WorkflowItemStatusChangedEvent;
import com.torrerio.sps.core.executor.DefaultWorkflowExecutor;
import com.torrerio.sps.core.filters.BooleanFilter;
import com.torrerio.sps.core.parameters.IInput;
import com.torrerio.sps.core.parameters.ParameterValueBuilder;
import com.torrerio.sps.core.workflow.IProcess;
import com.torrerio.sps.core.workflow.IProcessItem;
import com.torrerio.sps.core.workflow.IWorkflow;
import com.torrerio.sps.core.workflow.impls.PreconditionRelation;
import com.torrerio.sps.core.workflow.impls.Workflow;

import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;

/**
 * Workflows of the test tools run through the framework's executor.
 */
public class WorkflowRunTest {

    @Test
    public void secondStepTakesTheFirstStepsOutput() {
        IWorkflow workflow = new Workflow("twoSteps");
        IProcess add = SpsTests.create("add");
        IProcess twice = SpsTests.create("twice");
        // With 2 and 3 on add, the sum 5 reaches twice, which outputs 10.
        new ParameterValueBuilder(add).setValue("a", 2).setValue("b", 3);
        workflow.addProcesses(add, twice);
        workflow.connect(add, "sum", twice, "value");

        assertTrue(new DefaultWorkflowExecutor(workflow, false).execute());
        assertEquals(5, SpsTests.output(add, "sum"));
        assertEquals(10, SpsTests.output(twice, "result"));
    }

    @Test
    public void stepBehindAFailedPreconditionDoesNotRun() {
        IWorkflow workflow = new Workflow("guarded");
        IProcess check = SpsTests.create("isPositive");
        IProcess greet = SpsTests.create("greet");
        new ParameterValueBuilder(check).setValue("value", -1);
        new ParameterValueBuilder(greet).setValue("who", "world");
        workflow.addProcesses(check, greet);
        // An empty input name gives a precondition relation rather than a data link; the cast
        // fails the test otherwise.
        PreconditionRelation precondition = (PreconditionRelation) workflow.connect(check, "positive", greet, "");
        // The boolean filter lets greet run only when positive is true, and with -1 it is false.
        precondition.setFilter(new BooleanFilter());

        // The result of execute is not checked here; only the two outputs are.
        new DefaultWorkflowExecutor(workflow, false).execute();
        assertEquals(false, SpsTests.output(check, "positive"));
        // greet never ran, so its text output stays unset.
        assertNull(SpsTests.output(greet, "text"));
    }

    @Test
    public void stepRunAgainThatFailsBeforeAnyProgressReportsNone() throws Exception {
        IWorkflow workflow = new Workflow("rerun");
        IProcess add = SpsTests.create("add");
        new ParameterValueBuilder(add).setValue("a", 2).setValue("b", 3);
        workflow.addProcess(add);
        IProcessItem item = workflow.getItem(add);
        // The first run succeeds with both values set.
        assertTrue(item.execute());

        IInput b = add.getParameters().getInput("b");
        // Making b required and removing its value provider makes the next run fail before any
        // work.
        b.setRequired(true);
        b.setValueProvider(null);
        assertFalse(item.execute());
        // Progress must read 0 after the refused run, even though the first run completed.
        assertEquals(0, item.getProgress());
    }

    // A refused second execute() leaves the running flag and the active run's instance alone, so
    // the first run still finishes.
    @Test
    public void secondRunOfABusyExecutorIsRefusedAndLeavesTheFirstRunAlone() throws Exception {
        IWorkflow workflow = new Workflow("busy");
        IProcess add = SpsTests.create("add");
        IProcess twice = SpsTests.create("twice");
        new ParameterValueBuilder(add).setValue("a", 2).setValue("b", 3);
        workflow.addProcesses(add, twice);
        workflow.connect(add, "sum", twice, "value");
        DefaultWorkflowExecutor executor = new DefaultWorkflowExecutor(workflow, false);
        // Starts true, so the assertion below passes only if the second call really returned
        // false.
        AtomicBoolean secondRun = new AtomicBoolean(true);
        // While the first step runs, a second caller asks the same executor to run.
        executor.addWorkflowItemStatusChangedListener(workflow.getItem(add), event -> {
            // Only add's RUNNING status starts the second call, so it happens while the first run
            // is under way.
            if (event.getNewStatus() == WorkflowItemStatusChangedEvent.RUNNING) {
                // The second call runs on its own thread, and the join holds the first run inside
                // this listener until that call has answered, for up to 10 seconds.
                Thread second = new Thread(() -> secondRun.set(executor.execute()));
                second.start();
                try {
                    second.join(10000);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag so the interruption is not lost.
                    Thread.currentThread().interrupt();
                }
            }
        });

        assertTrue(executor.execute());
        assertFalse(secondRun.get());
        assertEquals(10, SpsTests.output(twice, "result"));
    }

    // A loop over several steps is reported and the run refused instead of overflowing the stack.
    @Test
    public void workflowWithALoopIsRefused() {
        IWorkflow workflow = new Workflow("loop");
        IProcess start = SpsTests.create("twice");
        IProcess add = SpsTests.create("add");
        IProcess back = SpsTests.create("twice");
        new ParameterValueBuilder(start).setValue("value", 1);
        workflow.addProcesses(start, add, back);
        workflow.connect(start, "result", add, "a");
        workflow.connect(add, "sum", back, "value");
        // This link closes the loop add → back → add; start only feeds into it.
        workflow.connect(back, "result", add, "b");

        // execute answers false instead of running the steps.
        assertFalse(new DefaultWorkflowExecutor(workflow, false).execute());
    }
}
