// Stand-in for the Restlet framework (org.restlet, not served on Maven Central): a small working
// replacement of the members this project calls, written from its callers.
package org.restlet.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiFunction;

/** An ordered list of named values; names may repeat. */
public class Series<T extends NamedValue<String>> extends CopyOnWriteArrayList<T> {
    private static final long serialVersionUID = 1L;
    private final BiFunction<String, String, T> factory;

    public Series(Class<T> entryClass) {
        this.factory = (n, v) -> {
            try {
                return entryClass.getConstructor(String.class, String.class).newInstance(n, v);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        };
    }

    /**
     * This stub copies the given entries into its own list, while Restlet's Series wraps the given
     * list itself, so here later changes to either list do not reach the other.
     */
    public Series(Class<T> entryClass, List<T> delegate) {
        this(entryClass);
        addAll(delegate);
    }

    public boolean add(String name, String value) {
        return add(factory.apply(name, value));
    }

    private static boolean same(String a, String b, boolean ignoreCase) {
        return a == null ? b == null : (ignoreCase ? a.equalsIgnoreCase(b) : a.equals(b));
    }

    public T getFirst(String name) {
        return getFirst(name, false);
    }

    public T getFirst(String name, boolean ignoreCase) {
        for (T t : this) {
            if (same(t.getName(), name, ignoreCase)) {
                return t;
            }
        }
        return null;
    }

    public String getFirstValue(String name) {
        return getFirstValue(name, false);
    }

    public String getFirstValue(String name, boolean ignoreCase) {
        T t = getFirst(name, ignoreCase);
        return t == null ? null : t.getValue();
    }

    public String getFirstValue(String name, String defaultValue) {
        String v = getFirstValue(name);
        return v == null ? defaultValue : v;
    }

    public String getValues(String name) {
        return getValues(name, ",", true);
    }

    public String getValues(String name, String separator, boolean ignoreCase) {
        StringBuilder sb = null;
        for (T t : this) {
            if (same(t.getName(), name, ignoreCase)) {
                if (sb == null) {
                    sb = new StringBuilder(String.valueOf(t.getValue()));
                } else {
                    sb.append(separator).append(t.getValue());
                }
            }
        }
        return sb == null ? null : sb.toString();
    }

    public String[] getValuesArray(String name) {
        return getValuesArray(name, false);
    }

    public String[] getValuesArray(String name, boolean ignoreCase) {
        List<String> values = new ArrayList<>();
        for (T t : this) {
            if (same(t.getName(), name, ignoreCase)) {
                values.add(t.getValue());
            }
        }
        return values.toArray(new String[0]);
    }

    public Series<T> subList(String name) {
        return subList(name, false);
    }

    public Series<T> subList(String name, boolean ignoreCase) {
        Series<T> result = new Series<T>(factory);
        for (T t : this) {
            if (same(t.getName(), name, ignoreCase)) {
                result.add(t);
            }
        }
        return result;
    }

    private Series(BiFunction<String, String, T> factory) {
        this.factory = factory;
    }

    public Set<String> getNames() {
        Set<String> names = new LinkedHashSet<>();
        for (T t : this) {
            names.add(t.getName());
        }
        return names;
    }

    public Map<String, String> getValuesMap() {
        Map<String, String> map = new LinkedHashMap<>();
        for (T t : this) {
            map.putIfAbsent(t.getName(), t.getValue());
        }
        return map;
    }

    /**
     * Here every matching entry is removed and a new one is appended at the end, whereas Restlet
     * sets the value of the first match in place and removes only the later ones.
     */
    public T set(String name, String value, boolean ignoreCase) {
        removeAll(name, ignoreCase);
        T t = factory.apply(name, value);
        add(t);
        return t;
    }

    public boolean removeAll(String name) {
        return removeAll(name, false);
    }

    public boolean removeAll(String name, boolean ignoreCase) {
        return removeIf(t -> same(t.getName(), name, ignoreCase));
    }

    public boolean removeFirst(String name) {
        T t = getFirst(name);
        return t != null && remove(t);
    }
}
