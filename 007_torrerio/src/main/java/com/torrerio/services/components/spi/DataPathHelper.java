/*
 * Builds DataPathItems for the String members marked with DataPath in an object graph, walking
 * either a live template or, with only a class, the declared types. collectInto recurses through
 * public fields and declared zero-argument methods and copies the ReferencePath list at each step.
 * An annotated String field becomes an item directly, while an annotated getter or setter is
 * paired with a similarly named counterpart. One visited-class set is shared by the whole walk and
 * stops descent into any class already seen.
 */
package com.torrerio.services.components.spi;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

/**
 * Helper for creating DataPathItems.
 */
public final class DataPathHelper {
    /**
     * Create items for target object.
     */
    public static List<DataPathItem> create(Object template) {
        Preconditions.checkNotNull(template);
        return collectItems(template, template.getClass());
    }

    private static List<DataPathItem> collectItems(Object template, Class<?> clz) {
        LinkedList<DataPathItem> items = Lists.newLinkedList();
        collectInto(
                template,
                clz,
                Lists.<ReferencePath>newLinkedList(),
                items,
                Sets.<Class<?>>newHashSet());
        return items;
    }

    /**
     * Create items for target class.
     */
    public static List<DataPathItem> create(Class<?> clz) {
        // With no instance, every field read and method call yields null, so the walk follows
        // declared field and return types only.
        return collectItems(null, clz);
    }

    private static void collectInto(
            Object template,
            Class<?> clz,
            List<ReferencePath> parent,
            List<DataPathItem> items,
            Set<Class<?>> visitedClasses) {
        // The set is shared by all branches, so a class reached a second time adds nothing,
        // whether it comes back through a cycle or through a second field of the same type. Two
        // fields of one type yield items only under whichever is walked first.
        if (visitedClasses.contains(clz)) {
            return;
        }
        visitedClasses.add(clz);

        Class<?> type = template != null ? template.getClass() : clz;
        for (Field field : template != null ? template.getClass().getFields() : type.getFields()) {
            // Only public fields, inherited ones included, are seen here. An annotated field that
            // is not a String is not an item and falls through to the traversal test.
            if (field.getAnnotation(DataPath.class) != null && field.getType().equals(String.class)) {
                items.add(new DataPathItem(appendElement(parent, new ReferencePath(field))));
            } else if (isTraversableField(field, template)) {
                // The value read here becomes the next template, so a null field switches that
                // branch to declared-type mode.
                collectInto(readField(field, template),
                        field.getType(),
                        appendElement(parent, new ReferencePath(field)),
                        items,
                        visitedClasses);
            }
        }

        // Collects handled methods, including partners consumed by an annotated getter or setter,
        // so a pair yields one item rather than two.
        Set<Method> aggressiveGetterSetters = Sets.newHashSet();
        for (Method method : type.getDeclaredMethods()) {
            if (aggressiveGetterSetters.contains(method) || method.getDeclaringClass().equals(Object.class)) {
                continue;
            }

            aggressiveGetterSetters.add(method);

            if (method.getAnnotation(DataPath.class) != null) {
                Method getMethod = null, setMethod = null;
                // A no-argument String getter takes priority, and a single String parameter makes
                // the method a setter. An annotated method of any other shape is skipped and is
                // not traversed either.
                if (isStringGetter(method)) {
                    getMethod = method;
                    setMethod = findStringSetter(method, type.getDeclaredMethods());
                    if (setMethod != null) {
                        aggressiveGetterSetters.add(setMethod);
                    }
                } else if (hasStringParam(method)) {
                    setMethod = method;
                    getMethod = findStringGetter(method, type.getDeclaredMethods());
                    if (getMethod != null) {
                        aggressiveGetterSetters.add(getMethod);
                    }
                } else {
                    continue;
                }

                items.add(new DataPathItem(appendElement(parent, new ReferencePath(getMethod, setMethod))));
            } else if (isTraversableMethod(method, template)) {
                // isTraversableMethod has already invoked this method, so each traversed
                // zero-argument method runs twice on the template.
                collectInto(invokeMethod(method, template),
                        method.getReturnType(),
                        appendElement(parent, new ReferencePath(method)),
                        items,
                        visitedClasses);
            }
        }
    }

