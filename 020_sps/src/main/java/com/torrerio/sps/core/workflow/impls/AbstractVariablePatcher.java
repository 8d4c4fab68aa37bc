/*
 * Base for variable patchers: it holds the variable being patched, which is fixed at construction,
 * and an owning workflow item that stays null until setOwner is called.
 */
package com.torrerio.sps.core.workflow.impls;

import com.torrerio.sps.core.workflow.IVariable;
import com.torrerio.sps.core.workflow.IVariablePatcher;
import com.torrerio.sps.core.workflow.IWorkflowItem;

public abstract class AbstractVariablePatcher<T> implements IVariablePatcher<T> {

    private IWorkflowItem owner;
    private final IVariable<T> source;

    public AbstractVariablePatcher(IVariable<T> source) {
        super();
        this.source = source;
    }

    @Override
    public IWorkflowItem getOwner() {
        return owner;
    }

    @Override
    public void setOwner(IWorkflowItem owner) {
        this.owner = owner;
    }

    @Override
    public IVariable<T> getSource() {
        return source;
    }

}
