package com.torrerio.services.security.deprecated700;

/**
 * Builds an object from a key and its value string and returns the created object.
 */
public interface StringDefinable {
    /**
     * 从字符串定义中获取对象。
     *
     * @param key   对象主键
     * @param value 对象集合项
     * @return 创建好的对象
     */
    StringDefinable from(String key, String value);
}
