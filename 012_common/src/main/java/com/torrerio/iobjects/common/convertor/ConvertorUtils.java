/*
 * Static entry points that convert values to a target class, or check whether they can be
 * converted, for single values and reference-type arrays. A single value is returned unchanged
 * when it is already assignable to the target. Otherwise it goes through the convertor from
 * Convertors.instance().find, which may be a reversed convertor. Missing convertors and failed
 * conversions are logged as warnings and give null. The validate methods follow the same dispatch
 * as the try methods but return booleans, and for single values they rely on the convertor's
 * validateSource.
 */
package com.torrerio.iobjects.common.convertor;

import cn.hutool.core.util.ArrayUtil;

import com.torrerio.iobjects.common.utils.CommonProperties;
import com.torrerio.iobjects.common.utils.EncryptionUtil;
import com.torrerio.iobjects.common.utils.LoggerUtils;

import java.lang.reflect.Array;
import java.text.MessageFormat;
import java.util.Collection;

/**
 * 类型转换工具类
 */
public class ConvertorUtils {

    /**
     * Not instantiable; every member is static.
     */
    private ConvertorUtils() {

    }

    @SuppressWarnings("unchecked")
    public static <T> T tryConvert(Object value, Class<T> targetClass) {
        if (value == null) {
            return null;
        }
        // An array only converts to an array target, element by element against the target's
        // component type. A non-array target gives null rather than a whole-array conversion.
        if (value.getClass().isArray()) {
            if (!targetClass.isArray()) {
                return null;
            }
            return (T) tryConvertArray(value, targetClass.getComponentType());
        } else {
            return tryConvertSingleValue(value, targetClass);
        }
    }

    /**
     * 转换成数组
     *
     */
    @SuppressWarnings("unchecked")
    public static Object tryConvertArray(Object array, Class targetComponentType) {
        if (array == null || targetComponentType == null) {
            return null;
        }
        // A primitive source array or target component type gives null, because primitive arrays
        // fail the Object[] casts.
        if (!array.getClass().isArray() || targetComponentType.isArray()
                || targetComponentType.isPrimitive() || array.getClass().getComponentType().isPrimitive()) {
            return null;
        }
        // The result is created with the target component type, and the Object[] cast holds
        // because primitive targets were rejected above.
        Object[] ret = (Object[]) Array.newInstance(targetComponentType, Array.getLength(array));
        //如果得到的数组元素类型可以赋值给目标类型，直接进行数组复制
        if (targetComponentType.isAssignableFrom(array.getClass().getComponentType())) {
            // Element types are already assignable, so a plain copy keeps the nulls and the
            // positions.
            System.arraycopy(array, 0, ret, 0, ret.length);
        } else {
            Object[] objects = (Object[]) array;
            for (int i = 0; i < objects.length; i++) {
                ret[i] = tryConvertSingleValue(objects[i], targetComponentType);
            }
            // Null elements and elements that fail to convert are dropped, so the result can be
            // shorter than the input; e.g. three strings where the middle one fails to convert to
            // Integer give a two-element array.
            ret = ArrayUtil.removeNull(ret);
        }
        return ret;
    }

