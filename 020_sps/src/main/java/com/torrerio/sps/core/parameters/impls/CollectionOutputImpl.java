/*
 * Collection output that gathers values into an internal list. setValue accepts arrays,
 * collections or single items and appends them to what is already held, and clearOutput empties
 * the list. contains falls back to the data property's equals when plain equality finds no match.
 * getValueList returns a copy of the list.
 */
package com.torrerio.sps.core.parameters.impls;

import com.torrerio.sps.core.Optional;
import com.torrerio.sps.core.parameters.ICollectionDataDefinition;
import com.torrerio.sps.core.parameters.ICollectionOutput;
import com.torrerio.sps.core.parameters.IDataDefinition;
import com.torrerio.sps.core.parameters.IDataProperty;
import com.torrerio.sps.core.utils.ClassUtils;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class CollectionOutputImpl<T> extends AbstractOutput<T> implements ICollectionOutput<T> {
    private ICollectionDataDefinition<T> dataDefinition;

    private ArrayList<T> items;

    public CollectionOutputImpl(String name, ICollectionDataDefinition<T> dataDef) {
        super(name);
        this.dataDefinition = dataDef;
        items = new ArrayList<>();
    }

    @Override
    public ICollectionDataDefinition<T> getDataDefinition() {
        return dataDefinition;
    }

    @Override
    public void setValue(Object value) {
        if ((value instanceof Array) || (value != null && value.getClass().isArray())) {
            Class componentType = value.getClass().getComponentType();
            //必须要保证该value元素的组件类型要么是dataDefinition类型的子集,要么就是dataDefinition类型,如果是特殊基础类型(如:byte[]转为Byte[]),返回对应封装类型,否则原样返回
            Class<?> wrapClass = ClassUtils.getWrapperClass(componentType);
            // Primitive arrays are matched through their wrapper type; for example an int[] with
            // item type Integer passes and each element is boxed by Array.get, while the same
            // array with item type String throws ClassCastException naming int.
            if (dataDefinition.getItemDefinition().getType().isAssignableFrom(wrapClass)) {
                int length = Array.getLength(value);
                for (int i = 0; i < length; i++) {
                    addItems((T) Array.get(value, i));
                }
            } else {
                throw new ClassCastException(componentType.getName() + " can not be casted to " + this.dataDefinition.getItemDefinition().getType());
            }
        } else if (value instanceof java.util.Collection) {
            // Collection elements are appended as they are, without checking them against the item
            // type.
            items.addAll((Collection<T>) value);
        } else if (value != null && dataDefinition.getItemDefinition().getType().isAssignableFrom(value.getClass())) {
            addItems((T) value);
        }
    }

    @Override
    public void clearOutput() {
        items.clear();
    }

    @Override
    public T getItem(int index) {
        // An index outside 0..size()-1 throws IndexOutOfBoundsException from the list.
        return items.get(index);
    }

    @Override
    public int size() {
        return items.size();
    }

    @Override
    public void addItems(T... items) {
        // A null varargs array adds nothing, but null elements inside a non-null array are added.
        Optional.ofNullable(items).ifPresent(p -> this.items.addAll(Arrays.asList(p)));
    }

    @Override
    public boolean contains(T t) {
        if (null == t) {
            return false;
        }
        // Plain equals is tried first; only on a miss is the data property consulted.
        if (this.items.contains(t)) {
            return true;
        }
        // 没有找到的话找下支持的属性
        IDataProperty dataProperty = Optional.ofNullable(getDataDefinition()).map(IDataDefinition::getDataProperty).orElse(null);
        if (null != dataProperty) {
            // Each stored item is passed first and the probe second to the property's equals.
            return this.items.stream().anyMatch(it -> dataProperty.equals(it, t));
        }
        return false;
    }

    @Override
    public List<T> getValueList() {
        // A copy, so changes by the caller do not reach the output.
        return new ArrayList<>(items);
    }
}
