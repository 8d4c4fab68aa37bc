/*
 * Exposes one input of a process as an inline parameter named "input." followed by the input name.
 * The constructor checks that the process, the name and the input all exist. It then builds the
 * inline definition from the input's data type and the class of its data property, if any. Titles
 * and descriptions are read from the input on each call. The value comes from the input's value
 * provider at call time.
 */
package com.torrerio.sps.core.inline;

import com.torrerio.iobjects.common.utils.StringUtils;
import com.torrerio.sps.core.Optional;
import com.torrerio.sps.core.parameters.ICollectionValueProvider;
import com.torrerio.sps.core.parameters.IDataProperty;
import com.torrerio.sps.core.parameters.IInput;
import com.torrerio.sps.core.parameters.ISingleValueProvider;
import com.torrerio.sps.core.parameters.IValueProvider;
import com.torrerio.sps.core.workflow.IProcess;
import com.torrerio.sps.core.workflow.IWorkflowItem;

import java.util.Objects;

/**
 * 基于 {@link IProcess} 及其 {@link IInput} 的内联参数。
 *
 */
public class ProcessInputInlineParameter<T> extends AbstractInlineParameterRole<T> implements InlineParameter<T> {

    private IProcess process;
    private IInput<T> input;

    public ProcessInputInlineParameter(IProcess currentProcess, String inputName) {
        super(inputName);
        Objects.requireNonNull(currentProcess);
        // An empty name is rejected with NullPointerException, the same as a null one.
        if (StringUtils.isNullOrEmpty(inputName)) {
            throw new NullPointerException();
        }
        this.process = currentProcess;
        // The input must exist on the process; an unknown name fails here with
        // NullPointerException.
        this.input = ((IInput<T>) process.getParameters().getInput(inputName));
        Objects.requireNonNull(input);

        Class<?> inputTypeClass = this.input.getDataDefinition().getType();
        // The property type is the runtime class of the input's data property, or null when there
        // is none, and the factory receives it as it stands.
        Class<? extends IDataProperty> propertyType = (Class<? extends IDataProperty>) Optional.ofNullable(this.input.getDataDefinition().getDataProperty())
                .map(Object::getClass)
                .orElse(null);

        // A null definition from the factory fails construction rather than leaving the parameter
        // without members.
        InlineParameterDef<T> inlineParameterDef = InlineParameterFactory.instance().create((Class<T>) inputTypeClass, propertyType);
        Objects.requireNonNull(inlineParameterDef);
        setInlineParameterDef(inlineParameterDef);
    }

    @Override
    public String getName() {
        StringBuilder nameBuilder = new StringBuilder();
        // This is the key that the resolver matches against parts[0]. For example, input "a" gives
        // "input.a", which matches "%input.a#hex%".
        return nameBuilder.append("input").append(String.valueOf('.')).append(this.input.getName()).toString();
    }

    @Override
    public String getAbsoluteTitle() {
        String title = process.getTitle();
        // A null process title becomes the text "null". For example, process "P" with input title
        // "X" gives "P-X".
        StringBuilder builder = new StringBuilder(String.valueOf(title));
        return builder.append("-").append(getTitle()).toString();
    }

    @Override
    public String getTitle() {
        return input.getTitle();
    }

    @Override
    public String getDescription() {
        return input.getDescription();
    }

    @Override
    public T getValue(IWorkflowItem currentItem) {
        // The current item is not used. The value depends only on the input's provider at the
        // moment of the call, and a provider of any other kind gives null.
        IValueProvider valueProvider = input.getValueProvider();
        if (valueProvider instanceof ISingleValueProvider) {
            return (T) ((ISingleValueProvider) valueProvider).getValue();
        } else if (valueProvider instanceof ICollectionValueProvider) {
            // A collection provider gives its last item. An empty collection gives null.
            int size = ((ICollectionValueProvider) valueProvider).size();
            if (size == 0) {
                return null;
            }
            return (T) ((ICollectionValueProvider) valueProvider).getItem(size - 1).getValue();
        } else {
            return null;
        }
    }
}
