/*
 * Shared lookup helpers for the framework tests: they reach the test registry's factory through
 * `ProcessManager`, create a tool by its simple name, and read a single-valued output.
 */
package com.torrerio.sps;

import static org.junit.Assert.assertEquals;

import com.torrerio.sps.core.Name;
import com.torrerio.sps.core.parameters.ISingleOutput;
import com.torrerio.sps.core.workflow.IProcess;
import com.torrerio.sps.core.workflow.IProcessFactory;
import com.torrerio.sps.core.workflow.ProcessManager;

import java.util.List;

/**
 * Shared helpers of the framework tests: look up and create the test tools.
 */
final class SpsTests {

    private SpsTests() {
    }

    static IProcessFactory factory() {
        return ProcessManager.instance().getFactory(SpsTestRegistry.NAME);
    }

    /**
     * Requires exactly one match for the simple name, so an ambiguous name fails the test instead
     * of creating whichever tool comes first.
     */
    static IProcess create(String simpleName) {
        List<Name> names = factory().findName(simpleName, true);
        assertEquals(1, names.size());
        return factory().createProcess(names.get(0));
    }

    /**
     * Works only for single-valued outputs because of the cast; a looped step's list output has to
     * be read as a collection output instead.
     */
    static Object output(IProcess process, String name) {
        return ((ISingleOutput<?>) process.getParameters().getOutput(name)).getValue();
    }
}
