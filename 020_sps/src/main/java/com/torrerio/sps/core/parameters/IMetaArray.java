/*
 * Array view over metadata with indexed and string access, bulk adds, copy and conversion to
 * object or string arrays.
 */
package com.torrerio.sps.core.parameters;

/**
 * 该接口代理JSONObject的 Array 类型获取
 */
public interface IMetaArray {
    int length();

    Object get(int i);

    String getString(int i);

    Object[] toArray();

    String[] toStringArray();

    void add(Object... entries);

    void add(String... entries);

    void addAll(Object entries);

    boolean isEmpty();

    void clear();

    IMetaArray copy();
}
