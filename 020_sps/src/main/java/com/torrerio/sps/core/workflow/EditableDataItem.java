/*
 * Default value reading and readiness checking for data items fed by an IValueProvider, either
 * single or a collection of per-item providers. getValue returns the single value, a list of the
 * items accepted by the data property, or null for other providers. isReady makes the same
 * single/collection split but decides it by the data definition type instead. It reports failure
 * with a logged error naming the item id.
 */
package com.torrerio.sps.core.workflow;

import com.torrerio.iobjects.common.utils.LoggerUtils;
import com.torrerio.sps.core.Optional;
import com.torrerio.sps.core.parameters.ICollectionDataDefinition;
import com.torrerio.sps.core.parameters.ICollectionValueProvider;
import com.torrerio.sps.core.parameters.IDataProperty;
import com.torrerio.sps.core.parameters.ISingleDataDefinition;
import com.torrerio.sps.core.parameters.ISingleValueProvider;
import com.torrerio.sps.core.parameters.IValueProvider;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 定义可编辑的数据项
 * 
 * @param <T>
 */
public interface EditableDataItem<T> extends IDataItem<T> {

    @SuppressWarnings("unchecked")
    @Override
    default Object getValue() {
        // 值提供器为单值。
        IValueProvider<T> valueProvider = getValueProvider();
        if (valueProvider instanceof ISingleValueProvider) {

            // A provider that is not ready yields the definition's defaultValue instead; a default
            // is still validated like any other value.
            T value = Optional.ofNullable((ISingleValueProvider<T>) valueProvider).filter(vp -> vp.isReady()).map(v2 -> v2.getValue()).orElseGet(getDataDefinition()::defaultValue);

            // A value that fails validation is returned as null rather than raising an error; a
            // null data property means no validation.
            if (getDataDefinition().getDataProperty() != null && !getDataDefinition().getDataProperty().validateValue(value)) {
                value = null;
            }
            return value;

        }
        if (valueProvider instanceof ICollectionValueProvider) {
            // 值提供器为集合。

            ICollectionValueProvider<T> v = (ICollectionValueProvider<T>) valueProvider;
            List<T> value = new ArrayList<>();

            // Invalid items are dropped, not replaced, so the list can be shorter than the
            // provider or empty.
            for (int i = 0; i < v.size(); i++) {
                // Items are read without an isReady check, unlike the single branch.
                T item = v.getItem(i).getValue();

                if (getDataDefinition().getDataProperty() == null || getDataDefinition().getDataProperty().validateValue(item)) {
                    value.add(item);
                }
            }
            return value;
        }
        // Any other provider, including null, gives null.
        return null;
    }

    /**
     * 
     * 单数据项：值提供器未就绪时取默认值，值为null或校验失败则检查失败
     * 集合数据项：至少有一项的值不为null且校验通过，否则检查失败
     */
    @SuppressWarnings("unchecked")
    @Override
    default ReadyCheckResult isReady() {
        // A missing definition counts as ready.
        if (getDataDefinition() == null) {
            return ReadyCheckResult.checkSuccess();
        } else if (getDataDefinition() instanceof ISingleDataDefinition) {

            IDataProperty property = getDataDefinition().getDataProperty();

            // The cast requires a single definition to be paired with an ISingleValueProvider;
            // unready providers fall back to the default as in getValue.
            T var = Optional.of((ISingleValueProvider<T>) getValueProvider()).filter(IValueProvider::isReady).map(ISingleValueProvider::getValue).orElseGet(getDataDefinition()::defaultValue);
            // 值为null或校验失败
            if (var == null || (property != null && !property.validateValue(var))) {
                String errorMessage = MessageFormat.format("IDataItem with ID {0} validateValue failed.", getId());
                LoggerUtils.error(this.getClass(), errorMessage);
                return ReadyCheckResult.checkFailed(errorMessage);
            }

        } else if (getDataDefinition() instanceof ICollectionDataDefinition) {

            IDataProperty property = getDataDefinition().getDataProperty();

            ICollectionValueProvider<T> values = (ICollectionValueProvider<T>) getValueProvider();
            boolean hasValue = false;
            // One valid non-null item is enough: items [null, rejected, 5] pass once 5 validates,
            // while an empty collection fails.
            for (int i = 0; i < values.size(); i++) {
                T var = values.getItem(i).getValue();
                if (var != null && (property == null || property.validateValue(var))) {
                    hasValue = true;
                    break;
                }
            }
            
            // 没有有效的值
            if (!hasValue) {
                String errorMessage = MessageFormat.format("IDataItem with ID {0} validateValue failed.", getId());
                LoggerUtils.error(this.getClass(), errorMessage);
                return ReadyCheckResult.checkFailed(errorMessage);
            }

        }
        // Also reached for definitions that are neither single nor collection, which always pass.
        return ReadyCheckResult.checkSuccess();
    }

}
