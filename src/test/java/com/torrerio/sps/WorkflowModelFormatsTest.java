/*
 * Each round-trip test builds the same two-step model, passes it to a save-and-load function for
 * one format, and checks the loaded copy's title, its step count and a real run through the
 * executor. Two file tests work in a temporary folder: one lets a time trigger run the loaded
 * model, the other saves through the serializer's own path method and checks the summary and tags.
 * The FlatBuffers data-item test saves a model with only a data item and reads its connection
 * property back.
 */
package com.torrerio.sps;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.torrerio.sps.core.executor.DefaultWorkflowExecutor;
import com.torrerio.sps.core.parameters.DataDefinitionFactory;
import com.torrerio.sps.core.parameters.ISingleDataDefinition;
import com.torrerio.sps.core.parameters.ParameterValueBuilder;
import com.torrerio.sps.core.parameters.impls.DataPropertyFactoryManager;
import com.torrerio.sps.core.parameters.impls.StringConnectionProperty;
import com.torrerio.sps.core.serializer.flatbuf.builder.FlatBuffersWorkflowSerializer;
import com.torrerio.sps.core.serializer.json.JSONSerializerFactory;
import com.torrerio.sps.core.serializer.xml.XmlSerializerFactory;
import com.torrerio.sps.core.serializer.xml.XmlWorkflowSerializer;
import com.torrerio.sps.core.utils.XmlUtils;
import com.torrerio.sps.core.workflow.IDataItem;
import com.torrerio.sps.core.workflow.IProcess;
import com.torrerio.sps.core.workflow.IWorkflow;
import com.torrerio.sps.core.workflow.impls.DefaultDataItem;
import com.torrerio.sps.core.workflow.impls.Workflow;
import com.torrerio.sps.executionplan.impls.DefaultExecutionPlan;
import com.torrerio.sps.executionplan.impls.TimeTrigger;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A workflow model saved as XML, JSON and FlatBuffers loads back with its steps, input values and
 * links, and still runs.
 */
public class WorkflowModelFormatsTest {

    /**
     * JUnit creates the folder before each test and deletes it with all its files afterwards, so
     * tests can reuse file names.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * Builds a fresh model on each call, so no test saves a model another test has run; a is 2 and
     * b is 3, and add's sum feeds twice's value.
     */
    private static IWorkflow twoStepWorkflow() {
        IWorkflow workflow = new Workflow("saved");
        workflow.setTitle("Saved model");
        IProcess add = SpsTests.create("add");
        IProcess twice = SpsTests.create("twice");
        // Only add gets values; twice receives its input through the link made below.
        new ParameterValueBuilder(add).setValue("a", 2).setValue("b", 3);
        workflow.addProcesses(add, twice);
        workflow.connect(add, "sum", twice, "value");
        return workflow;
    }

    /**
     * The function does both the save and the load for one format, and the checks after it are
     * shared, so each format must keep the title, both steps, the input values and the link.
     */
    private static void assertRoundTrip(Function<IWorkflow, IWorkflow> saveAndLoad) {
        IWorkflow loaded = saveAndLoad.apply(twoStepWorkflow());
        assertNotNull(loaded);
        assertEquals("Saved model", loaded.getTitle());
        // The output is read from the loaded model's own twice step, found by its simple name,
        // because that is the one the executor runs; get() fails the test if no such step came
        // back.
        IProcess twice = Arrays.stream(loaded.getProcesses()).filter(p -> "twice".equals(p.getName().getSimpleName())).findFirst().get();
        assertEquals(2, loaded.getProcesses().length);
        // 10 can only come out if the values 2 and 3 and the sum-to-value link survived: (2 + 3) ×
        // 2 = 10.
        assertTrue(new DefaultWorkflowExecutor(loaded, false).execute());
        assertEquals(10, SpsTests.output(twice, "result"));
    }

    @Test
    public void xmlRoundTrip() {
        // Writes the model to an XML string, parses it into a DOM document and loads from that, so
        // no file is involved.
        assertRoundTrip(w -> XmlSerializerFactory.loadWorkflow(XmlUtils.stringToDocument(XmlSerializerFactory.getWorkflowXML(w))));
    }

    @Test
    public void jsonRoundTrip() {
        assertRoundTrip(w -> JSONSerializerFactory.loadWorkflow(JSONSerializerFactory.getWorkflowJSONString(w)));
    }

