/*
 * Walks an object graph by reflection and encrypts or decrypts, in place, the non-null String
 * fields annotated with SensitiveField, using StringEncryptionUtil with its root key. encrypt and
 * decrypt choose the mode, and the recursive walker descends into each eligible field value. It
 * carries an identity-based visited set, so shared or cyclic references are handled once. Only
 * objects of classes whose package starts with com.torrerio are entered.
 */
package com.torrerio.services.util;

import com.torrerio.services.components.spi.SensitiveField;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Set;

import org.springframework.util.ReflectionUtils;

public class SensitiveFieldUtil {
    
    private SensitiveFieldUtil() {
    }

    public static void encrypt(Object obj) {
        processSensitiveFields(obj, 1);
    }
    
    public static void decrypt(Object obj) {
        processSensitiveFields(obj, 2);
    }
    
    /**
     * type 1 encrypts and 2 decrypts. Any other value leaves strings unchanged but still walks the
     * fields. Only non-array objects whose class package starts with "com.torrerio" are processed,
     * so arrays, collections and library types are not entered.
     */
    private static void processSensitiveFields(Object obj, int type) {
        // IdentityHashMap compares by ==, so two equal but distinct objects are both processed,
        // while a cycle back to the same object stops.
        processSensitiveFields(obj, type, Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>()));
    }

    private static void processSensitiveFields(Object obj, int type, Set<Object> visited) {
        if (obj == null) {
            return;
        }
        Class<?> objClass = obj.getClass();
        if (objClass.isArray() || !objClass.getPackage().getName().startsWith("com.torrerio")) {
            // 只处理 com.torrerio 包下的非数组类型
            return;
        }
        // add returns false for an object already seen, which ends cycles.
        if (!visited.add(obj)) {
            return;
        }
        for (Iterator<?> iterator = ReflectUtils.getAllFields(objClass).iterator(); iterator.hasNext();) {
            Field field = (Field) iterator.next();
            // 1.忽略自身类型，防止递归
            // 2.忽略final
            // 3.忽略基本类型，如果需要支持，则改对应代码为包装类型判断
            if (field.getType() == objClass || Modifier.isFinal(field.getModifiers()) || field.getType().isPrimitive()) {
                continue;
            }
            Object childObj = null;
            // The field's previous accessibility is saved so the finally block can restore it
            // after makeAccessible.
            boolean hasAccess = field.isAccessible();
            try {
                ReflectionUtils.makeAccessible(field);//因为有反射校验所以设置下
                ReflectionUtils.getField(field, obj);
                childObj = field.get(obj);
                if (childObj != null && field.isAnnotationPresent(SensitiveField.class)
                        && childObj instanceof String) {
                    String source = (String) childObj;
                    switch (type) {
                    case 1:
                        source = StringEncryptionUtil.encrypt(source);
                        break;
                    case 2:
                        source = StringEncryptionUtil.decrypt(source);
                        break;
                    default:
                        break;
                    }
                    // The transformed value replaces the field. StringEncryptionUtil returns its
                    // input when that input is blank, already wrapped on encrypt, or fails, so the
                    // written value may equal the old one.
                    ReflectionUtils.setField(field, obj, source);
                }
            } catch (IllegalAccessException e) {  // NOSONAR
                continue;
            } finally {
                field.setAccessible(hasAccess);
            }
            // Recursion uses the value read before any replacement. A String child returns at
            // once, because java.lang is outside com.torrerio.
            processSensitiveFields(childObj, type, visited);
        }
    }
}
