package com.torrerio.sps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.torrerio.sps.core.executor.DefaultWorkflowExecutor;
import com.torrerio.sps.core.parameters.ParameterValueBuilder;
import com.torrerio.sps.core.serializer.flatbuf.builder.FlatBuffersWorkflowSerializer;
import com.torrerio.sps.core.serializer.json.JSONSerializerFactory;
import com.torrerio.sps.core.serializer.xml.XmlSerializerFactory;
import com.torrerio.sps.core.utils.XmlUtils;
import com.torrerio.sps.core.workflow.IProcess;
import com.torrerio.sps.core.workflow.IWorkflow;
import com.torrerio.sps.core.workflow.impls.Workflow;

import java.util.Arrays;
import java.util.function.Function;

import org.junit.Test;

/**
 * A workflow model saved as XML, JSON and FlatBuffers loads back with its steps, input values and
 * links, and still runs.
 */
public class WorkflowModelFormatsTest {

    private static IWorkflow twoStepWorkflow() {
        IWorkflow workflow = new Workflow("saved");
        workflow.setTitle("Saved model");
        IProcess add = SpsTests.create("add");
        IProcess twice = SpsTests.create("twice");
        new ParameterValueBuilder(add).setValue("a", 2).setValue("b", 3);
        workflow.addProcesses(add, twice);
        workflow.connect(add, "sum", twice, "value");
        return workflow;
    }

    private static void assertRoundTrip(Function<IWorkflow, IWorkflow> saveAndLoad) {
        IWorkflow loaded = saveAndLoad.apply(twoStepWorkflow());
        assertNotNull(loaded);
        assertEquals("Saved model", loaded.getTitle());
        IProcess twice = Arrays.stream(loaded.getProcesses()).filter(p -> "twice".equals(p.getName().getSimpleName())).findFirst().get();
        assertEquals(2, loaded.getProcesses().length);
        assertTrue(new DefaultWorkflowExecutor(loaded, false).execute());
        assertEquals(10, SpsTests.output(twice, "result"));
    }

    @Test
    public void xmlRoundTrip() {
        assertRoundTrip(w -> XmlSerializerFactory.loadWorkflow(XmlUtils.stringToDocument(XmlSerializerFactory.getWorkflowXML(w))));
    }

    @Test
    public void jsonRoundTrip() {
        assertRoundTrip(w -> JSONSerializerFactory.loadWorkflow(JSONSerializerFactory.getWorkflowJSONString(w)));
    }

    @Test
    public void flatBuffersRoundTrip() {
        assertRoundTrip(w -> {
            FlatBuffersWorkflowSerializer writer = new FlatBuffersWorkflowSerializer();
            writer.serializeTo(w);
            return new FlatBuffersWorkflowSerializer(writer.getWorkflowBytes()).serializeFrom();
        });
    }
}
