package com.torrerio.server.config;

import java.sql.SQLException;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stores instance records as JSON strings. Per the method docs, keys are either an instance ID or
 * a component set name.
 */
public interface InstanceRecordStorage {
    /**
     * 初始化：如果没有表，创建表，向表中添加记录，所有记录的启用状态改为false
     * @throws SQLException
     */
    void init() throws SQLException;

    /**
     * 添加记录到数据库,如果id已经存在，则更新Info
     * @param instanceId    实例ID
     * @param instanceInfo  实例信息的json
     * @param enabled       是否启用
     * @throws SQLException 数据库异常
     */
    void add(String instanceId, String instanceInfo,Boolean enabled,String parentComponentSetName,String interfaceType,String componentName) throws SQLException;

    /**
     * 更新数据库中的信息
     * @param instanceId    实例的ID
     * @param instanceInfo  实例信息的json
     * @param enabled       是否启用
     * @throws SQLException 数据库异常
     */
    void update(String instanceId, String instanceInfo,Boolean enabled) throws SQLException;



    /**
     * 从数据库中移除，如果key是实例ID，enabled字段为空，同时移除InstanceRecord和InstanceLabelRecord表的实例信息；
     * 如果key是组件集名称，enabled字段可以为空，也可以指定为true/false，仅移除InstanceRecord表的实例信息
     * @param key   实例ID、组件集名称
     * @param enabled   是否启用
     * @throws SQLException 数据库异常
     */
    void remove(String key,Boolean enabled) throws SQLException;

    /**
     * 查询实例信息，如果key是实例ID，直接返回实例信息；如果key是组件集名称，则将组件集下满足条件的所有实例封装成json字符串数组并返回，如果没有实例，返回null
     * @param key   实例ID、组件集名称
     * @return      实例信息的json字符串数组
     * @throws SQLException 数据库异常
     */
    String[] select(String key) throws SQLException;

    /**
     * 查询表中所有实例信息
     * @return ConcurrentHashMap<InstanceId,InstanceInfo of json>
     * @throws  SQLException 数据库异常
     */
    ConcurrentHashMap<String, String[]> selectAll() throws SQLException;

    /**
     * dispose declares no SQLException, so implementations must handle storage errors inside it.
     */
    void dispose();

    /**
     * Like add and update, this takes a boxed Boolean for the enabled state, so callers can pass
     * null.
     */
    void updateLabel(String label, String instanceStatus, String parentComponentSetName, Boolean instanceEnabled) throws SQLException;
}
