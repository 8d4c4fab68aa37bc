/*
 * Gives display titles, custom ordering and text lookup for Java enum constants, consulting
 * JavaEnumDescription implementations collected once when the class loads. getEnumTitle and
 * getEnumItems look up an enum class's description in a shared map, and findEnum reuses
 * getEnumTitle to match text.
 */
package com.torrerio.iobjects.common.utils;

import cn.hutool.core.util.ReflectUtil;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

public class JavaEnumUtils {
    /**
     * Keyed by enum type and filled only in the static block; a later description for the same
     * type replaces an earlier one.
     */
    private static final Map<Class<? extends Enum>, JavaEnumDescription> descriptions;

    static {
        descriptions = new HashMap<>();
        SPIUtils.foreachRemaining(JavaEnumDescription.class, item -> {
            JavaEnumDescription oldDes = descriptions.put(item.getEnumType(), item);
        });
    }

    private JavaEnumUtils() {
    }

    public static JavaEnumDescription findDescription(Class<? extends Enum> enumClazz) {
        return descriptions.getOrDefault(enumClazz, null);
    }

    @SuppressWarnings("unchecked")
    public static String getEnumTitle(Enum enumItem) {
        if (enumItem == null) return "";

        // Uses getDeclaringClass rather than getClass, so constants with their own bodies still
        // find their enum's description.
        JavaEnumDescription enumDescription = findDescription(enumItem.getDeclaringClass());
        if (enumDescription != null) {
            String title = (String) Optional.ofNullable(enumDescription.getTitles())
                    .filter(x -> x.containsKey(enumItem))
                    .map(x -> x.get(enumItem))
                    .orElse("");
            if (!StringUtils.isNullOrEmpty(title)) {
                return title;
            }

        }

        // Falls back to a getTitle method found by reflection on the constant's class, then to
        // name().
        Method method = ReflectUtil.getMethod(enumItem.getClass(), "getTitle");
        if (method != null) {
            Object title = ReflectUtil.invoke(enumItem, method);
            if (!StringUtils.isNullOrEmptyString(title)) {
                return title.toString();
            }
        }
        return enumItem.name();
    }

    @SuppressWarnings("unchecked")
    public static <T extends Enum> T[] getEnumItems(Class<T> enumClazz) {
        if (enumClazz == null) {
            return null;
        }
        // getEnumConstants returns a fresh copy, so reordering it in place does not change the
        // enum itself.
        T[] items = enumClazz.getEnumConstants();
        JavaEnumDescription enumDescription = findDescription(enumClazz);
        if (enumDescription != null) {
            Enum[] sortedItems = enumDescription.getSortedItems();
            if (sortedItems != null) {
                int sizeOfSorted = 0;
                for (Enum item : sortedItems) {
                    if (!enumClazz.isInstance(item)) {
                        continue;
                    }
                    // Moves each listed constant to the end of the sorted prefix. For [A,B,C,D]
                    // with sorted [C,A], C shifts to the front giving [C,A,B,D], and then A is
                    // already in place. Duplicate or foreign items are skipped, and unlisted
                    // constants keep declaration order.
                    for (int i = sizeOfSorted; i < items.length; i++) {
                        if (items[i] == item) {
                            if (i > sizeOfSorted) {
                                System.arraycopy(items, sizeOfSorted, items, sizeOfSorted + 1, i - sizeOfSorted);
                                items[sizeOfSorted] = (T) item;
                            }
                            sizeOfSorted++;
                            break;
                        }
                    }
                }
            }
        }
        return items;
    }

    @SuppressWarnings("unchecked")
    public static <T extends Enum> T findEnum(Class<T> clazz, String item) {
        if (clazz == null || StringUtils.isNullOrEmpty(item)) return null;

        // Each constant is tested by name and then by title, in declaration order; the first match
        // wins.
        for (T ev : clazz.getEnumConstants()) {
            if (StringUtils.stringEquals(ev.name(), item, true)) {
                return ev;
            }
            if (StringUtils.stringEquals(JavaEnumUtils.getEnumTitle(ev), item, true)) {
                return ev;
            }
        }
        return null;
    }
}
