/*
 * A callback that receives a process variable context editor to apply edits.
 */
package com.torrerio.sps.core.workflow;

@FunctionalInterface
public interface IProcessVariableContextHandler {
    void handle(IProcessVariableContextEditor editor);
}
