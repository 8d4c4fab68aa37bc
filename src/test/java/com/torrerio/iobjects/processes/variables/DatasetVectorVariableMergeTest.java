package com.torrerio.iobjects.processes.variables;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.torrerio.data.DatasetVector;

import org.junit.Test;

/**
 * A collection input merges the dataset variables linked to it; merging again keeps the field
 * variables the target had of its own, so links to them stay valid.
 */
public class DatasetVectorVariableMergeTest {

    @Test
    public void ownSystemFieldSurvivesASecondMerge() {
        DatasetVariable target = DatasetPatcherTest.vectorVariable("target");
        DatasetVectorVariable vector = (DatasetVectorVariable) target.getFeatureVariable(DatasetVector.class);
        FieldInfoVariable ownSmId = vector.getFieldInfo("SmID")[0];

        target.merge(DatasetPatcherTest.vectorVariable("first"));
        target.merge(DatasetPatcherTest.vectorVariable("second"));

        assertEquals(1, vector.getFieldInfo("SmID").length);
        assertSame(ownSmId, vector.getFieldInfo("SmID")[0]);
    }
}
