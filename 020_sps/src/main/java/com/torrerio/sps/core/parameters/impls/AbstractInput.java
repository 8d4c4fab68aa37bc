/*
 * Base for inputs. It keeps name, title, description, the required and enabled flags and an
 * optional data binding, while the default value and type are read from the subclass's
 * getDataDefinition(). Title and description start as the name. When no binding is set, the
 * binding is looked up for the definition's type.
 */
package com.torrerio.sps.core.parameters.impls;

import com.torrerio.sps.core.Optional;
import com.torrerio.sps.core.parameters.IInput;
import com.torrerio.sps.core.workflow.DataBindingLocalization;
import com.torrerio.sps.core.workflow.ProcessManager;

public abstract class AbstractInput<T> implements IInput<T> {
    private String name;
    private String title;
    private String description;
    /**
     * A new input is required and disabled until told otherwise.
     */
    private boolean required = true;
    private boolean enabled = false;
    private DataBindingLocalization dataBinding;

    @Override
    public T getDefaultValue() {
        // The default lives on the data definition, not on the input, so inputs built on the same
        // definition object see the same default.
        return getDataDefinition().defaultValue();
    }

    @Override
    public void setDefaultValue(T value) {
        getDataDefinition().setDefaultValue(value);
    }

    public AbstractInput(String name) {
        this.name = name;
        this.title = name;
        this.description = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public void setDescription(String description) {
        this.description = description;
    }


    @Override
    public boolean isRequired() {
        return required;
    }

    @Override
    public void setRequired(boolean isRequied) {
        this.required = isRequied;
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
    public DataBindingLocalization getDataBinding() {
        // When unset, the binding is fetched from ProcessManager by data type on every call, not
        // cached; setting null brings this fallback back.
        return Optional.ofNullable(dataBinding).orElseGet(() -> ProcessManager.instance().getDataBinding(getDataDefinition().getType()));
    }

    @Override
    public void setDataBinding(DataBindingLocalization dataBinding) {
        this.dataBinding = dataBinding;
    }
}
