/*
 * Builds a collection variable of integers, takes its patcher, and checks that a variable the
 * patcher creates carries the given value through a single-value provider.
 */
package com.torrerio.sps.core.workflow.impls;

import static org.junit.Assert.assertEquals;

import com.torrerio.sps.core.parameters.ISingleValueProvider;
import com.torrerio.sps.core.workflow.IVariable;
import com.torrerio.sps.core.workflow.ProcessManager;

import org.junit.Test;

public class CollectionPatcherTest {

    @Test
    public void newVariableHoldsItsValueAsAnItem() {
        CollectionVariableImpl<Integer> numbers = new CollectionVariableImpl<>("numbers",
                ProcessManager.getDataDefinitionFactory().createCollectionDataDefinition(Integer.class, null));
        // The cast holds for the patcher of this variable; the test fails here if another patcher
        // type comes back.
        CollectionPatcher<Integer> patcher = (CollectionPatcher<Integer>) numbers.newPatcher();

        IVariable<Integer> item = patcher.newVariable("item", 5);

        // The value must come back as the boxed 5 through the item's single-value provider.
        assertEquals(Integer.valueOf(5), ((ISingleValueProvider<Integer>) item.getValueProvider()).getValue());
    }
}
