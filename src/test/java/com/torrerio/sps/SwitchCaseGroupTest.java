/*
 * Builds a switch-case group holding one doubling step and its result item, with a line into the
 * group's output and a line from the group to a second step. It then checks that the output item
 * keeps its `Integer` type while the leaving line remains and loses it once that line is gone.
 */
package com.torrerio.sps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.torrerio.sps.core.utils.WorkflowRelationUtils;
import com.torrerio.sps.core.workflow.IDataItem;
import com.torrerio.sps.core.workflow.IProcess;
import com.torrerio.sps.core.workflow.IProcessItem;
import com.torrerio.sps.core.workflow.IWorkflow;
import com.torrerio.sps.core.workflow.impls.IWorkflowRelation;
import com.torrerio.sps.core.workflow.impls.SwitchCaseGroupItem;
import com.torrerio.sps.core.workflow.impls.Workflow;

import org.junit.Test;

/**
 * A switch-case group's output keeps its type while a line still leaves the group.
 */
public class SwitchCaseGroupTest {

    @Test
    public void groupOutputTypeFollowsTheLinesLeavingTheGroup() {
        IWorkflow workflow = new Workflow("group");
        IProcess inner = SpsTests.create("twice");
        IProcess outer = SpsTests.create("twice");
        // Both steps are doubling tools. The inner step and its "result" data item are moved into
        // the group; the outer step stays outside it.
        workflow.addProcesses(inner, outer);
        IProcessItem innerItem = workflow.getItem(inner);
        IDataItem innerResult = innerItem.getOrCreateOutputDataItem("result");
        SwitchCaseGroupItem group = new SwitchCaseGroupItem(workflow);
        group.addItem(innerItem);
        group.addItem(innerResult);
        // The first link feeds the inner result into the group's output item. The second link
        // carries the group's output to the outer step's "value" input.
        IWorkflowRelation intoOutput = WorkflowRelationUtils.connect(innerResult, group);
        IWorkflowRelation leaving = WorkflowRelationUtils.connect(group, workflow.getItem(outer), "value");

        // With the incoming line removed, the type is still `Integer` because the line leaving
        // toward the outer step still exists.
        workflow.disconnect(intoOutput);
        assertEquals(Integer.class, group.getGroupOutputItem().getType());

        // Once no line leaves the group either, nothing determines the output type, so it is
        // expected to be null.
        workflow.disconnect(leaving);
        assertNull(group.getGroupOutputItem().getType());
    }
}
