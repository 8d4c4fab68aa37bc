/*
 * Checks whether parameter values meet their data property rules. Every path ends in
 * validateValue, which rejects null values and otherwise defers to the property when one exists.
 * strictValidateProvider adds a null-provider check, and simpleValidateProvider accepts any
 * non-empty text before looking at the value. validateInputValue adds the required flag and the
 * rule that one valid collection element is enough.
 */
package com.torrerio.sps.core.utils;

import com.torrerio.iobjects.common.utils.StringUtils;
import com.torrerio.sps.core.parameters.ICollectionInput;
import com.torrerio.sps.core.parameters.ICollectionValueProvider;
import com.torrerio.sps.core.parameters.IDataProperty;
import com.torrerio.sps.core.parameters.IInput;
import com.torrerio.sps.core.parameters.ISingleInput;
import com.torrerio.sps.core.parameters.ISingleValueProvider;

/**
 * 参数校验工具类
 */
public class ValueValidateUtils {
    private ValueValidateUtils() {
    }

    /**
     * 校验参数提供者中持有的参数是否合法。该方法同 {@link #validateInputValue(IInput)} 的差别在于，该方法只对当前
     * 参数有效，并没有进行参数必需的约束。而 {@link #validateInputValue(IInput)} 对参数必需进行校验，当参数是必须参数时，
     * 必须要具备有值的提供者才被视为合格。
     *
     * @param valueProvider 参数提供者
     * @param dataProperty  参数校验规则
     * @return bool 当参数合适时返回true，否则返回false
     */
    public static boolean simpleValidateProvider(ISingleValueProvider valueProvider, IDataProperty dataProperty) {
        // 文本值不为空时直接视为合法
        if (StringUtils.isNotNullOrEmpty(valueProvider.getTextValue())) {
            return true;
        }

        // With empty text, the decision falls to the provider's value. valueProvider itself must
        // not be null, since getTextValue is called on it first.
        return strictValidateProvider(valueProvider, dataProperty);
    }

    /**
     * 校验参数是否满足要求。如果参数没有规则，则不验证，认为是合法的。
     *
     * @param input 参数
     * @return 是否合法
     */
    public static boolean validateInputValue(IInput input) {
        IDataProperty dataProperty = input.getDataDefinition().getDataProperty();
        // Starts as valid, so an input with no data property, or an optional input with no value,
        // passes without any check.
        boolean validate = true;

        if (dataProperty != null) {
            if (input instanceof ISingleInput) {
                ISingleValueProvider provider = ((ISingleInput) input).getValueProvider();

                if (input.isRequired() || (provider != null && provider.getValue() != null)) {
                    // 参数为必需参数，或已有值时进行校验
                    validate = strictValidateProvider(provider, dataProperty);
                }
            } else {
                ICollectionValueProvider provider = ((ICollectionInput) input).getValueProvider();

                // A required collection whose provider is null or empty stays invalid, because
                // validate is set to false and the loop never runs.
                if (input.isRequired() || (provider != null && provider.size() != 0)) {
                    // 参数为必需参数，或集合不为空时进行校验
                    validate = false;

                    // 集合参数中对每个值进行校验，只要有一个值合法，则认为整体合法
                    for (int i = 0; provider != null && i < provider.size(); i++) {
                        // Example: items [null, "5"] with a property that accepts "5" fail at
                        // index 0 and succeed at index 1, giving true. If every item fails, the
                        // result stays false.
                        if (strictValidateProvider(provider.getItem(i), dataProperty)) {
                            validate = true;
                            break;
                        }
                    }
                }
            }
        }
        return validate;
    }

    /**
     * 校验参数提供者持有的值是否合法。
     *
     * @param valueProvider 值提供者
     * @param dataProperty  参数校验提供者
     * @return 如果参数提供者为 null 则认为其是不合格的。
     */
    public static boolean strictValidateProvider(ISingleValueProvider valueProvider, IDataProperty dataProperty) {
        if (valueProvider == null) {
            return false;
        } else {
            return validateValue(valueProvider.getValue(), dataProperty);
        }
    }

    /**
     * 校验参数的值是否合法。
     *
     * @param value        参数值
     * @param dataProperty 参数校验提供者
     * @return 1.如果 value 为 null，则不合法
     * <p>
     * 2.如果 value 不为null：
     * 2.1 如果参数校验提供者为空，则认为其是符合的
     * 2.2 如果参数校验提供者存在且能够校验通过，则是符合的
     */
    public static boolean validateValue(Object value, IDataProperty dataProperty) {
        if (value == null) {
            return false;
        } else {
            if (dataProperty != null) {
                return dataProperty.validateValue(value);
            } else {
                return true;
            }
        }
    }

}
