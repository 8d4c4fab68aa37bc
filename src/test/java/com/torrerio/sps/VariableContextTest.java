package com.torrerio.sps;

import static org.junit.Assert.assertNotNull;

import com.torrerio.sps.core.utils.VariableContextUtils;
import com.torrerio.sps.core.workflow.IProcess;
import com.torrerio.sps.core.workflow.IProcessItem;
import com.torrerio.sps.core.workflow.IWorkflow;
import com.torrerio.sps.core.workflow.impls.Workflow;

import org.junit.Test;

/**
 * Refreshing the variable context of a step walks its upstream steps first, and still ends when
 * the steps feed each other in a loop.
 */
public class VariableContextTest {

    @Test(timeout = 10000)
    public void upstreamRefreshEndsWhenTwoStepsFeedEachOther() {
        IWorkflow workflow = new Workflow("loop");
        IProcess add = SpsTests.create("add");
        IProcess twice = SpsTests.create("twice");
        workflow.addProcesses(add, twice);
        workflow.connect(add, "sum", twice, "value");
        workflow.connect(twice, "result", add, "a");
        IProcessItem twiceItem = workflow.getItem(twice);

        VariableContextUtils.updateVariablePreContext(workflow, twiceItem);

        assertNotNull(twiceItem.getVariableContext());
    }
}
