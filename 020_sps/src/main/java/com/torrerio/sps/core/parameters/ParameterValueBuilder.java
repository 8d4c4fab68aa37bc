/*
 * Assigns values either to named inputs of an IProcess or to a single IDataItem, wrapping each
 * value in a value provider. The constructor decides the target: the keyed setValue overloads work
 * only on a process, and the keyless one only on a data item. A mismatch logs a warning and
 * changes nothing, and null values are ignored. createValueProvider chooses between a lazy-load
 * provider for strings, a constant provider holding converted data, or a collection provider that
 * gets items appended. convertValue adapts a value to the definition's type through Convertors, or
 * through NumberUtils between number types.
 */
package com.torrerio.sps.core.parameters;

import com.torrerio.iobjects.common.convertor.Convertors;
import com.torrerio.iobjects.common.convertor.IConvertor;
import com.torrerio.sps.core.inline.InlineParameterResolver;
import com.torrerio.sps.core.parameters.impls.AbstractEnumDefinition;
import com.torrerio.sps.core.parameters.impls.CollectionValueProviderImpl;
import com.torrerio.sps.core.parameters.impls.ConstantValueProvider;
import com.torrerio.sps.core.parameters.impls.LazyLoadValueProvider;
import com.torrerio.sps.core.utils.ClassUtils;
import com.torrerio.sps.core.utils.NumberUtils;
import com.torrerio.sps.core.workflow.IDataItem;
import com.torrerio.sps.core.workflow.IProcess;

import java.lang.reflect.Array;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @Ignore
 */
public class ParameterValueBuilder {
    private static final Logger logger = LoggerFactory.getLogger(ParameterValueBuilder.class);

    /**
     * Only one of process and dataItem is set, depending on the constructor used. The other stays
     * null, and the setValue overloads branch on which one is present.
     */
    private IProcess process;
    private IDataItem dataItem;

    public ParameterValueBuilder(IProcess process) {
        this.process = process;
    }

    public ParameterValueBuilder(IDataItem dataItem) {
        this.dataItem = dataItem;
    }


    /**
     * Defaults to appending rather than overwriting, and to converting the value at once rather
     * than lazily.
     */
    public <T> ParameterValueBuilder setValue(String inputKey, T value) {
        return setValue(inputKey, value, false);
    }

    public <T> ParameterValueBuilder setValue(String inputKey, T value, boolean isOverwrite) {
        return setValue(inputKey, value, isOverwrite, false);
    }

    public <T> ParameterValueBuilder setValue(String inputKey, T value, boolean isOverwrite, boolean isLazyLoad) {
        // A null value is dropped without any log message, whichever target is bound.
        if (value != null) {
            if (process != null) {
                setInputValue(inputKey, value, isOverwrite, isLazyLoad);
            } else {
                logger.warn("bind IDataItem,there is no inputKey");
            }
        }
        return this;
    }

    public <T> ParameterValueBuilder setValue(T value, boolean isOverwrite, boolean isLazyLoad) {
        if (value != null) {
            if (dataItem != null) {
                // The data item's current provider is handed over so collection values can be
                // appended to it unless isOverwrite is set.
                IValueProvider valueProvider = createValueProvider(dataItem.getValueProvider(), dataItem.getDataDefinition(),
                    value, isOverwrite, isLazyLoad);
                dataItem.setValueProvider(valueProvider);
            } else {
                logger.warn("bind IProcess,need set inputKey");
            }
        }
        return this;
    }

    /**
     * Compares wrapper classes, so an int definition and an Integer value match. A value the
     * definition accepts is returned unchanged. Otherwise a convertor registered for the (target,
     * source) pair is used. Failing that, number-to-number conversion goes through
     * NumberUtils.tryParse, for example a Long 5 for an Integer definition becomes
     * tryParse(Integer.class, 5L). The value must be non-null because its class is read.
     */
    private Object convertValue(IDataDefinition<?> itemDataDefinition, Object value) {
        Object data = value;
        Class wrapIType = ClassUtils.getWrapperClass(itemDataDefinition.getType());
        Class wrapDataType = ClassUtils.getWrapperClass(value.getClass());
        if (!itemDataDefinition.isAcceptable(wrapDataType)) {
            IConvertor convertor = Convertors.instance().find(wrapIType, wrapDataType);
            if (convertor == null) {
                // 没有转换器时，数字之间仍可互相转换
                if (Number.class.isAssignableFrom(wrapIType) && Number.class.isAssignableFrom(wrapDataType)) {
                    data = NumberUtils.tryParse(wrapIType, value);
                } else {
                    logger.warn(String.format("Type of value should be %s, but is %s", wrapIType.getName(), wrapDataType.getName()));
                    // Returning null does not abort the caller: the provider is still built,
                    // holding null data.
                    return null;
                }
            } else {
                data = convertor.valueOf(value);
            }
        }
        return data;
    }