    public static <T> T tryConvertSingleValue(Object value, Class<T> targetClass) {
        if (value == null) {
            return null;
        }
        // Arrays and collections on either side are refused here; arrays are meant to go through
        // tryConvertArray instead.
        if (value.getClass().isArray()
                || targetClass.isArray()
                || value instanceof Collection || Collection.class.isAssignableFrom(targetClass)) {
            return null;
        }
        //如果目标类型是实际类型的父类直接返回值
        if (targetClass.isAssignableFrom(value.getClass())) {
            return (T) (value);
        }

        //通过类型查找对应的convertor
        IConvertor convertor = (IConvertor) Convertors.instance().find(value.getClass(), targetClass);
        if (convertor == null) {
            // 空字符串的情况下，找不到转换器不再记录日志
            if (!"".equals(value)) {
                // The message pattern comes from CommonProperties, filled with the simple names of
                // the source class and the target class.
                LoggerUtils.warn(ConvertorUtils.class, MessageFormat.format(CommonProperties.getString("String_ConvertorIsNull"), value.getClass().getSimpleName(), targetClass.getSimpleName()));
            }
            return null;
        }

        // Stays null when the convertor throws, so the failure is visible only through the warning
        // log.
        Object targetValue = null;

        try {
            targetValue = convertor.valueTo(value);
            //如果有convertor,但是转换结果为空,输出警告消息
            if (targetValue == null && !"".equals(value)) {
                // The value is logged only after passing through EncryptionUtil.encryptValue
                // together with the target class.
                LoggerUtils.warn(ConvertorUtils.class,MessageFormat.format(CommonProperties.getString("String_ConvertValueNull"),
                                EncryptionUtil.encryptValue(value, targetClass),value.getClass().getSimpleName(), targetClass.getSimpleName()));
            }
        } catch (Exception e) {
            LoggerUtils.warn(ConvertorUtils.class,MessageFormat.format(CommonProperties.getString("String_ConvertError"),
                            EncryptionUtil.encryptValue(value, targetClass),value.getClass().getSimpleName(),targetClass.getSimpleName(), e.getMessage()));
        }
        return (T) targetValue;
    }

    /**
     * 验证目标值是否可被转换
     */
    public static boolean validateValue(Object value, Class<?> targetClass) {
        // Same dispatch as tryConvert, but null is reported as not convertible instead of being
        // returned.
        if (value == null) {
            return false;
        }
        if (value.getClass().isArray()) {
            if (!targetClass.isArray()) {
                return false;
            }
            return validateArray(value, targetClass.getComponentType());
        } else {
            return validateSingleValue(value, targetClass);
        }
    }

    /**
     * 验证数据类型是否可以转型
     *
     */
    public static boolean validateArray(Object array, Class targetComponentType) {
        if (array == null || targetComponentType == null) {
            return false;
        }
        if (!array.getClass().isArray() || targetComponentType.isArray()
                || targetComponentType.isPrimitive() || array.getClass().getComponentType().isPrimitive()) {
            return false;
        }
        Object[] ret = (Object[]) Array.newInstance(targetComponentType, Array.getLength(array));
        //如果得到的数组元素类型可以赋值给目标类型，直接返回可转换
        if (targetComponentType.isAssignableFrom(array.getClass().getComponentType())) {
            // Assignable element types pass without checking each element.
            return true;
        } else {
            Object[] objects = (Object[]) array;
            for (int i = 0; i < objects.length; i++) {
                ret[i] = tryConvertSingleValue(objects[i], targetComponentType);
                // Null elements are accepted, but a non-null element that converts to null fails
                // the whole array, whereas tryConvertArray would drop it and carry on.
                if (ret[i] == null && objects[i] != null) {
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * 验证单个目标值是否可被转换
     */
    public static boolean validateSingleValue(Object sourceValue, Class<?> targetClass) {

        if (sourceValue == null) {
            return false;
        }
        Class<?> sourceClass = sourceValue.getClass();
        if (sourceClass.isArray()
                || targetClass.isArray()
                || sourceValue instanceof Collection || Collection.class.isAssignableFrom(targetClass)) {
            return false;
        }
        //如果目标类型是实际类型的父类直接返回
        if (targetClass.isAssignableFrom(sourceClass)) {
            return true;
        }

        //通过类型查找对应的convertor
        IConvertor convertor = (IConvertor) Convertors.instance().find(sourceClass, targetClass);
        if (convertor == null) {
            return false;
        }

        // The answer comes from the convertor. Its default validateSource runs a full valueTo, and
        // unlike tryConvertSingleValue this call is not wrapped in a try block.
        return convertor.validateSource(sourceValue);
    }

}
