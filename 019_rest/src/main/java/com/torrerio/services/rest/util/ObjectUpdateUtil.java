/*
 * Copies non-null property values from one object onto another of exactly the same class.
 * updateObject returns the source itself for strings, wrapper types, maps, lists and enums; for
 * other objects it copies public fields and then JavaBean properties by reflection and returns the
 * target. Reflection failures are logged rather than thrown; a failing field is skipped, but a
 * failing property ends the property copy.
 */
package com.torrerio.services.rest.util;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;

import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

/**
 * 负责同类对象之间属性值的更新。
 * 
 *
 */
public class ObjectUpdateUtil {
    
    private static IMessageConveyor messageConveyor = new MessageConveyor(Locale.getDefault());
    private static LocLoggerFactory loggerFactory = new LocLoggerFactory(messageConveyor);
    private static LocLogger logger = loggerFactory.getLocLogger(ObjectUpdateUtil.class);

    /**
     * 将sourceObj对象的数据填充到targetObj中。
     * <p>
     * 填充操作不改变sourceObj对象，结果改变targetObj对象。
     * <p>
     * 参数sourceObj与targetObj必须都是javabean 类的实例或者都是基本类型和字符串类型对象。
     * 
     * @param sourceObj
     *        提供数据的对象。
     * @param targetObj
     *        待填充数据的对象。
     * 
     * @return 填充数据后的targetObj对象。
     */
    public static Object updateObject(Object sourceObj, Object targetObj) {
        Object retObj = null;

        // Both objects must be non-null and of the same runtime class, with a subclass not
        // counting as a match; otherwise IllegalArgumentException is thrown.
        if (sourceObj != null && targetObj != null && sourceObj.getClass().equals(targetObj.getClass())) {

            // 1. 如果对象本身就是基本类型、基本类型包装类、字符串、Map、List、Enum类型，则直接返回sourceObj
            if (sourceObj.getClass().isPrimitive()) {
                // For these types the target is left untouched and the source is returned, so
                // callers must use the return value rather than the target.
                retObj = sourceObj;
            } else if (sourceObj instanceof String) {
                retObj = sourceObj;
            } else if (isWrapperType(sourceObj)) {
                retObj = sourceObj;
            } else if (sourceObj instanceof Map) {
                retObj = sourceObj;
            } else if (sourceObj instanceof List) {
                retObj = sourceObj;
            } else if (sourceObj instanceof Enum) {
                retObj = sourceObj;
            } else {

                // 2. 如果对象是自定义对象，则循环处理其中的属性值
                Field[] fields = sourceObj.getClass().getFields();
                // Public fields, inherited ones included, are copied first; a null source value
                // leaves the target's value in place rather than clearing it.
                for (int i = 0; i < fields.length; i++) {
                    Field field = fields[i];
                    try {
                        Object fieldObj = field.get(sourceObj);
                        if (fieldObj != null) {
                            field.set(targetObj, fieldObj);
                        }
                    } catch (IllegalAccessException e) {
                        logger.warn(e.getMessage(), e.getCause());
                    }
                }

                try {
                    // Bean properties are then copied through getters and setters; properties
                    // lacking either method are passed over.
                    BeanInfo sourceBeanInfo = Introspector.getBeanInfo(sourceObj.getClass());
                    PropertyDescriptor[] propertyDescriptors = sourceBeanInfo.getPropertyDescriptors();
                    
                    for (int i = 0; i < propertyDescriptors.length; i++) {
                        PropertyDescriptor propertyDescriptor = propertyDescriptors[i];
                        String propName = propertyDescriptor.getName();

                        Method readMethod = propertyDescriptor.getReadMethod();
                        Method writeMethod = propertyDescriptor.getWriteMethod();

                        // The "class" property that comes from getClass is excluded.
                        if (!("class".equals(propName)) && readMethod != null) {
                            Object fieldObj = readMethod.invoke(sourceObj, (Object[]) null);
                            if (writeMethod != null && fieldObj != null) {
                                writeMethod.invoke(targetObj, fieldObj);
                            }
                        }
                    }
                }

                catch (Exception e) {
                    // An exception from any getter or setter ends the property loop, so later
                    // properties are not copied, but the target is still returned.
                    logger.warn(e.getMessage(), e.getCause());
                }

                retObj = targetObj;
            }
        } else {
            throw new IllegalArgumentException();
        }

        return retObj;
    }

    /**
     * 判断对象是否是基本类型的包装类。
     * @param o 类型为Object。
     * @return 对象是否是基本类型的包装类。
     */
    private static boolean isWrapperType(Object o) {
        // Covers the eight primitive wrapper types; other Number subclasses such as BigDecimal
        // take the field and property path.
        boolean isType = false;
        if (o instanceof Byte) {
            isType = true;
        } else if (o instanceof Integer) {
            isType = true;
        } else if (o instanceof Short) {
            isType = true;
        } else if (o instanceof Long) {
            isType = true;
        } else if (o instanceof Float) {
            isType = true;
        } else if (o instanceof Double) {
            isType = true;
        } else if (o instanceof Character) {
            isType = true;
        } else if (o instanceof Boolean) {
            isType = true;
        }

        return isType;
    }

}
