/*
 * Builds a datasource variable that holds one vector dataset variable, added through a patcher. A
 * second datasource variable is then linked to it with inherit. The checks are that the linked
 * variable lists that dataset by name and that the source still holds exactly one.
 */
package com.torrerio.iobjects.processes.variables;

import static org.junit.Assert.assertEquals;

import com.torrerio.data.Datasource;
import com.torrerio.sps.core.workflow.ProcessManager;

import org.junit.Test;

/**
 * A datasource variable linked to another one inherits its dataset variables.
 */
public class DatasourceVariableInheritTest {

    private static DatasourceVariable datasourceVariable(String name) {
        return new DatasourceVariable(name, ProcessManager.getDataDefinitionFactory().createDataDefinition(Datasource.class));
    }

    @Test
    public void inheritedDatasourceKeepsTheSourceDatasets() {
        DatasourceVariable source = datasourceVariable("source");
        DatasourcePatcher patcher = (DatasourcePatcher) source.newPatcher();
        patcher.newDatasetVector("roads", "roads");
        // Update comes before inherit, so the source already holds the roads dataset variable when
        // it is linked.
        source.update(patcher);

        DatasourceVariable linked = datasourceVariable("linked");
        linked.inherit(source);

        assertEquals(1, source.getDatasets().length);
        assertEquals(1, linked.getDatasets().length);
        assertEquals("roads", linked.getDatasets()[0].getVariableName());
    }
}
