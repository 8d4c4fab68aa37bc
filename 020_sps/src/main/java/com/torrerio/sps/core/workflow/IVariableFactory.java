/*
 * Creates named variables from a data definition; the class overload first builds that definition
 * through the process manager's factory.
 */
package com.torrerio.sps.core.workflow;

import com.torrerio.sps.core.parameters.IDataDefinition;

public interface IVariableFactory {

    <T> IVariable<T> createVariable(String name, IDataDefinition<T> dataDefinition);

    default <T> IVariable<T> createVariable(String name, Class<T> dataType) {
        return createVariable(name, ProcessManager.getDataDefinitionFactory().createDataDefinition(dataType));
    }

}
