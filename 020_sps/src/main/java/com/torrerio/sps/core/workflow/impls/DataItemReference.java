/*
 * Gives read access to a data item's current value. A value counts as ready only when an item and
 * a non-empty title are both present and the item's value provider reports ready. Reading returns
 * null in every other case.
 */
package com.torrerio.sps.core.workflow.impls;

import cn.hutool.core.util.StrUtil;

import com.torrerio.sps.core.parameters.IValueProvider;
import com.torrerio.sps.core.workflow.IDataItem;
import com.torrerio.sps.core.workflow.IReference;

/**
 * 为数据项的值提供引用
 *
 * @param <T>
 */
public class DataItemReference<T> implements IReference<T> {
    private IDataItem      dataItem;
    private String title;

    public DataItemReference(IDataItem dataItem, String title) {
        this.dataItem = dataItem;
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public boolean isValueReady() {
        // An empty or null title makes the reference unusable even when the item holds a value.
        if (this.dataItem == null || StrUtil.isEmpty(this.title)) {
            return false;
        }
        IValueProvider<T> valueProvider = this.dataItem.getValueProvider();
        if (valueProvider != null && valueProvider.isReady()) {
            return true;
        }
        return false;
    }

    @Override
    public T getRefValue() {
        if (!isValueReady()) {
            return null;
        }
        // Unchecked cast: the item is raw-typed, so a value of another type fails only where the
        // caller uses it as T.
        return (T) this.dataItem.getValue();
    }
}
