/*
 * Collects the fields declared by a class and by each of its superclasses, including static and
 * private fields.
 */
package com.torrerio.services.util;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 反射辅助方法。
 */
public final class ReflectUtils {

    private ReflectUtils() {
    }

    /**
     * @return 类自身及其所有父类（不含 Object）声明的字段，子类的字段在前。
     */
    public static List<Field> getAllFields(Class<?> clazz) {
        List<Field> fields = new ArrayList<>();
        // The walk ends at Object or at a null superclass, so Object itself gives an empty list
        // and an interface yields only its own fields.
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            fields.addAll(Arrays.asList(c.getDeclaredFields()));
        }
        return fields;
    }
}
