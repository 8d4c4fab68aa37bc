/*
 * Binder that binds nothing. It has no process and an empty input list, and reports no existing
 * data. Its cleanData always returns false.
 */
package com.torrerio.sps.core.workflow.impls;

import com.torrerio.sps.core.parameters.IInput;
import com.torrerio.sps.core.workflow.IInputBinder;
import com.torrerio.sps.core.workflow.IProcess;

import java.util.Collections;
import java.util.List;

/**
 * 不做任何绑定处理的绑定器
 */
public class EmptyInputBinder implements IInputBinder {

    @Override
    public void bindInputs(IProcess process, String[] inputNames) {

    }

    @Override
    public IProcess getProcess() {
        return null;
    }

    @Override
    public List<IInput<?>> getBindInputs() {
        return Collections.emptyList();
    }

    @Override
    public boolean exists() {
        return false;
    }

    @Override
    public boolean cleanData() {
        return false;
    }
}
