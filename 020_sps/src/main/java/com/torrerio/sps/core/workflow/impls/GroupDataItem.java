/*
 * Represents a data item that belongs to a switch-case group item and carries a declared type, an
 * optional data definition and an optional value provider. When no definition has been set,
 * getDataDefinition falls back to an inner definition that reads the current type on every call.
 * Setting a non-null value provider replaces the stored definition with the provider's own.
 * IORelation checks for this class so that connections from it go through the group item first.
 */
package com.torrerio.sps.core.workflow.impls;

import com.torrerio.sps.core.Optional;
import com.torrerio.sps.core.parameters.IDataDefinition;
import com.torrerio.sps.core.parameters.IValueProvider;
import com.torrerio.sps.core.parameters.impls.AbstractDataDefinition;
import com.torrerio.sps.core.workflow.IDataItem;
import com.torrerio.sps.core.workflow.ISwitchCaseGroupItem;
import com.torrerio.sps.core.workflow.IVariable;
import com.torrerio.sps.core.workflow.IVariableContext;

public class GroupDataItem extends AbstractWorkflowItem implements IDataItem {
    /**
     * Defaults to false; nothing in this class turns it on.
     */
    private boolean enabled;
    private IDataDefinition dataDefinition;
    private IValueProvider valueProvider;
    private final ISwitchCaseGroupItem groupItem;
    /**
     * May stay null, in which case the fallback definition reports Object.
     */
    private Class type;

    /**
     * Reads GroupDataItem.this.type on each call, so a later setType changes what this definition
     * reports.
     */
    private final IDataDefinition defaultDataDefinition = new AbstractDataDefinition() {

        @Override
        public Class getType() {
            return Optional.ofNullable(GroupDataItem.this.type).orElse(Object.class);
        }

        @Override
        public boolean isAcceptable(Class checkedType) {
            // Accepts assignability in either direction: with type Number, both Integer and Object
            // are accepted. With type unset, Object accepts every class. checkedType must be
            // non-null, because Class.isAssignableFrom throws on null.
            boolean isEqual = getType().isAssignableFrom(checkedType) || checkedType.isAssignableFrom(getType());
            if (isEqual) {
                return true;
            }
            return false;
        }
    };

    public GroupDataItem(ISwitchCaseGroupItem groupItem) {
        this.groupItem = groupItem;
    }

    public ISwitchCaseGroupItem getGroupItem() {
        return groupItem;
    }

    public Class getType() {
        return type;
    }

    public void setType(Class type) {
        this.type = type;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public void setEnabled(boolean isEnabled) {
        this.enabled = isEnabled;
    }

    @Override
    public IDataDefinition getDataDefinition() {
        // Passing null to setDataDefinition brings the fallback definition back.
        return Optional.ofNullable(this.dataDefinition).orElse(defaultDataDefinition);
    }

    @Override
    public void setDataDefinition(IDataDefinition dataDefinition) {
        this.dataDefinition = dataDefinition;
    }

    @Override
    public IValueProvider getValueProvider() {
        return Optional.ofNullable(this.valueProvider).orElse(null);
    }

    @Override
    public void setValueProvider(IValueProvider valueProvider) {
        this.valueProvider = valueProvider;
        // A null provider clears the provider but leaves the previously copied definition in
        // place.
        if (null != this.valueProvider) {
            this.dataDefinition = valueProvider.getDataDefinition();
        }
    }

    @Override
    public IVariable getVariable() {
        return null;
    }

    @Override
    public IVariableContext getVariableContext() {
        return null;
    }
}
