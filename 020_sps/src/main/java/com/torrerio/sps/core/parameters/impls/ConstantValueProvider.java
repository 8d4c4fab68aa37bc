/*
 * Value provider that holds a fixed value and an optional text form together with its item
 * definition. Readiness depends only on whether the value is non-null.
 */
package com.torrerio.sps.core.parameters.impls;

import com.torrerio.iobjects.common.utils.StringUtils;
import com.torrerio.sps.core.parameters.AbstractValueProvider;
import com.torrerio.sps.core.parameters.IPreservableValueProvider;
import com.torrerio.sps.core.parameters.ISingleDataDefinition;

public class ConstantValueProvider<T> extends AbstractValueProvider<T> implements IPreservableValueProvider<T> {
    private T value;
    private ISingleDataDefinition<T> dataDefinition;

    private String textValue;

    public ConstantValueProvider(ISingleDataDefinition<T> dataDef, T value) {
        this(dataDef, value, "");
    }

    public ConstantValueProvider(ISingleDataDefinition<T> dataDef, T value, String textValue) {
        super();
        // Needs a non-null value or non-empty text: (def, null, "abc") is allowed but is never
        // ready, while (def, null) throws because the text defaults to "".
        if (value == null && StringUtils.isNullOrEmpty(textValue)) {
            throw new NullPointerException("value can not be null.");
        }
        dataDefinition = dataDef;
        this.value = value;
        this.textValue = textValue;
    }


    @Override
    public ISingleDataDefinition<T> getDataDefinition() {
        return dataDefinition;
    }


    @Override
    public boolean isReady() {
        // Text alone does not make the provider ready.
        if (value != null) {
            return true;
        }
        return false;
    }

    @Override
    protected T innerGetValue() {
        // Returns the stored value unchanged; null when the provider was built from text only.
        return value;
    }

    @Override
    public String getTextValue() {
        return textValue;
    }
}
