/*
 * Holds a lazily built list of property descriptions supplied by a subclass, plus a map of values
 * keyed by description key. setProperty looks up the description for the key and converts the
 * value toward the described type. A single element given to an array-typed property is appended
 * to the stored array; any other value replaces what was stored. getPropertyDescriptions builds
 * the list once under a lock, and resolveDescriptionClass recovers T from the subclass's generic
 * declaration so the returned array has the right element type.
 */
package com.torrerio.sps.core;

import cn.hutool.core.util.StrUtil;

import com.torrerio.iobjects.common.convertor.ConvertorUtils;
import com.torrerio.iobjects.common.utils.StringUtils;

import java.lang.reflect.Array;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sun.reflect.generics.reflectiveObjects.ParameterizedTypeImpl;

public abstract class AbstractPropertyDescriptionSupport<T extends IPropertyDescription> implements IPropertyDescriptionSupport<T> {
    private List<T> propertyDescriptions;

    /**
     * The same map instance is handed out by getPropertyValues; clear empties it in place.
     */
    protected Map<String, Object> propertyValuesMap = new HashMap<>();

    @Override
    public synchronized T[] getPropertyDescriptions() {
        // initPropertyDescriptions runs at most once per instance; every later lookup reuses the
        // list it filled.
        if (propertyDescriptions == null) {
            propertyDescriptions = new ArrayList<>();
            initPropertyDescriptions(propertyDescriptions);
        }

        return propertyDescriptions.toArray((T[]) Array.newInstance(resolveDescriptionClass(), 0));
    }

    private Class<?> resolveDescriptionClass() {
        // Walks up the generic superclass chain until it reaches this class's parameterized form,
        // then takes its first type argument. Example: for Foo extends
        // AbstractPropertyDescriptionSupport<PropertyDescriptionImpl>, the type name is this
        // class's name followed by "<com.torrerio.sps.core.PropertyDescriptionImpl>", so
        // PropertyDescriptionImpl.class is returned. An intermediate generic superclass is stepped
        // over through its raw type. The final cast needs the type argument to be a concrete
        // class.
        Type type = this.getClass().getGenericSuperclass();
        String prefix = AbstractPropertyDescriptionSupport.class.getTypeName() + "<";
        while (!StrUtil.isWrap(type.getTypeName(), prefix, ">")) {
            if (type instanceof ParameterizedTypeImpl) {
                type = ((ParameterizedTypeImpl) type).getRawType().getGenericSuperclass();
            } else if (type instanceof Class) {
                type = ((Class<?>) type).getGenericSuperclass();
            }
        }
        // sun.reflect.generics.reflectiveObjects.ParameterizedTypeImpl
        Type actualType = ((ParameterizedTypeImpl) type).getActualTypeArguments()[0];
        return (Class) actualType;
    }

    protected abstract void initPropertyDescriptions(List<T> descriptions);

    @Override
    public Map<String, Object> getPropertyValues() {
        return propertyValuesMap;
    }

    @Override
    public void setProperty(String propertyKey, Object propertyValue) {
        // Null values, and keys with no description, are ignored without error.
        if (propertyValue == null) {
            return;
        }
        IPropertyDescription propertyDescription = getPropertyDescription(propertyKey);
        if (propertyDescription == null) {
            return;
        }
        // A collection becomes an array, so it is handled below as a whole value rather than as
        // one element.
        if (propertyValue instanceof Collection) {
            propertyValue = ((Collection<?>) propertyValue).toArray();
        }
        // A single element for an array property is appended, not replaced. Example: for a
        // String[] property, setProperty("k", "a") then setProperty("k", "b") stores ["a", "b"];
        // values keep accumulating until clear.
        if (propertyDescription.getPropertyType().isArray() && !propertyValue.getClass().isArray()) {
            Object tmpValue;
            // 长度为1的数组，兼容之间设置，如key = value形式
            if (propertyDescription.getPropertyType().getComponentType().isAssignableFrom(propertyValue.getClass())) {
                tmpValue = propertyValue;
            } else {
                // When the element type does not accept the value directly, conversion is
                // attempted; a null result means nothing is stored.
                tmpValue = ConvertorUtils.tryConvert(propertyValue, propertyDescription.getPropertyType().getComponentType());
            }

            Object values = this.propertyValuesMap.get(propertyKey);
            if (tmpValue != null) {
                if (values == null) {
                    values = Array.newInstance(propertyDescription.getPropertyType().getComponentType(), 1);
                    Array.set(values, 0, tmpValue);
                } else {
                    // Copies into a new array one element longer and puts the new element last.
                    Object arr2 = Array.newInstance(propertyDescription.getPropertyType().getComponentType(), Array.getLength(values) + 1);
                    System.arraycopy(values, 0, arr2, 0, Array.getLength(values));
                    Array.set(arr2, Array.getLength(arr2) - 1, tmpValue);
                    values = arr2;
                }

                propertyValuesMap.put(propertyKey, values);
            }

        } else {
            // Arrays and scalar values replace the stored value after conversion to the full
            // property type; a null conversion result leaves the old value in place.
            Object tmpValue = ConvertorUtils.tryConvert(propertyValue, propertyDescription.getPropertyType());
            if (tmpValue != null) {
                propertyValuesMap.put(propertyKey, tmpValue);
            }
        }
    }

    @Override
    public T getPropertyDescription(String propertyKey) {
        // Linear scan in which the first description with a matching key wins; calling it also
        // triggers lazy initialization of the descriptions.
        return Arrays.stream(getPropertyDescriptions())
                     .filter(p -> StringUtils.stringEquals(p.getKey(), propertyKey))
                     .findFirst()
                     .orElse(null);
    }

    @Override
    public Object getProperty(String propertyKey) {
        return this.propertyValuesMap.getOrDefault(propertyKey, null);
    }

    @Override
    public void clear() {
        propertyValuesMap.clear();
    }
}
