/*
 * Constants are found by reflection over the subclass's public static final fields of that
 * subclass's type. The order of getEnums and getNames therefore follows Class.getFields, which the
 * JDK does not fix. The parse methods throw IllegalArgumentException on no match.
 */
package com.torrerio.data;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): base of the engine's
 * enumerations, each constant a public static final field holding its own value and the value
 * the native side uses (UGC value).
 */
public abstract class Enum {

    private final int value;
    private final int ugcValue;

    protected Enum(int value, int ugcValue) {
        this.value = value;
        this.ugcValue = ugcValue;
    }

    public final int value() {
        return value;
    }

    public int getUGCValue() {
        return ugcValue;
    }

    /**
     * Returns an empty string when no public constant field holds this very instance, since the
     * match is by identity and not by equals.
     */
    public String name() {
        for (Field f : constantFields(getClass())) {
            if (get(f) == this) {
                return f.getName();
            }
        }
        return "";
    }

    @Override
    public String toString() {
        return name();
    }

    @Override
    public int hashCode() {
        return value;
    }

    @Override
    public boolean equals(Object obj) {
        return obj != null && obj.getClass() == getClass() && ((Enum) obj).value == value;
    }

    private static List<Field> constantFields(Class<?> type) {
        List<Field> fields = new ArrayList<Field>();
        for (Field f : type.getFields()) {
            int m = f.getModifiers();
            if (Modifier.isStatic(m) && Modifier.isFinal(m) && type.isAssignableFrom(f.getType())) {
                fields.add(f);
            }
        }
        return fields;
    }

    private static Enum get(Field f) {
        try {
            return (Enum) f.get(null);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    public static Enum[] getEnums(Class type) {
        List<Enum> result = new ArrayList<Enum>();
        for (Field f : constantFields(type)) {
            result.add(get(f));
        }
        return result.toArray(new Enum[0]);
    }

    public static String[] getNames(Class type) {
        List<String> result = new ArrayList<String>();
        for (Field f : constantFields(type)) {
            result.add(f.getName());
        }
        return result.toArray(new String[0]);
    }

    public static int[] getValues(Class type) {
        Enum[] enums = getEnums(type);
        int[] values = new int[enums.length];
        for (int i = 0; i < enums.length; i++) {
            values[i] = enums[i].value;
        }
        return values;
    }

    public static Enum parse(Class type, int value) {
        for (Enum e : getEnums(type)) {
            if (e.value == value) {
                return e;
            }
        }
        throw new IllegalArgumentException(type.getName() + ": " + value);
    }

    public static Enum parse(Class type, String name) {
        for (Field f : constantFields(type)) {
            if (f.getName().equalsIgnoreCase(name)) {
                return get(f);
            }
        }
        throw new IllegalArgumentException(type.getName() + ": " + name);
    }

    public static Enum parseUGCValue(Class type, int ugcValue) {
        for (Enum e : getEnums(type)) {
            if (e.ugcValue == ugcValue) {
                return e;
            }
        }
        throw new IllegalArgumentException(type.getName() + ": " + ugcValue);
    }

    public static boolean isDefined(Class type, String name) {
        for (Field f : constantFields(type)) {
            if (f.getName().equalsIgnoreCase(name)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isValidEnumValue(Class type, int value) {
        for (Enum e : getEnums(type)) {
            if (e.value == value) {
                return true;
            }
        }
        return false;
    }
}
