/*
 * Collection-valued input that builds its value from the provider's size and its own per-index
 * getItem. It returns a List, or an array when the definition's container is an array class.
 * Emptiness is judged by size: zero items gives null, or a NullPointerException for a required
 * input.
 */
package com.torrerio.sps.core.parameters;

import com.torrerio.sps.core.utils.ClassUtils;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public interface ICollectionInput<T> extends IInput<T> {
    /**
     * 隐藏父接口的泛型变量，基于输入参数自身的数据定义实现类（如ILiteralDataDefinition）泛型本身为基础类型
     * 
     * @return
     */
    @Override
    ICollectionDataDefinition<T> getDataDefinition();

    /**
     * 泛型
     * 
     * @return
     */
    @Override
    ICollectionValueProvider<T> getValueProvider();

    /**
     * 获取集合值
     * 
     * @return
     */
    @Override
    default Object getValue() {
        Class collectionType = getDataDefinition().getCollectionType();
        // A null container type falls through to the list form.
        if (collectionType != null && collectionType.isArray()) {
            return getArrayValue();
        }

        return getListValue();
    }

    default List getListValue() {
        // Without a provider the result is null even for a required input; only an empty provider
        // throws.
        if (getValueProvider() == null) {
            return null;
        }
        List result = new ArrayList<T>();
        int size = getValueProvider().size();
        if (size == 0) {
            if (isRequired()) {
                throw new NullPointerException(String.format("The required input %s can not be null.", getName()));
            }

            return null;
        }

        for (int i = 0; i < size; i++) {
            result.add(getItem(i));
        }

        return result;
    }

    /**
     * 根据索引获取数组的值
     * 
     * @param index
     * @return
     */
    T getItem(int index);

    default Object getArrayValue() {
        if (getValueProvider() == null) {
            return null;
        }

        Class type = getDataDefinition().getItemDefinition().getType();
        // For a container that is not an Object[] subtype, such as int[], the item type is mapped
        // through ClassUtils.getPrimitiveClass before the array is created.
        if (!Object[].class.isAssignableFrom(getDataDefinition().getCollectionType())) {
            type = ClassUtils.getPrimitiveClass(type);
        }

        int size = getValueProvider().size();
        if (size == 0) {
            if (isRequired()) {
                throw new NullPointerException(String.format("The required input %s can not be null.", getName()));
            }

            return null;
        }

        Object result = Array.newInstance(type, size);
        for (int i = 0; i < size; i++) {
            Object item = getItem(i);
            // Null items are skipped, leaving the slot at the array's default: null for object
            // arrays and zero or false for primitive ones.
            if (item != null) {
                Array.set(result, i, item);
            }
        }
        return result;
    }

    /**
     * 获取输入容器的size
     * 
     * @return
     */
    default int size() {
        // Returns 0 when no provider is set.
        return Optional.ofNullable(getValueProvider()).map(ICollectionValueProvider::size).orElse(0);
    }
}
