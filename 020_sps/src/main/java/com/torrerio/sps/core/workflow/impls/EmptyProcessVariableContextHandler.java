/*
 * Handler that leaves the process variable context unchanged.
 */
package com.torrerio.sps.core.workflow.impls;

import com.torrerio.sps.core.workflow.IProcessVariableContextEditor;
import com.torrerio.sps.core.workflow.IProcessVariableContextHandler;

public class EmptyProcessVariableContextHandler implements IProcessVariableContextHandler {
    @Override
    public void handle(IProcessVariableContextEditor context) {

    }
}
