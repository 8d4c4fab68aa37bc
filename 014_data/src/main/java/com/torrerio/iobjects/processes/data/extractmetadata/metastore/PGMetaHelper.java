/*
 * Turns the fields of a metadata class into FieldInfo column definitions for creating its table.
 * Fields are gathered by reflection from each superclass up to, but excluding, Object, and then
 * from the class itself. Each field is mapped from its Java type to a FieldType, with the
 * TableColumn annotation supplying the default value, the text length and a jsonb override. An
 * unmapped type throws, so the list is returned whole or not at all.
 */
package com.torrerio.iobjects.processes.data.extractmetadata.metastore;

import com.torrerio.data.FieldInfo;
import com.torrerio.data.FieldType;
import com.torrerio.iobjects.processes.data.extractmetadata.type.TableColumn;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class PGMetaHelper {
    public static List<FieldInfo> getFieldInfos(Class<?> type) {
        List<FieldInfo> fieldInfos = new ArrayList<>();
        List<Field> allFiels = new ArrayList<>();
        // Order is nearest superclass first: for C extends B extends A, the columns are B's
        // fields, then A's, then C's own. getDeclaredFields includes private and static fields,
        // and each becomes a column.
        for (Class<?> c = type.getSuperclass(); c != null && c != Object.class; c = c.getSuperclass()) {
            allFiels.addAll(Arrays.asList(c.getDeclaredFields()));
        }
        allFiels.addAll(Arrays.asList(type.getDeclaredFields()));

        for (int i = 0; i < allFiels.size(); i++) {
            Field field = allFiels.get(i);
            String fieldName = field.getName();
            TableColumn column = field.getAnnotation(TableColumn.class);
            Class<?> fieldType = field.getType();
            // Each collected field must carry TableColumn, because nullable() is read from it
            // without a null check.
            boolean nullable = column.nullable();
            String fieldValue = column.fieldDefaultValue();
            FieldInfo fieldInfo = new FieldInfo();
            fieldInfo.setName(fieldName);
            // Only non-nullable columns get the annotated default; a nullable column gets none
            // even if one is given.
            if (!nullable) {
                fieldInfo.setDefaultValue(fieldValue);
            }
            if (fieldType == int.class || fieldType == Integer.class) {
                fieldInfo.setType(FieldType.INT32);
            } else if (fieldType == double.class || fieldType == Double.class) {
                fieldInfo.setType(FieldType.DOUBLE);
            } else if (fieldType == String.class) {
                String pgTypeAlias = column == null ? "" : column.type();
                // The alias is compared ignoring case, so "JSONB" also selects JSONB; any other
                // String becomes WTEXT with the annotated length.
                if (pgTypeAlias.equalsIgnoreCase("jsonb")) {
                    fieldInfo.setType(FieldType.JSONB);
                }
                else {
                    fieldInfo.setType(FieldType.WTEXT);
                    fieldInfo.setMaxLength(column.length());
                    
                }
            } else if (fieldType == long.class || fieldType == Long.class) {
                fieldInfo.setType(FieldType.INT64);
            } else if (fieldType == short.class || fieldType == Short.class) {
                fieldInfo.setType(FieldType.INT16);
            } else if (fieldType == long.class || fieldType == Long.class) {
                fieldInfo.setType(FieldType.INT64);
            } else if (fieldType == Byte.class || fieldType == byte.class) {
                fieldInfo.setType(FieldType.BYTE);
            } else if (fieldType == byte[].class) {
                fieldInfo.setType(FieldType.LONGBINARY);
            } else if (fieldType == boolean.class || fieldType == Boolean.class) {
                fieldInfo.setType(FieldType.BOOLEAN);
            } else if (fieldType == Date.class) {
                fieldInfo.setType(FieldType.DATETIME);
            } else {
                // The exception names both the field and its type and stops mapping for the whole
                // class.
                throw new RuntimeException("unSupport field type：" + fieldName + "#" + fieldType.getName());
            }
            fieldInfos.add(fieldInfo);
        }
        return fieldInfos;
    }
}
