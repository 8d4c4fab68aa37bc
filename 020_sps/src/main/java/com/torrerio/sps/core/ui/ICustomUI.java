package com.torrerio.sps.core.ui;

import java.util.Map;

/**
 * 自定义信息的接口
 *
 */
public interface ICustomUI {
    /**
     * This id is the key DefaultWorkflowUI.addCustomUI compares, so a second custom UI with the
     * same id is dropped.
     */
    String getId();

    void setId(String id);

    /**
     * 获取指定描述值的自定义信息val.
     *
     * @param key 自定义描述信息
     * @return the value
     */
    String getValue(String key);

    /**
     * 添加自定义信息键值对.
     * 如果自定义UI已经存在key值,那么添加value的时候会覆盖原有的值
     * @param key   the key
     * @param value the value
     */
    void addValue(String key, String value);

    /**
     * 获取自定义用户信息键集合.
     *
     * @return the values
     */
    Map<String, String> getValues();
}
