/*
 * Holds the three TypeDefinitions from which DataFlowServiceFactory builds the server, interfaces
 * and services by reflection. Each type is a fully qualified class name that is created through
 * its no-argument constructor. In createDefault, each configType names the matching setting class.
 * The copy constructor and equality treat each of the three definitions on its own.
 */
package com.torrerio.services.dataflow.config;

import com.torrerio.server.config.TypeDefinition;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * DataFlow的元数据信息，其中存放着各个类型定义信息。
 */
public class DataFlowServerMetaInfo implements Serializable {
    private static final long serialVersionUID = -5925859111575867372L;

    /**
     * DataFlow服务器类型
     */
    public TypeDefinition serverType;

    /**
     * DataFlow接口类型
     */
    public TypeDefinition dataflowInterfaceType;

    /**
     * DataFlow服务类型
     */
    public TypeDefinition dataflowServiceType;

    public DataFlowServerMetaInfo() {
        ;
    }

    /**
     * Copies each definition through the TypeDefinition copy constructor. A null definition stays
     * null instead of becoming an empty one, so the factory still treats it as not configured.
     */
    public DataFlowServerMetaInfo(DataFlowServerMetaInfo dataFlowServerMetaInfo) {
        if (dataFlowServerMetaInfo == null) {
            throw new IllegalArgumentException("Setting cannot be null.");
        }
        if (dataFlowServerMetaInfo.serverType != null) {
            this.serverType = new TypeDefinition(dataFlowServerMetaInfo.serverType);
        }
        if (dataFlowServerMetaInfo.dataflowInterfaceType != null) {
            this.dataflowInterfaceType = new TypeDefinition(dataFlowServerMetaInfo.dataflowInterfaceType);
        }
        if (dataFlowServerMetaInfo.dataflowServiceType != null) {
            this.dataflowServiceType = new TypeDefinition(dataFlowServerMetaInfo.dataflowServiceType);
        }
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder()
                .append(serverType)
                .append(dataflowInterfaceType)
                .append(dataflowServiceType)
                .toHashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof DataFlowServerMetaInfo)) {
            return false;
        }
        DataFlowServerMetaInfo info = (DataFlowServerMetaInfo) obj;
        return new EqualsBuilder()
                .append(serverType, info.serverType)
                .append(dataflowInterfaceType, info.dataflowInterfaceType)
                .append(dataflowServiceType, info.dataflowServiceType)
                .isEquals();
    }

    /**
     * Builds a fully populated meta info. These type names must match the implementation classes,
     * because DataFlowServiceFactory passes them to Class.forName. It returns null for any class
     * it cannot load or that does not implement the expected interface.
     */
    public static DataFlowServerMetaInfo createDefault() {
        DataFlowServerMetaInfo info = new DataFlowServerMetaInfo();

        info.serverType = new TypeDefinition();
        info.serverType.alias = "DataFlowServer";
        info.serverType.configType = "com.torrerio.services.dataflow.config.DataFlowServerSetting";
        info.serverType.type = "com.torrerio.services.dataflow.DataFlowServiceServerImpl";

        info.dataflowInterfaceType = new TypeDefinition();
        info.dataflowInterfaceType.alias = "DataFlowInterface";
        info.dataflowInterfaceType.configType = "com.torrerio.services.dataflow.config.DataFlowInterfaceSetting";
        info.dataflowInterfaceType.type = "com.torrerio.services.dataflow.DataFlowInterfaceImpl";

        // The service definition gets no alias here, so its alias keeps whatever value
        // TypeDefinition's constructor gives it.
        info.dataflowServiceType = new TypeDefinition();
        info.dataflowServiceType.configType = "com.torrerio.services.dataflow.config.DataFlowServiceSetting";
        info.dataflowServiceType.type = "com.torrerio.services.dataflow.DataFlowServiceImpl";
        return info;
    }
}