    @Test
    public void flatBuffersRoundTrip() {
        assertRoundTrip(w -> {
            // One serializer writes, and a second one is built on the written bytes alone to read
            // them back.
            FlatBuffersWorkflowSerializer writer = new FlatBuffersWorkflowSerializer();
            writer.serializeTo(w);
            return new FlatBuffersWorkflowSerializer(writer.getWorkflowBytes()).serializeFrom();
        });
    }

    /** As the README's processing example: saved to an XML file, loaded back, run by a plan's time trigger. */
    @Test
    public void xmlFileLoadsBackAndATimeTriggerRunsIt() throws Exception {
        String file = new File(temp.getRoot(), "saved.xml").getAbsolutePath();
        XmlSerializerFactory.saveWorkflow(twoStepWorkflow(), file);
        // This loadWorkflow takes a path string, unlike the document overload used in
        // xmlRoundTrip.
        IWorkflow loaded = XmlSerializerFactory.loadWorkflow(file);
        assertEquals("Saved model", loaded.getTitle());
        DefaultExecutionPlan plan = new DefaultExecutionPlan("timedPlan", loaded, false);
        TimeTrigger everySecond = new TimeTrigger();
        // Every field of the pattern is a wildcard, so it matches at each tick the trigger checks;
        // the 30-second wait below leaves room for many.
        everySecond.setProperty(TimeTrigger.PATTERN, "* * * * * *");
        CountDownLatch ran = new CountDownLatch(1);
        // Counted down after a run the trigger started, which is what the await waits for; one run
        // is enough.
        everySecond.setAfterExecuteFunc(instance -> ran.countDown());
        plan.addTrigger(everySecond);
        assertTrue(plan.start());
        try {
            assertTrue("the time trigger ran the plan", ran.await(30, TimeUnit.SECONDS));
        } finally {
            // Stopped in finally, so the trigger's scheduling ends with the test even when the
            // wait times out.
            plan.stop();
        }
    }

    /** A connection data item that names database types for its provider survives the FlatBuffers format. */
    @Test
    public void flatBuffersKeepsAConnectionDataItemWithDatabaseTypes() {
        ISingleDataDefinition<String> definition = DataDefinitionFactory.instance().createDataDefinition(String.class);
        // The property is built from key=value strings: a connection string whose supported data
        // type is jdbc, with postgresql in parentheses.
        definition.setDataProperty(DataPropertyFactoryManager.instance().getProperty(String.class,
                new String[]{"stringType=connection", "supportDataType=jdbc(postgresql)"}, null));
        DefaultDataItem<String> source = new DefaultDataItem<>(definition);
        source.setId("source");
        source.setTitle("Source");
        IWorkflow workflow = new Workflow("saved");
        // The model holds this one item and no steps, so the loaded model's first item is expected
        // to be it.
        workflow.addWorkflowItem(source);

        FlatBuffersWorkflowSerializer writer = new FlatBuffersWorkflowSerializer();
        writer.serializeTo(workflow);
        IWorkflow loaded = new FlatBuffersWorkflowSerializer(writer.getWorkflowBytes()).serializeFrom();

        IDataItem<?> item = (IDataItem<?>) loaded.getItems()[0];
        assertEquals("Source", item.getTitle());
        // The cast fails unless loading rebuilt the same property class, and
        // getSupportDBTypes("jdbc") must give back the postgresql listed above.
        StringConnectionProperty property = (StringConnectionProperty) item.getDataDefinition().getDataProperty();
        assertArrayEquals(new String[]{"postgresql"}, property.getSupportDBTypes("jdbc"));
    }

    /** A model saved through the serializer's own file method keeps its summary and tags. */
    @Test
    public void xmlSavedToAFilePathKeepsTheModelSummaryAndTags() {
        IWorkflow workflow = twoStepWorkflow();
        workflow.getMetaInfo().setSummary("Adds two numbers, then doubles the sum");
        workflow.getMetaInfo().setTags(Arrays.asList("math", "demo"));
        String file = new File(temp.getRoot(), "byPath.xml").getAbsolutePath();
        // The serializer from saveFactory writes to the path itself, a second way of saving
        // besides XmlSerializerFactory.saveWorkflow.
        XmlWorkflowSerializer serializer = XmlSerializerFactory.saveFactory().getWorkflowSerializer();
        serializer.serializeTo(workflow, file);

        IWorkflow loaded = XmlSerializerFactory.loadWorkflow(file);
        assertEquals("Adds two numbers, then doubles the sum", loaded.getMetaInfo().getSummary());
        // Lists compare element by element, so the tags must also keep their order.
        assertEquals(Arrays.asList("math", "demo"), loaded.getMetaInfo().getTags());
    }
}