    private void setInputValue(String inputKey, Object value, boolean isOverwrite, boolean isLazyLoad) {
        IInput input = process.getParameters().getInput(inputKey);
        // An unknown input key is logged and skipped, leaving every input unchanged.
        if (input == null) {
            logger.warn(new StringBuilder().append("input ").append(inputKey).append(" not find,ignore").toString());
            return;
        }

        IDataDefinition inputDataDefinition = input.getDataDefinition();
        // The item definition is used only for the enum check below. The full definition,
        // collection or single, is what createValueProvider receives.
        if (inputDataDefinition instanceof ICollectionDataDefinition) {
            inputDataDefinition = ((ICollectionDataDefinition) inputDataDefinition).getItemDefinition();
        }

        // 枚举类型不使用延迟加载
        if (inputDataDefinition instanceof AbstractEnumDefinition) {
            // Enum inputs are always converted immediately, even if the caller asked for lazy
            // loading.
            isLazyLoad = false;
        }

        IValueProvider newValueProvider = createValueProvider(input.getValueProvider(), input.getDataDefinition(),
            value, isOverwrite, isLazyLoad);
        input.setValueProvider(newValueProvider);
    }

    /**
     * For a single definition, a new provider is built on every call, so the old one is replaced
     * and isOverwrite has no effect. For a collection definition, items are appended to the
     * existing provider. The passed provider comes back unchanged for a single definition with a
     * null value, or for a definition of neither kind.
     */
    private IValueProvider createValueProvider(IValueProvider valueProvider,
                                               IDataDefinition dataDefinition,
                                               Object value, boolean isOverwrite, boolean isLazyLoad) {
        if (dataDefinition instanceof ISingleDataDefinition) {
            if (value != null) {
                // singValueProvider
                if (isLazyLoad && value instanceof String) {
                    // Only string values can be lazy. The raw text is handed over as-is and
                    // convertValue is not called here.
                    LazyLoadValueProvider vProvider = new LazyLoadValueProvider((ISingleDataDefinition) dataDefinition, "",
                        value.toString());
                    return vProvider;
                }

                // textValue只保留内联参数表达式，其余为""
                Object data = convertValue(dataDefinition, value);
                // The original string is kept as text only when it is an inline parameter
                // expression. Otherwise the text is "".
                String text = (value instanceof String && InlineParameterResolver.isInlineValue(value.toString())) ? value.toString() : "";
                ConstantValueProvider cProvider = new ConstantValueProvider((ISingleDataDefinition) dataDefinition,
                    data, text);
                return cProvider;
            }
        } else if (dataDefinition instanceof ICollectionDataDefinition) {
            // collectionValueProvider
            if (valueProvider == null || isOverwrite) {
                // Without overwrite, repeated calls accumulate. For example, setting [1, 2] and
                // then [3] yields items 1, 2, 3, while overwrite on the second call yields only 3.
                valueProvider = new CollectionValueProviderImpl((ICollectionDataDefinition) dataDefinition);
            }
            final ISingleDataDefinition itemDataDefinition = (ISingleDataDefinition) ((ICollectionDataDefinition) dataDefinition).getItemDefinition();
            // Only a List is unpacked; any other collection object is added as a single item.
            if (value instanceof List) {
                for (int i = 0, size = ((List) value).size(); i < size; i++) {
                    addCollectionItem((ICollectionValueProvider) valueProvider, itemDataDefinition, ((List) value).get(i), isLazyLoad);
                }
            } else if (value.getClass().isArray()) {
                // Reading through java.lang.reflect.Array also handles primitive arrays, so an
                // int[] delivers boxed Integer elements.
                for (int i = 0; i < Array.getLength(value); i++) {
                    addCollectionItem((ICollectionValueProvider) valueProvider, itemDataDefinition, Array.get(value, i), isLazyLoad);
                }
            } else {
                // Any other value, including a Set or another non-List collection, becomes exactly
                // one item.
                addCollectionItem((ICollectionValueProvider) valueProvider, itemDataDefinition, value, isLazyLoad);
            }
        }
        return valueProvider;
    }

    /**
     * Uses the same three cases as a single value. Lazy strings become LazyLoadValueProvider
     * items, inline-expression strings become ConstantValueProvider items that keep their text,
     * and everything else is added as plain converted data.
     */
    private void addCollectionItem(ICollectionValueProvider valueProvider, ISingleDataDefinition itemDataDefinition, Object value, boolean isLazyLoad) {
        ISingleValueProvider singleValueProvider;
        if (isLazyLoad && value instanceof String) {
            singleValueProvider = new LazyLoadValueProvider(itemDataDefinition, "", (String) value);
            valueProvider.addItem(singleValueProvider);
        } else {
            Object data = convertValue(itemDataDefinition, value);
            // Inline expressions need a provider object so their expression text travels with the
            // converted data.
            if (value instanceof String && InlineParameterResolver.isInlineValue(value.toString())) {

                singleValueProvider = new ConstantValueProvider(itemDataDefinition,
                    data, value.toString());
                valueProvider.addItem(singleValueProvider);
            } else {
                // Plain values are stored as the bare converted object. If conversion failed, that
                // object is null.
                valueProvider.addItem(data);
            }
        }
    }
}
