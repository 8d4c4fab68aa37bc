/*
 * A HashMap whose string keys match in any letter case: put, get, containsKey and remove each
 * lower-case the key before calling the HashMap method, so KVP parameter names such as LAYER and
 * layer find the same entry.
 */
package com.torrerio.services.wmts;

import java.util.HashMap;
import java.util.Locale;

/**
 * 键名不区分大小写的 Map，KVP 请求参数按任意大小写写法都能取到。
 */
class IgnoreKeyCaseMap extends HashMap<String, String> {

    private static final long serialVersionUID = 1L;

    @Override
    public String put(String key, String value) {
        return super.put(toKey(key), value);
    }

    @Override
    public String get(Object key) {
        return super.get(toKey(key));
    }

    @Override
    public boolean containsKey(Object key) {
        return super.containsKey(toKey(key));
    }

    @Override
    public String remove(Object key) {
        return super.remove(toKey(key));
    }

    private static String toKey(Object key) {
        // Locale.ENGLISH keeps the lower-casing the same whatever the default locale is. A null
        // key stays null, which HashMap accepts.
        return key == null ? null : key.toString().toLowerCase(Locale.ENGLISH);
    }
}
