package com.torrerio.services.dataflow.config;

/**
 * Writes single changes of the dataflow setting into its file; each method answers whether the
 * file was written.
 */
public interface DataFlowSettingNodeWriter {
    boolean addService(DataFlowServiceSetting setting);

    boolean removeService(String name);

    boolean addInterface(DataFlowInterfaceSetting setting);

    boolean removeInterface(String name);

    boolean updateDataFlowServerSetting(DataFlowServerSetting setting);
}
