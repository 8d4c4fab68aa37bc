/*
 * Single-valued input whose value comes from a ready provider or the definition's default. The
 * value is then validated against the data property and must be non-null when required.
 */
package com.torrerio.sps.core.parameters;

import com.torrerio.sps.core.Optional;
import com.torrerio.sps.core.utils.ValueValidateUtils;

public interface ISingleInput<T> extends IInput<T> {

    /**
     * 隐藏父接口的泛型变量，基于输入参数自身的数据定义实现类（如ILiteralDataDefinition）泛型本身为基础类型
     *
     * @return
     */
    @Override
    ISingleDataDefinition<T> getDataDefinition();

    /**
     * 泛型
     *
     * @return
     */
    @Override
    ISingleValueProvider<T> getValueProvider();

    @Override
    default T getValue() {
        // An absent provider and a provider that is not ready both lead to the default.
        T value = Optional.ofNullable(getValueProvider())
                .filter(IValueProvider::isReady)
                .map(ISingleValueProvider<T>::getValue)
                .orElseGet(getDataDefinition()::defaultValue);

        // A value failing validation becomes null, which a required input then reports as missing.
        if (!ValueValidateUtils.validateValue(value, getDataDefinition().getDataProperty())) {
            value = null;
        }

        if (isRequired()) {
            return Optional.ofNullable(value)
                    .orElseThrow(() -> new NullPointerException(String.format("The required input %s can not be null.", getName())));
        }

        return value;
    }

    /**
     * 当数据类型不确定有没有不读取异常的数据的情况
     * 
     * @return
     */
    default T tryGetValue() {
        // Catches every Throwable, including the required-input NullPointerException, and returns
        // null instead.
        try {
            return getValue();
        } catch (Throwable e) {
            // 不影响正常执行
        }

        return null;
    }
}
