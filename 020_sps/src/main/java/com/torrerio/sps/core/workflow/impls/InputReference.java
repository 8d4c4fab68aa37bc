/*
 * Refers to one named input of a process and yields that input's value once the input's value
 * provider reports ready, and null before that.
 */
package com.torrerio.sps.core.workflow.impls;

import com.torrerio.iobjects.common.utils.LoggerUtils;
import com.torrerio.iobjects.common.utils.StringUtils;
import com.torrerio.sps.core.parameters.IInput;
import com.torrerio.sps.core.workflow.IProcess;
import com.torrerio.sps.core.workflow.IReference;

public class InputReference<T> implements IReference<T> {
    private IProcess process;
    private String inputName;

    public InputReference(IProcess process, String inputName) {
        this.process = process;
        this.inputName = inputName;
    }

    @Override
    public boolean isValueReady() {
        // Not ready when the process or name is missing, or when the process has no input under
        // that name.
        if ((null == process || StringUtils.isNullOrEmpty(inputName))) {
            return false;
        }
        IInput input = process.getParameters().getInput(inputName);
        if (input == null) {
            return false;
        }
        if (input.getValueProvider() != null && input.getValueProvider().isReady()) {
            return true;
        }
        return false;
    }

    @Override
    public T getRefValue() {
        if (!isValueReady()) {
            return null;
        }
        IInput input = process.getParameters().getInput(inputName);
        // The cast to T is unchecked, so a type mismatch surfaces in the caller. Only exceptions
        // thrown by getValue reach the catch, which logs them and returns null.
        try {
            return input.getValue() != null ? (T)input.getValue() : null;
        }catch (Exception e){
            LoggerUtils.getLogger(getClass()).error(e.getMessage(),e);
            return null;
        }
    }

    public IProcess getProcess() {
        return process;
    }

    public String getInputName() {
        return inputName;
    }

}
