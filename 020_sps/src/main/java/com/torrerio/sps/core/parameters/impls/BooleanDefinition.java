/*
 * Definition for Boolean values whose default starts as false, not null.
 */
package com.torrerio.sps.core.parameters.impls;

import com.torrerio.sps.core.parameters.ISingleDataDefinition;

public class BooleanDefinition extends AbstractDataDefinition<Boolean> implements ISingleDataDefinition<Boolean> {


    public BooleanDefinition() {
        defaultValue = false;
    }

    @Override
    public Class<Boolean> getType() {
        return Boolean.class;
    }
}
