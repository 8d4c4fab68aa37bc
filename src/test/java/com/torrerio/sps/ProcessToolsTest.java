package com.torrerio.sps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.torrerio.sps.core.Name;
import com.torrerio.sps.core.events.ProcessRunningEvent;
import com.torrerio.sps.core.parameters.ISingleOutput;
import com.torrerio.sps.core.parameters.ParameterValueBuilder;
import com.torrerio.sps.core.workflow.IProcess;
import com.torrerio.sps.core.workflow.IProcessFactory;
import com.torrerio.sps.core.workflow.ProcessManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.Test;

/**
 * Tools registered through a ProcessRegistry are listed, described and run one at a time.
 */
public class ProcessToolsTest {

    private static IProcessFactory factory() {
        IProcessFactory factory = ProcessManager.instance().getFactory(SpsTestRegistry.NAME);
        assertNotNull("the test registry is found through META-INF/services", factory);
        return factory;
    }

    private static IProcess create(String simpleName) {
        List<Name> names = factory().findName(simpleName, true);
        assertEquals(1, names.size());
        return factory().createProcess(names.get(0));
    }

    @Test
    public void registeredToolsAreListedAndDescribed() {
        IProcessFactory factory = factory();
        assertEquals("SPS test tools", factory.getTitle());
        Set<String> simpleNames = Arrays.stream(factory.getProcessNames()).map(Name::getSimpleName).collect(Collectors.toSet());
        assertTrue(simpleNames.containsAll(Arrays.asList("add", "twice", "greet", "ispositive")));

        Name add = factory.findName("add", true).get(0);
        assertEquals("com.torrerio.sps.test.math", add.getNamespace().getNamespace());
        assertEquals("Add", add.getTitle());
        assertEquals("Adds two integers", add.getDescription());

        IProcess process = factory.createProcess(add);
        assertEquals(Arrays.asList("a", "b"), process.getParameters().getInputNames());
        assertEquals(Arrays.asList("sum"), process.getParameters().getOutputNames());
        assertEquals("B", process.getParameters().getInput("b").getTitle());
    }

    @Test
    public void runsOneToolWithInputsAndReportsProgress() throws Exception {
        IProcess process = create("add");
        new ParameterValueBuilder(process).setValue("a", 2).setValue("b", 40);
        List<Integer> progress = new ArrayList<>();
        process.addProcessRunningListener((ProcessRunningEvent e) -> progress.add(e.getProgress()));

        assertTrue(process.execute());
        assertEquals(42, ((ISingleOutput<?>) process.getParameters().getOutput("sum")).getValue());
        assertEquals(Arrays.asList(50, 100), progress);
    }
}
