/*
 * Key-value metadata store with typed reads, defaults, array values, conditional insert, copy and
 * map export. Data properties keep their settings here and read flags such as supportReadonly or
 * supportConvertTypes through getString.
 */
package com.torrerio.sps.core.parameters;

import java.util.Map;

/**
 * 对于接口的实现：新建实例时如果传入的json串新建object实例；
 * 新建空实例时用一个空map标记，有gson则转gson，无则转json；
 * get实例中的某段结构时，传入gson则直接返回，传入json串，则在持有的json实例上返回相应的gson；
 */
public interface IMetaObject {
    Object get(String key);

    String getString(String key);

    IMetaArray getArray(String key);

    /**
     * 自带简单类型判定，调用时需注意传递正确的类型
     *
     * @param key
     * @param defaultValue
     * @return
     */
    Object getOrDefault(String key, Object defaultValue);

    /**
     * 获取字符串值，不存在时返回默认值
     *
     * @param key
     * @param defaultValue
     * @return
     */
    String getOrDefaultString(String key, String defaultValue);
    String[] getKeys();
    int size();

    void set(String key, Object value);
    void setArray(String key, Object... values);
    void setArray(String key, String... values);

    Object setIfAbsent(String s, Object raw);
    void remove(String key);
    boolean containsKey(String key);
    boolean isEmpty();
    void clear();

    IMetaObject copy();

    Map<String, Object> toMap();
}
