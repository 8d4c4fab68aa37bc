/*
 * Runs test tools over lists of integers linked to their single-value inputs and checks the output
 * lists gathered from every run. `list` builds a collection data item, `loopOver` wires it into a
 * step's "value" input, and `runLoop` executes the workflow and reads the step's collection
 * output. The cases cover one result per item, list outputs joined across runs, a workflow run
 * twice as a process, and two lists combined under each loop mode.
 */
package com.torrerio.sps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torrerio.sps.core.NameImpl;
import com.torrerio.sps.core.executor.DefaultWorkflowExecutor;
import com.torrerio.sps.core.parameters.DataDefinitionFactory;
import com.torrerio.sps.core.parameters.ICollectionDataDefinition;
import com.torrerio.sps.core.parameters.ICollectionOutput;
import com.torrerio.sps.core.parameters.impls.CollectionValueProviderImpl;
import com.torrerio.sps.core.workflow.IProcess;
import com.torrerio.sps.core.workflow.IProcessItem;
import com.torrerio.sps.core.workflow.IWorkflow;
import com.torrerio.sps.core.workflow.LoopMode;
import com.torrerio.sps.core.workflow.impls.DefaultDataItem;
import com.torrerio.sps.core.workflow.impls.Workflow;
import com.torrerio.sps.processes.WorkflowProcess;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * A list linked to a single-value input makes the step loop over the list and collect its outputs.
 */
public class LoopWorkflowTest {

    /**
     * Builds an Integer collection definition backed by `List` and a value provider filled in
     * argument order, then attaches the provider to a fresh data item. The expected outputs follow
     * this order: items 1, 2, 3 give results 2, 4, 6.
     */
    private static DefaultDataItem<Integer> list(Integer... items) {
        ICollectionDataDefinition<Integer> definition =
                DataDefinitionFactory.instance().createCollectionDataDefinition(Integer.class, List.class);
        CollectionValueProviderImpl<Integer> values = new CollectionValueProviderImpl<>(definition);
        Arrays.stream(items).forEach(values::addItem);
        DefaultDataItem<Integer> dataItem = new DefaultDataItem<>(definition);
        dataItem.setValueProvider(values);
        return dataItem;
    }

    /** A workflow whose one step takes the list on its "value" input. */
    private static IWorkflow loopOver(IProcess process, Integer... items) {
        // The process and the list must both be in the workflow before `connect` links them. The
        // link goes to "value", the input name that the "twice" and "pair" tools declare.
        IWorkflow workflow = new Workflow("loop");
        DefaultDataItem<Integer> numbers = list(items);
        workflow.addProcess(process);
        workflow.addWorkflowItem(numbers);
        workflow.connect(numbers, process, "value");
        return workflow;
    }

    private static List<?> runLoop(IWorkflow workflow, IProcess process, String output) {
        // The run must report success before any output is read, so a failed run stops the test
        // here.
        assertTrue(new DefaultWorkflowExecutor(workflow, false).execute());
        IProcessItem item = workflow.getItem(process);
        // Results are read from the item's runtime process, not from the process passed in. The
        // cast holds because a looped output is gathered into a list.
        return ((ICollectionOutput<?>) item.getRuntimeProcess().getParameters().getOutput(output)).getValueList();
    }

    @Test
    public void listIntoSingleInputRunsTheStepOncePerItem() {
        IProcess twice = SpsTests.create("twice");
        assertEquals(Arrays.asList(2, 4, 6), runLoop(loopOver(twice, 1, 2, 3), twice, "result"));
    }

    @Test
    public void eachRunOfAToolWithAListOutputAddsOnlyItsOwnItems() {
        IProcess pair = SpsTests.create("pair");
        // "pair" returns {v, 10v}, so the run for 1 adds 1, 10 and the run for 2 adds 2, 20. An
        // earlier run's items appearing again would lengthen this list.
        assertEquals(Arrays.asList(1, 10, 2, 20), runLoop(loopOver(pair, 1, 2), pair, "items"));
    }

    @Test
    public void workflowRunAsAProcessGivesOnlyTheItemsOfItsLastRun() throws Exception {
        WorkflowProcess process = new WorkflowProcess(loopOver(SpsTests.create("twice"), 1, 2, 3),
                new NameImpl("models.test", "loop"));
        // Executing twice must still leave three items, not six: the second run replaces the first
        // run's items rather than adding to them.
        assertTrue(process.execute());
        assertTrue(process.execute());
        assertEquals(Arrays.asList(2, 4, 6), ((ICollectionOutput<?>) process.getOutputs().get(0)).getValueList());
    }

    @Test
    public void twoListsPairUpByIndexOrCombineByLoopMode() {
        // Every loop mode gets its own workflow, tool and lists, so no state carries over from the
        // previous mode.
        for (LoopMode mode : LoopMode.values()) {
            IWorkflow workflow = new Workflow("loop" + mode);
            IProcess add = SpsTests.create("add");
            DefaultDataItem<Integer> as = list(1, 2);
            DefaultDataItem<Integer> bs = list(10, 20);
            workflow.addProcess(add);
            workflow.addWorkflowItem(as);
            workflow.addWorkflowItem(bs);
            workflow.connect(as, add, "a");
            workflow.connect(bs, add, "b");
            workflow.getItem(add).setLoopMode(mode);

            List<?> sums = runLoop(workflow, add, "sum");
            // EACH_MATCH pairs the lists by index, giving 1+10 and 2+20. Every other mode is
            // expected to combine each a with each b, with a as the outer loop: 1+10, 1+20, 2+10,
            // 2+20 gives 11, 21, 12, 22.
            if (mode == LoopMode.EACH_MATCH) {
                assertEquals(Arrays.asList(11, 22), sums);
            } else {
                assertEquals(Arrays.asList(11, 21, 12, 22), sums);
            }
        }
    }
}
