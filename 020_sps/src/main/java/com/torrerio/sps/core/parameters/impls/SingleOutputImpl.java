/*
 * Holds the single value a named output produces and converts incoming values to the type of its
 * data definition. When a dynamic builder with an associated input and a generator is present,
 * getDataDefinition derives the reported definition from that input's definition. setValue,
 * however, always converts against the definition given to the constructor.
 */
package com.torrerio.sps.core.parameters.impls;

import com.torrerio.iobjects.common.convertor.Convertors;
import com.torrerio.iobjects.common.convertor.IConvertor;
import com.torrerio.sps.core.parameters.DynamicOutputDataDefinitionBuilder;
import com.torrerio.sps.core.parameters.IDataDefinition;
import com.torrerio.sps.core.parameters.IInput;
import com.torrerio.sps.core.parameters.ISingleDataDefinition;
import com.torrerio.sps.core.parameters.ISingleOutput;
import com.torrerio.sps.core.parameters.OutputDataDefinitionGenerator;
import com.torrerio.sps.core.utils.ClassUtils;
import com.torrerio.sps.core.utils.NumberUtils;

public class SingleOutputImpl<T> extends AbstractOutput<T> implements ISingleOutput<T> {

    private ISingleDataDefinition<T> dataDefinition;
    private T value;

    public SingleOutputImpl(String name, ISingleDataDefinition<T> dataDefinition) {
        super(name);
        this.dataDefinition = dataDefinition;
    }

    @Override
    public ISingleDataDefinition<T> getDataDefinition() {
        DynamicOutputDataDefinitionBuilder dynamicDataDefinitionBuilder = this.getDynamicDataDefinitionBuilder();
        if (dynamicDataDefinitionBuilder == null) return dataDefinition;

        IInput associatedInput = dynamicDataDefinitionBuilder.getAssociatedInput();

        OutputDataDefinitionGenerator generator = dynamicDataDefinitionBuilder.generator();
        if (associatedInput == null || generator == null) return dataDefinition;

        // The generated definition is used only if it is single-valued and its type is the
        // declared type or a subtype. For example, with a declared type of Number, a generated
        // Short definition replaces it, while a generated String definition is ignored.
        IDataDefinition definition = generator.generateDataDefinition(associatedInput.getDataDefinition(), null);
        if (definition instanceof ISingleDataDefinition && dataDefinition.getType().isAssignableFrom(definition.getType()))
            return (ISingleDataDefinition<T>) definition;
        else return dataDefinition;
    }

    @Override
    public T getValue() {
        return value;
    }

    @Override
    public void setValue(Object value) {
        // A null value stores the definition's default value, not null.
        if (value == null) {
            this.value = dataDefinition.defaultValue();
        } else {

            Class type = dataDefinition.getType();
            Class valueClass = value.getClass();
            if (type.isAssignableFrom(valueClass) || ClassUtils.isSameClass(type, valueClass)) {
                this.value = (T) value;
            } else {
                // Conversion is tried in this order: a convertor registered for the two wrapper
                // classes, then NumberUtils parsing when both are Number types. If neither
                // applies, a ClassCastException naming both classes is thrown.
                Class wrapperClass = ClassUtils.getWrapperClass(type);
                Class valueWrapperClass = ClassUtils.getWrapperClass(valueClass);
                IConvertor convertor = Convertors.instance().find(wrapperClass, valueWrapperClass);
                if (convertor == null) {
                    if (Number.class.isAssignableFrom(wrapperClass) && Number.class.isAssignableFrom(valueWrapperClass)) {
                        this.value = (T) NumberUtils.tryParse(wrapperClass, value);
                    } else
                        throw new ClassCastException(String.format("Type of value should be %s, but is %s", wrapperClass.getName(), valueWrapperClass.getName()));
                } else {
                    this.value = (T) convertor.valueOf(value);
                }
            }
        }
    }

    @Override
    public void clearOutput() {
        // Clearing sets null rather than the default value. A provider that checks for null, such
        // as SingleOutputRefValueProviderImpl, therefore sees this output as not ready until
        // setValue is called again.
        this.value = null;
    }
}
