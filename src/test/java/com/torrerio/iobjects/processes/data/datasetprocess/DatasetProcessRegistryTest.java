/*
 * Looks up the dataset processing, data manager and data governance factories in ProcessManager.
 * It checks the processes they list, the namespace and inputs of one process, the licence each
 * checked process needs, and that created processes are not enabled in this run.
 */
package com.torrerio.iobjects.processes.data.datasetprocess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.torrerio.sps.core.Name;
import com.torrerio.sps.core.workflow.IProcess;
import com.torrerio.sps.core.workflow.IProcessFactory;
import com.torrerio.sps.core.workflow.ProcessManager;

import java.util.Arrays;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.Test;

/**
 * The dataset and data management tools are found by the processing framework through their
 * registries, listed with their inputs, and refused while the engine has no licence.
 */
public class DatasetProcessRegistryTest {

    private static IProcessFactory factory(String name) {
        IProcessFactory factory = ProcessManager.instance().getFactory(name);
        // The message names the missing factory, so a failed lookup is reported here instead of as
        // a NullPointerException later.
        assertNotNull(name + " is found through META-INF/services", factory);
        return factory;
    }

    /** The framework keeps simple names in lower case. */
    private static Set<String> simpleNames(IProcessFactory factory) {
        return Arrays.stream(factory.getProcessNames()).map(Name::getSimpleName).collect(Collectors.toSet());
    }

    @Test
    public void datasetToolsAreListedDescribedAndRefusedWithoutLicence() {
        IProcessFactory factory = factory("iobjects_dataprocess");
        // Simple names are compared in lower case, yet findName below is given mixed case and
        // still finds its entry.
        assertTrue(simpleNames(factory).containsAll(Arrays.asList("pickupborder", "vectorappendrows", "absoperation", "pickoperation")));

        Name pickupBorder = factory.findName("pickupBorder", true).get(0);
        assertEquals("com.torrerio.datasetprocessing.vector", pickupBorder.getNamespace().getNamespace());
        IProcess process = factory.createProcess(pickupBorder);
        assertTrue(process.getParameters().getInputNames().contains("sourceDatasetVector"));
        // pickupBorder needs the CORE licence and AbsOperation needs SPATIAL_ANALYST; either way
        // the created process is not enabled.
        assertEquals("CORE", factory.getProcessLicense(pickupBorder));
        assertFalse(process.enabled());

        Name abs = factory.findName("AbsOperation", true).get(0);
        assertEquals("SPATIAL_ANALYST", factory.getProcessLicense(abs));
        assertFalse(factory.createProcess(abs).enabled());
    }

    @Test
    public void dataManagementAndGovernanceToolsAreListed() {
        IProcessFactory manager = factory("iobjects_datamanager");
        assertTrue(simpleNames(manager).contains("saveasworkspace"));
        assertFalse(manager.createProcess(manager.findName("saveAsWorkspace", true).get(0)).enabled());

        // The governance factory lists exactly two processes.
        assertEquals(2, factory("iobjects_datagovernance").getProcessNames().length);
    }
}
