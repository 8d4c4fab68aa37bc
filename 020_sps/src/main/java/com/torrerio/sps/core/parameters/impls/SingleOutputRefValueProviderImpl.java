/*
 * Supplies another output's current value as this provider's value, reading it on each call. It
 * reports ready only while that output holds a non-null value. Its data definition is the output's
 * own, including any dynamically derived one.
 */
package com.torrerio.sps.core.parameters.impls;

import com.torrerio.sps.core.parameters.AbstractValueProvider;
import com.torrerio.sps.core.parameters.ISingleDataDefinition;
import com.torrerio.sps.core.parameters.ISingleOutput;

/**
 <p>获取另一个ISingleOutput的本次运行的输出值作为提供值</p>
 */
public class SingleOutputRefValueProviderImpl extends AbstractValueProvider {
    private ISingleOutput output;
    public SingleOutputRefValueProviderImpl(ISingleOutput output){
        this.output = output;
    }

    public ISingleOutput getOutput() {
        return output;
    }

    @Override
    public boolean isReady() {
        if (output.getValue() != null)
            return true;
        else
            return false;
    }

    @Override
    protected Object innerGetValue() {
        return output.getValue();
    }

    @Override
    public ISingleDataDefinition getDataDefinition() {
        return this.output.getDataDefinition();
    }
}
