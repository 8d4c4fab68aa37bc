/*
 * Wraps a PrjCoordSys as a workflow variable that exposes no members: locateMember always returns
 * null, so nothing can be addressed inside it.
 */
package com.torrerio.iobjects.processes.variables;

import com.torrerio.data.PrjCoordSys;
import com.torrerio.sps.core.parameters.IDataDefinition;
import com.torrerio.sps.core.workflow.AbstractVariable;
import com.torrerio.sps.core.workflow.IReference;
import com.torrerio.sps.core.workflow.IVariable;
import com.torrerio.sps.core.workflow.IVariablePatcher;
import com.torrerio.sps.core.workflow.ProcessManager;

public class PrjCoordSysVariable extends AbstractVariable<PrjCoordSys> {

    public PrjCoordSysVariable(String variableName) {
        // Builds its own PrjCoordSys data definition through ProcessManager, so only a name is
        // needed, matching the (String) signature that ObjectsJavaVariableFactory looks for.
        super(variableName, (IDataDefinition) ProcessManager.getDataDefinitionFactory().createDataDefinition(PrjCoordSys.class));
    }

    public PrjCoordSysVariable(String variableName, IDataDefinition<PrjCoordSys> dataDefinition) {
        super(variableName, dataDefinition);
    }

    public PrjCoordSysVariable(String variableName, IDataDefinition<PrjCoordSys> dataDefinition, IReference<PrjCoordSys> defaultReference) {
        super(variableName, dataDefinition, defaultReference);
    }

    @Override
    public IVariable locateMember(String member, String ownerId, String variableName) {
        return null;
    }

    @Override
    public void update(IVariablePatcher<PrjCoordSys> patcher) {

    }

    @Override
    public IVariablePatcher<PrjCoordSys> newPatcher() {
        return null;
    }
}
