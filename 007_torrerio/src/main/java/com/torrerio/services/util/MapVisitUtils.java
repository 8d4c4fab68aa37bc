/*
 * Visits map entries in the map's iteration order until the visitor returns false; here false
 * stops the loop, the opposite of IterableUtil. A null map visits nothing.
 */
package com.torrerio.services.util;

import java.util.Map;

/**
 * 遍历 Map 的工具：访问者返回 false 时停止遍历。
 */
public final class MapVisitUtils {

    private MapVisitUtils() {
    }

    public interface Visitor<K, V> {
        /**
         * @return 是否继续遍历。
         */
        boolean visit(K key, V value);
    }

    public static <K, V> void visit(Map<K, V> map, Visitor<K, V> visitor) {
        if (map == null) {
            return;
        }
        for (Map.Entry<K, V> entry : map.entrySet()) {
            if (!visitor.visit(entry.getKey(), entry.getValue())) {
                return;
            }
        }
    }
}