    private static Method findStringGetter(Method setter, Method[] methods) {
        String setterName = setter.getName();
        for (Method method : methods) {
            if (method.equals(setter)) {
                continue;
            }

            if (isSimilarName(setterName, method.getName()) && isStringGetter(method)) {
                return method;
            }
        }

        return null;
    }

    /**
     * Counts matching characters from the end of both names. They match when the shorter name has
     * fewer than 3 characters outside that shared suffix. getName and setName share 6 of 7
     * characters, 7-6=1, so they match; getTitle and setName share only the final e, 7-1=6, so
     * they do not.
     */
    private static boolean isSimilarName(String name1, String name2) {
        name1 = StringUtils.reverse(name1);
        name2 = StringUtils.reverse(name2);
        int i = 0;
        int min = Math.min(name1.length(), name2.length());
        while (i < min && name1.charAt(i) == name2.charAt(i)) {
            ++i;
        }

        return (min - i) < 3;
    }

    private static boolean hasStringParam(Method method) {
        Class<?> params[] = method.getParameterTypes();
        return (params.length == 1 && String.class.equals(params[0]));
    }

    private static Method findStringSetter(Method getter, Method[] methods) {
        String getterName = getter.getName();
        for (Method method : methods) {
            if (method.equals(getter)) {
                continue;
            }

            if (isSimilarName(getterName, method.getName()) && hasStringParam(method)) {
                return method;
            }
        }

        return null;
    }

    private static boolean isStringGetter(Method method) {
        return method.getReturnType().equals(String.class) && method.getParameterTypes().length == 0;
    }

    /**
     * Invokes the method to learn the runtime type of its result; with a null result or no
     * template, the declared return type decides. Methods with parameters are never traversed.
     */
    private static boolean isTraversableMethod(Method method, Object template) {
        if (method.getParameterTypes().length != 0) {
            return false;
        }

        Object result = null;
        result = invokeMethod(method, template);

        return isTraversableType(result != null ? result.getClass() : method.getReturnType());
    }

    /**
     * Returns null without a call when template is null. The three caught exceptions also give
     * null, so a method that is inaccessible or throws looks like a null-valued branch.
     */
    static Object invokeMethod(Method method, Object template) {
        try {
            return template == null ? null : method.invoke(template);
        } catch (IllegalArgumentException e) {
            // Ignored
        } catch (IllegalAccessException e) {
            // Ignored
        } catch (InvocationTargetException e) {
            // Ignored
        }
        return null;
    }

    static Object readField(Field field, Object template) {
        try {
            return template == null ? null : field.get(template);
        } catch (IllegalArgumentException e) {
            // Ignored
        } catch (IllegalAccessException e) {
            // Ignored
        }

        return null;
    }

    /**
     * Uses the runtime class of the current value when there is one, so a field declared Object
     * that holds a String is not traversed.
     */
    private static boolean isTraversableField(Field field, Object template) {
        Object result = null;
        result = readField(field, template);
        return isTraversableType(result != null ? result.getClass() : field.getType());
    }

    private static boolean isTraversableType(Class<?> clz) {
        return !(clz.isPrimitive()
                || clz.isEnum()
                || isContainerType(clz)
                || void.class.equals(clz) || Void.class.equals(clz)
                || String.class.equals(clz));
    }

    /**
     * Iterables, maps and arrays are never entered, so DataPath members inside their elements are
     * not found.
     */
    private static boolean isContainerType(Class<?> clz) {
        return Iterable.class.isAssignableFrom(clz)
                || clz.isArray()
                || Map.class.isAssignableFrom(clz);
    }

    /**
     * Copies instead of appending in place, so each sibling branch gets its own path and the
     * parent list is left intact.
     */
    private static <T> List<T> appendElement(List<T> list, T element) {
        List<T> newList = Lists.newArrayListWithExpectedSize(list.size() + 1);
        newList.addAll(list);
        newList.add(element);
        return newList;
    }


}
