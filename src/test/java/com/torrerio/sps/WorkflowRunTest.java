package com.torrerio.sps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.torrerio.sps.core.executor.DefaultWorkflowExecutor;
import com.torrerio.sps.core.filters.BooleanFilter;
import com.torrerio.sps.core.parameters.ParameterValueBuilder;
import com.torrerio.sps.core.workflow.IProcess;
import com.torrerio.sps.core.workflow.IWorkflow;
import com.torrerio.sps.core.workflow.impls.PreconditionRelation;
import com.torrerio.sps.core.workflow.impls.Workflow;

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
        PreconditionRelation precondition = (PreconditionRelation) workflow.connect(check, "positive", greet, "");
        precondition.setFilter(new BooleanFilter());

        new DefaultWorkflowExecutor(workflow, false).execute();
        assertEquals(false, SpsTests.output(check, "positive"));
        assertNull(SpsTests.output(greet, "text"));
    }
}
