/*
 * A typed workflow variable owned by a workflow item, which may be a named member of a parent
 * variable. Its value comes from a reference, and it also holds a separate default reference.
 * Values can be set directly, inherited from or merged with parent variables, or changed by
 * applying a patcher obtained from newPatcher.
 */
package com.torrerio.sps.core.workflow;

import com.torrerio.sps.core.parameters.IDataDefinition;
import com.torrerio.sps.core.parameters.IValueProvider;
import com.torrerio.sps.core.utils.Tuple2;

public interface IVariable<T> {

    IWorkflowItem getOwner();

    void setOwner(IWorkflowItem owner);

    Tuple2<IVariable, String> getParentAndMember();

    void setParentAndMember(IVariable parent, String member);

    IVariable locateMember(String workflowItemId, String parameterName, String parameterTitle);

    IReference<T> getReference();

    IReference<T> getDefaultReference();

    void setDefaultReference(IReference<T> defaultValue);

    void setReference(IReference<T> refValue);

    String getVariableName();

    String getVariableTitle();

    void setVariableTitle(String variableTitle);

    IDataDefinition<T> getDataDefinition();

    IValueProvider<T> getValueProvider();

    void setValue(T value);

    void inherit(IVariable<T> parent);

    default void merge(IVariable<T>... parents) {
    }

    void update(IVariablePatcher<T> patcher);

    IVariablePatcher<T> newPatcher();

}
