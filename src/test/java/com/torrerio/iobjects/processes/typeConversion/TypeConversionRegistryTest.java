package com.torrerio.iobjects.processes.typeConversion;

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
 * The type conversion, modelling and mosaic tools are found by the processing framework through
 * their registries and listed with their inputs; tools of the CORE product set are refused while
 * the engine has no licence, tools without a product set are not.
 */
public class TypeConversionRegistryTest {

    private static IProcessFactory factory(String name) {
        IProcessFactory factory = ProcessManager.instance().getFactory(name);
        assertNotNull(name + " is found through META-INF/services", factory);
        return factory;
    }

    private static Set<String> simpleNames(IProcessFactory factory) {
        return Arrays.stream(factory.getProcessNames()).map(Name::getSimpleName).collect(Collectors.toSet());
    }

    @Test
    public void typeConversionToolsAreListedDescribedAndRefusedWithoutLicence() {
        IProcessFactory factory = factory("iobjects_typeconversion");
        // Tools of all pieces of TypeConversionProcesses are registered.
        assertTrue(simpleNames(factory).containsAll(Arrays.asList("point2dto3d", "region2dto3d", "regiontopoint",
                "pipetabulartoline", "cadtosimple", "modeltoregion", "networktoline")));

        Name region2Dto3D = factory.findName("region2Dto3D", true).get(0);
        // The framework keeps names in lower case.
        assertEquals("com.torrerio.typeconversion.2d3d", region2Dto3D.getNamespace().getNamespace());
        IProcess process = factory.createProcess(region2Dto3D);
        assertTrue(process.getParameters().getInputNames().containsAll(
                Arrays.asList("sourceDataset", "zCoordinate", "resultDatasource", "resultDatasetName")));
        assertEquals("CORE", factory.getProcessLicense(region2Dto3D));
        assertFalse(process.enabled());
    }

    @Test
    public void modellingToolsNeedNoLicenceAndMosaicToolsDo() {
        IProcessFactory modelling = factory("iobjects_modelingtools");
        Name iterator = modelling.findName("datasetIterator", true).get(0);
        assertTrue(modelling.createProcess(iterator).enabled());

        IProcessFactory mosaic = factory("iobjects_mosaic");
        assertTrue(simpleNames(mosaic).contains("mosaicbuildpyramid"));
        assertFalse(mosaic.createProcess(mosaic.findName("MosaicBuildPyramid", true).get(0)).enabled());
    }
}
