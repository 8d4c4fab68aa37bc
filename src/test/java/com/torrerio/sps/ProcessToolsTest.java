/*
 * Checks tools registered by annotated static methods: how the test registry lists and describes
 * them, their parameters, a single run with progress events, deprecation of older versions within
 * a namespace, progress scaling into a narrowed range, and error info kept after a failure. Most
 * tests go through the registry found by `ProcessManager`. The versioning test builds its own
 * factory over an extra class so that the shared one is left unchanged.
 */
package com.torrerio.sps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.torrerio.sps.core.Name;
import com.torrerio.sps.core.NameImpl;
import com.torrerio.sps.core.events.ProcessRunningEvent;
import com.torrerio.sps.core.exeptions.ExecutionInterruptedException;
import com.torrerio.sps.core.parameters.ISingleOutput;
import com.torrerio.sps.core.parameters.ParameterValueBuilder;
import com.torrerio.sps.core.workflow.IProcess;
import com.torrerio.sps.core.workflow.IProcessFactory;
import com.torrerio.sps.core.workflow.ProcessManager;
import com.torrerio.sps.impl.annotated.AnnotatedEventSender;
import com.torrerio.sps.impl.annotated.AnnotatedStaticMethodProcessFactory;
import com.torrerio.sps.impl.annotated.annotation.NamespaceDef;
import com.torrerio.sps.impl.annotated.annotation.ProcessDef;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.Test;

/**
 * Tools registered through a ProcessRegistry are listed, described, versioned and run one at a time.
 */
public class ProcessToolsTest {

    /** Two versions of a tool in one namespace, and a higher one of the same name in another. */
    public static class VersionedTools {
        /**
         * Version 1 in the math namespace; this is the one expected to be reported as replaced.
         */
        @NamespaceDef(namespace = "com.torrerio.sps.test.math", title = "Math", description = "Math tools")
        @ProcessDef(name = "tool", version = 1)
        static void m1() {
        }

        /**
         * Version 5 of the same name, but in the text namespace, so it is not expected to replace
         * either math version.
         */
        @NamespaceDef(namespace = "com.torrerio.sps.test.text", title = "Text", description = "Text tools")
        @ProcessDef(name = "tool", version = 5)
        static void m2() {
        }

        /**
         * Version 2 in the math namespace is the newest there and is not itself reported as
         * replaced.
         */
        @NamespaceDef(namespace = "com.torrerio.sps.test.math", title = "Math", description = "Math tools")
        @ProcessDef(name = "tool", version = 2)
        static void m3() {
        }
    }

    /**
     * Looks the registry up by name and fails with a clear message if the service entry did not
     * load it.
     */
    private static IProcessFactory factory() {
        IProcessFactory factory = ProcessManager.instance().getFactory(SpsTestRegistry.NAME);
        assertNotNull("the test registry is found through META-INF/services", factory);
        return factory;
    }

    @Test
    public void registeredToolsAreListedAndDescribed() {
        IProcessFactory factory = factory();
        assertEquals("SPS test tools", factory.getTitle());
        // `containsAll` is used because the registry holds other tools as well. "ispositive" shows
        // that a simple name comes back lower-cased even though the tool is declared as
        // "isPositive".
        Set<String> simpleNames = Arrays.stream(factory.getProcessNames()).map(Name::getSimpleName).collect(Collectors.toSet());
        assertTrue(simpleNames.containsAll(Arrays.asList("add", "twice", "greet", "ispositive")));

        Name add = factory.findName("add", true).get(0);
        assertEquals("com.torrerio.sps.test.math", add.getNamespace().getNamespace());
        assertEquals("Add", add.getTitle());
        assertEquals("Adds two integers", add.getDescription());

        IProcess process = factory.createProcess(add);
        // Inputs follow the method's parameter order, the context parameter is not an input, and
        // an input's caption becomes its title.
        assertEquals(Arrays.asList("a", "b"), process.getParameters().getInputNames());
        assertEquals(Arrays.asList("sum"), process.getParameters().getOutputNames());
        assertEquals("B", process.getParameters().getInput("b").getTitle());
    }

    @Test
    public void runsOneToolWithInputsAndReportsProgress() throws Exception {
        IProcess process = SpsTests.create("add");
        new ParameterValueBuilder(process).setValue("a", 2).setValue("b", 40);
        List<Integer> progress = new ArrayList<>();
        // Collects each progress value in the order it is fired, so the sequence as well as the
        // values can be checked.
        process.addProcessRunningListener((ProcessRunningEvent e) -> progress.add(e.getProgress()));

        assertTrue(process.execute());
        assertEquals(42, ((ISingleOutput<?>) process.getParameters().getOutput("sum")).getValue());
        // 2 + 40 gives 42, and the tool fires exactly two events, 50 then 100.
        assertEquals(Arrays.asList(50, 100), progress);
    }

    @Test
    public void newerVersionOfAToolReplacesTheOlderInItsOwnNamespace() {
        // An anonymous subclass adds `VersionedTools` to the registry's classes in its
        // initializer, so this factory sees those tools next to the regular test tools.
        IProcessFactory factory = new AnnotatedStaticMethodProcessFactory(new SpsTestRegistry() {
            {
                classes.add(VersionedTools.class);
            }
        });
        List<IProcess> replaced = factory.findDeprecateProcesses(new NameImpl("com.torrerio.sps.test.math", "tool"));
        assertEquals(1, replaced.size());
        assertEquals(1.0, replaced.get(0).getVersion(), 0);
    }

    @Test
    public void stepsFiredIntoANarrowedRangeLandOnTheirShareOfIt() {
        List<Integer> progress = new ArrayList<>();
        AnnotatedEventSender sender = new AnnotatedEventSender(e -> progress.add(e.getProgress()));
        // The base range is narrowed to 20..60, and this single event lands at 40, halfway through
        // that range.
        sender.setBaseRange(20, 60);
        sender.fire(10, 5, "half way");
        assertEquals(Arrays.asList(40), progress);
    }

    @Test
    public void errorInfoSetByAFailingToolIsReportedAfterTheRun() {
        IProcess process = SpsTests.create("fail");
        new ParameterValueBuilder(process).setValue("reason", "no data");
        // The tool's own exception surfaces as `ExecutionInterruptedException`, yet the message it
        // stored in its error info is still readable afterwards.
        assertThrows(ExecutionInterruptedException.class, process::execute);
        assertEquals("no data", process.getErrorInfo().getMessage());
    }
}
