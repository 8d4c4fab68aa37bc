/*
 * Keeps a registry of bean describes keyed by bean type, and uses it to describe, serialise and
 * deserialise beans. The registry is filled when the singleton is first built, from the
 * IBeanDescribe providers and the BeanToJsonStringConvertor convertors that SPIUtils enumerates.
 * serializeTo walks a bean's getters into a map of plain values, nested maps and lists, and
 * serializeFrom reverses this through setters. The JSON methods wrap both with hutool's JSONUtil.
 * A type with no describe serialises to an empty map and deserialises to null.
 */
package com.torrerio.sps.core.utils.beans;

import cn.hutool.core.text.CharSequenceUtil;
import cn.hutool.core.util.ArrayUtil;
import cn.hutool.core.util.ClassUtil;
import cn.hutool.core.util.ReflectUtil;
import cn.hutool.json.JSONUtil;

import com.torrerio.iobjects.common.convertor.ConvertorUtils;
import com.torrerio.iobjects.common.convertor.IConvertor;
import com.torrerio.iobjects.common.utils.SPIUtils;
import com.torrerio.sps.core.Optional;
import com.torrerio.sps.core.parameters.ISingleDataDefinition;
import com.torrerio.sps.core.parameters.builder.ParameterFactory;
import com.torrerio.sps.core.parameters.impls.AbstractEnumDefinition;
import com.torrerio.sps.core.utils.ClassUtils;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class BeansManager {

    /**
     * Static, though filled by the singleton's constructor; it holds one describe per type, and a
     * later put for the same type replaces the earlier one.
     */
    private final static Map<Class<?>, IBeanDescribe> BEAN_DESCRIBES = new HashMap<>();

    private BeansManager() {
        loadDescribes();
    }

    /**
     * Convertors are loaded second, so when both sources cover a type, the convertor's describe
     * wins.
     */
    private void loadDescribes() {
        SPIUtils.foreachRemaining(IBeanDescribe.class, describe -> {
            BEAN_DESCRIBES.put(describe.getBeanType(), describe);
        });
        SPIUtils.foreachRemaining(IConvertor.class, convertor -> {
            if (convertor instanceof BeanToJsonStringConvertor) {
                @SuppressWarnings("unchecked")
                BeanToJsonStringConvertor<Object> describe = (BeanToJsonStringConvertor<Object>) convertor;
                BEAN_DESCRIBES.put(describe.getBeanType(), describe);
            }
        });
    }

    /**
     * Clearing first means types whose provider is gone no longer resolve.
     */
    public void reloadAll() {
        BEAN_DESCRIBES.clear();
        loadDescribes();
    }

    public IBeanDescribe getBeanDescribe(Class<?> beanType) {
        return BEAN_DESCRIBES.get(beanType);
    }

    /**
     * An unregistered type yields an empty map. Property types that are registered beans are
     * described recursively under "propertyDescribe", unless that type is already being described.
     */
    public Map<String, Object> getBeanDescribeWithMap(Class<?> beanType) {
        return getBeanDescribeWithMap(beanType, new HashSet<>());
    }

    /**
     * describing holds the types on the current recursion path, and a nested type already on that
     * path gets no "propertyDescribe". For example, if A has a B property and B has an A property,
     * A's map nests B's map, whose A property is not nested again. Removing the type at the end
     * lets sibling properties of the same type each be described.
     */
    private Map<String, Object> getBeanDescribeWithMap(Class<?> beanType, Set<Class<?>> describing) {
        IBeanDescribe describe = this.getBeanDescribe(beanType);
        if (describe != null) {
            describing.add(beanType);
            Map<String, Object> beanDescribe = new LinkedHashMap<>();
            beanDescribe.put("beanType", beanType);
            List<Map<String, Object>> properties = new ArrayList<>();
            describe.getProperties().forEach(propertyDescribe -> {
                Map<String, Object> property = new HashMap<>();
                property.put("name", propertyDescribe.getName());
                property.put("title", propertyDescribe.getTitle());
                Optional.ofNullable(propertyDescribe.getDescription()).filter(CharSequenceUtil::isNotEmpty).ifPresent(description -> property.put("description", description));
                property.put("type", propertyDescribe.getType());
                if (getBeanDescribe(propertyDescribe.getType()) != null) {
                    if (!describing.contains(propertyDescribe.getType())) {
                        property.put("propertyDescribe", getBeanDescribeWithMap(propertyDescribe.getType(), describing));
                    }
                } else {
                    // Types without a describe get a data definition from ParameterFactory, used
                    // here only to expose enum item titles.
                    ISingleDataDefinition definition = ParameterFactory.instance().createInput(propertyDescribe.getName(), propertyDescribe.getType()).getDataDefinition();
                    if (definition instanceof AbstractEnumDefinition) {
                        property.put("enumItems", ((AbstractEnumDefinition) definition).getItemTitles());
                    }
                }
                properties.add(property);
            });
            describing.remove(beanType);
            beanDescribe.put("properties", properties);
            return beanDescribe;
        }
        // An unregistered type yields an empty map with no beanType key.
        return new HashMap<>();
    }

    public <T> String serializeToJSON(T beanVal) {
        return JSONUtil.toJsonStr(serializeTo(beanVal));
    }

    /**
     * Copies the parsed JSON object into a plain map; the result is null when beanType has no
     * describe.
     */
    public <T> T serializeFromJSON(String json, Class<T> beanType) {

        Map<String, Object> properties = new HashMap<>();
        JSONUtil.parseObj(json).forEach(properties::put);
        return getInstance().serializeFrom(properties, beanType);
    }

    /**
     * The describe is looked up by the exact runtime class, so a subclass of a registered type
     * serialises to an empty map, and a null argument throws NullPointerException. Properties
     * whose getter returns null are left out of the map and the JSON.
     */
    public <T> Map<String, Object> serializeTo(T val) {
        IBeanDescribe beanDescribe = getBeanDescribe(val.getClass());
        LinkedHashMap<String, Object> fields = new LinkedHashMap<>();
        if (beanDescribe != null) {
            beanDescribe.getProperties().forEach(property -> {
                Object value = ReflectUtil.invoke(val, property.getGetter());
                if (value == null) {
                    return;
                }
                fields.put(property.getName(), toSerializable(value, property.getType()));
            });
            return fields;
        }
        return fields;
    }

    /**
     * Collections and arrays become lists whose elements are all converted with the same declared
     * fieldType, so a collection property described by its element type yields a list of converted
     * elements. Registered bean types become nested maps through serializeTo. Basic types, as
     * hutool's ClassUtil judges them, pass through, and anything else is converted to a String by
     * ConvertorUtils.
     */
    private Object toSerializable(Object value, Class<?> fieldType) {
        if (value == null) {
            return null;
        }
        if (value instanceof Collection) {
            return ((Collection<?>) value).stream().map(v -> toSerializable(v, fieldType)).collect(Collectors.toList());
        }
        if (ArrayUtil.isArray(value)) {
            List<Object> childList = new ArrayList<>();
            for (int i = 0; i < ArrayUtil.length(value); i++) {
                childList.add(toSerializable(ArrayUtil.get(value, i), fieldType));
            }
            return childList;
        }
        if (getBeanDescribe(fieldType) != null) {
            return serializeTo(value);
        }

        if (ClassUtil.isBasicType(value.getClass())) {
            return value;
        }
        return ConvertorUtils.tryConvert(value, String.class);
    }

    /**
     * Needs a no-argument constructor. A missing or null map entry leaves that field at its
     * constructor default.
     */
    public <T> T serializeFrom(Map<String, Object> properties, Class<T> beanType) {
        IBeanDescribe beanDescribe = getBeanDescribe(beanType);
        if (beanDescribe != null) {
            T valInstance = ReflectUtil.newInstance(beanType);
            beanDescribe.getProperties().forEach(property -> {
                if (property.getSetter() != null) {
                    Object value = properties.get(property.getName());
                    if (value == null) {
                        return;
                    }
                    Class<?> setterType = ClassUtils.getWrapperClass(property.getSetter().getParameterTypes()[0]);
                    // Numbers pass through their text to the setter's wrapper type, e.g. an
                    // Integer 5 for a long setter becomes "5" and then 5L.
                    if (Number.class.isAssignableFrom(setterType) && value instanceof Number) {
                        ReflectUtil.invoke(valInstance, property.getSetter(), ConvertorUtils.tryConvert(value.toString(), setterType));
                    } else {
                        Object sourceVal = value;
                        value = toTargetValue(sourceVal, property.getType());
                        // Lists from toTargetValue are reshaped to fit the setter: copied into a
                        // new array of its component type, or into a HashSet for a Set setter. Any
                        // other setter receives the List itself.
                        if (value instanceof List) {
                            if (setterType.isArray()) {
                                Object arrVal = Array.newInstance(setterType.getComponentType(), ((List<?>) value).size());
                                for (int i = 0; i < ((List<?>) value).size(); i++) {
                                    Array.set(arrVal, i, ((List<?>) value).get(i));
                                }
                                value = arrVal;
                            } else if (Set.class.isAssignableFrom(setterType)) {
                                value = new HashSet<>((List<?>) value);
                            }
                        }
                        ReflectUtil.invoke(valInstance, property.getSetter(), value);
                    }
                }
            });
            return valInstance;
        }
        return null;
    }

    /**
     * Converts one parsed value toward targetType. Maps become nested beans, or null if targetType
     * is unregistered. Collections and arrays become lists converted element by element, and
     * numbers go through their text.
     */
    private Object toTargetValue(Object sourceVal, Class<?> targetType) {
        // The value is kept as is when its class equals the target type or is a subtype of it.
        if (targetType.isAssignableFrom(sourceVal.getClass())) {
            return sourceVal;
        }
        if (sourceVal instanceof Map) {
            return serializeFrom((Map<String, Object>) sourceVal, targetType);
        }
        if (sourceVal instanceof Collection) {
            return ((Collection<?>) sourceVal).stream().map(item -> this.toTargetValue(item, targetType)).collect(Collectors.toList());
        }
        if (ArrayUtil.isArray(sourceVal)) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < ArrayUtil.length(sourceVal); i++) {
                list.add(this.toTargetValue(ArrayUtil.get(sourceVal, i), targetType));
            }
            return list;
        }
        // A number goes through its string form, as in serializeFrom, so a BigDecimal parsed from
        // JSON can fill a double array.
        if (sourceVal instanceof Number && Number.class.isAssignableFrom(ClassUtils.getWrapperClass(targetType))) {
            return ConvertorUtils.tryConvert(sourceVal.toString(), ClassUtils.getWrapperClass(targetType));
        }
        return ConvertorUtils.tryConvert(sourceVal, ClassUtils.getWrapperClass(targetType));
    }

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built manager.
     */
    private static volatile BeansManager INSTANCE = null;

    public static BeansManager getInstance() {
        if (INSTANCE == null) {
            synchronized (BeansManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new BeansManager();
                }
            }
        }
        return INSTANCE;
    }
}
