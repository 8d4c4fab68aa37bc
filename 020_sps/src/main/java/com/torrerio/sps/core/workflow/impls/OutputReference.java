/*
 * Refers to one named output of a process and reads its value afresh on each call, counting it as
 * ready only while the value is non-null.
 */
package com.torrerio.sps.core.workflow.impls;

import com.torrerio.iobjects.common.utils.StringUtils;
import com.torrerio.sps.core.parameters.IOutput;
import com.torrerio.sps.core.parameters.ISingleOutput;
import com.torrerio.sps.core.workflow.IProcess;
import com.torrerio.sps.core.workflow.IReference;

/**
 * 该引用默认和process，outputName 直接绑定
 */
public class OutputReference<T> implements IReference<T> {

    private IProcess process;
    private String outputName;

    public OutputReference(IProcess process, String outputName) {
        this.process = process;
        this.outputName = outputName;
    }

    @Override
    public boolean isValueReady() {
        if ((null == process || StringUtils.isNullOrEmpty(outputName))) {
            return false;
        }
        IOutput output = process.getParameters().getOutput(outputName);
        // Only single outputs can be ready. A collection output, or a name with no output, always
        // reports not ready.
        if (output instanceof ISingleOutput) {
            if (((ISingleOutput) output).getValue() != null) {
                return true;
            }
            return false;
        }
        return false;
    }

    @Override
    public T getRefValue() {
        if (isValueReady()) {
            // Fetches the output again rather than reusing the one checked in isValueReady; the
            // cast to T is unchecked.
            return (T) ((ISingleOutput) process.getParameters().getOutput(outputName)).getValue();
        }
        return null;
    }

    public IProcess getProcess() {
        return process;
    }

    public String getOutputName() {
        return outputName;
    }

}
