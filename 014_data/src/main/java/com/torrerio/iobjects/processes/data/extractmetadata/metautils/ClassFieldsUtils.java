package com.torrerio.iobjects.processes.data.extractmetadata.metautils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the fields a class declares itself (not inherited ones), in declaration order; these are
 * the columns of the metadata tables.
 */
public class ClassFieldsUtils {

    private ClassFieldsUtils() {
    }

    public static String[] getClassFieldNames(Class<?> type) {
        List<String> names = new ArrayList<>();
        for (Field field : declaredFields(type)) {
            names.add(field.getName());
        }
        return names.toArray(new String[0]);
    }

    /**
     * The values the object holds in the fields that type declares, in the order of
     * getClassFieldNames.
     */
    public static Object[] getClassFieldValues(Class<?> type, Object object) {
        List<Field> fields = declaredFields(type);
        Object[] values = new Object[fields.size()];
        for (int i = 0; i < fields.size(); i++) {
            Field field = fields.get(i);
            try {
                field.setAccessible(true);
                values[i] = field.get(object);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        return values;
    }

    private static List<Field> declaredFields(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        for (Field field : type.getDeclaredFields()) {
            if (!field.isSynthetic()) {
                fields.add(field);
            }
        }
        return fields;
    }
}
