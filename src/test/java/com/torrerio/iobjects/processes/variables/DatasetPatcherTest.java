package com.torrerio.iobjects.processes.variables;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torrerio.data.Dataset;
import com.torrerio.data.DatasetVector;
import com.torrerio.sps.core.workflow.ProcessManager;
import com.torrerio.sps.core.workflow.impls.SimpleVariable;

import java.util.Arrays;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.Test;

/**
 * A tool's variable handler describes its result dataset before it runs: the fields it adds and
 * the fields it copies from the source reach the result variable when it is updated with the
 * patcher.
 */
public class DatasetPatcherTest {

    static DatasetVariable vectorVariable(String name) {
        return new DatasetVariable(name, ProcessManager.getDataDefinitionFactory().createDataDefinition(DatasetVector.class));
    }

    private static Set<String> fieldNames(DatasetVariable variable) {
        DatasetVectorVariable vector = (DatasetVectorVariable) variable.getFeatureVariable(DatasetVector.class);
        return Arrays.stream(vector.getFieldInfos())
                .map(f -> f.getFieldName().getReference().getRefValue()).collect(Collectors.toSet());
    }

    @Test
    public void patchedResultGetsTheNewAndTheClonedFields() {
        DatasetVariable source = vectorVariable("sourceDataset");
        DatasetPatcher sourcePatcher = (DatasetPatcher) source.newPatcher();
        sourcePatcher.getVectorPatcher().newFieldInfo("name", "NAME");
        sourcePatcher.getVectorPatcher().newFieldInfo("id", "SmUserID");
        source.update(sourcePatcher);
        assertTrue(fieldNames(source).containsAll(Arrays.asList("NAME", "SmUserID")));

        DatasetVariable result = vectorVariable("resultDataset");
        DatasetPatcher patcher = (DatasetPatcher) result.newPatcher();
        patcher.getVectorPatcher().cloneFieldInfos((DatasetVectorVariable) source.getFeatureVariable(DatasetVector.class));
        patcher.getVectorPatcher().newFieldInfo("height", "Height");
        result.update(patcher);

        Set<String> names = fieldNames(result);
        assertTrue(names.contains("NAME") && names.contains("Height"));
        assertEquals(Dataset.class, result.getDataDefinition().getType());
    }

    /**
     * A process keeps one patcher for its output and applies it on every update of the variable
     * context; field names cloned by name (no source dataset, as TargetFieldsCloneHandler does)
     * must not pile up from update to update.
     */
    @Test
    public void fieldsClonedByNameDoNotPileUpOverRepeatedUpdates() {
        DatasetVariable result = vectorVariable("resultDataset");
        DatasetPatcher patcher = (DatasetPatcher) result.newPatcher();
        SimpleVariable<String> targetFields = new SimpleVariable<>("targetFields", String.class);
        targetFields.setValue("Height");
        patcher.getVectorPatcher().cloneFieldInfoByCondition(null, targetFields);

        result.update(patcher);
        result.update(patcher);

        assertEquals(1, patcher.getVectorPatcher().getFields().length);
        assertTrue(fieldNames(result).contains("Height"));
    }
}
