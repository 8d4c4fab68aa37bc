/*
 * An edit applied to a variable patcher; isReEdit defaults to false.
 */
package com.torrerio.sps.core.workflow;

@FunctionalInterface
public interface IVariableEditor<T> {

    void edit(IVariablePatcher<T> variablePatcher);

    default boolean isReEdit() {
        return false;
    }

}
