/*
 * Contract for reading and changing the dataflow configuration. Services and interfaces can be
 * listed, added and removed by name, and the server setting and type meta info can be read or
 * updated.
 */
package com.torrerio.services.dataflow.config;

import java.util.Set;

public interface DataFlowConfiger {
    /**
     * 返回配置的数据服务
     *
     * @return 配置的所有数据服务集合
     */
    Set<DataFlowServiceSetting> getServices();

    boolean addService(DataFlowServiceSetting setting);

    void removeService(String name);

    Set<DataFlowInterfaceSetting> getInterfaces();

    boolean addInterface(DataFlowInterfaceSetting setting);

    void removeInterface(String name);

    DataFlowServerSetting getServerSetting();

    boolean updateDataFlowServerSetting(DataFlowServerSetting servSetting);

    DataFlowServerMetaInfo getDataFlowServerMetaInfo();

    DataFlowSetting getDataflowSetting();
}
