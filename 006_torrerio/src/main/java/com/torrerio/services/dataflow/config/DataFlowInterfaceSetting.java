/*
 * Configures one dataflow interface, identified only by its name, which defaults to "dataflow".
 * Equality and hash use the name alone, so the interface set in DataFlowConfigerImpl holds at most
 * one setting per name.
 */
package com.torrerio.services.dataflow.config;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * DataFlow服务接口配置
 */
public class DataFlowInterfaceSetting implements Serializable {
    private static final long serialVersionUID = 3813022562980133253L;
    public final static String DefaultInterface = "dataflow";
    public String name;

    /**
     * The no-argument constructor already sets the default name, so createDefault and new
     * DataFlowInterfaceSetting() give equal objects.
     */
    public DataFlowInterfaceSetting() {
        this.name = DefaultInterface;
    }

    /**
     * A null source throws IllegalArgumentException; a null name in the source is copied as is.
     */
    public DataFlowInterfaceSetting(DataFlowInterfaceSetting setting) {
        if (setting == null) {
            throw new IllegalArgumentException("Setting cannot be null.");
        }
        this.name = setting.name;
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder()
                .append(name)
                .toHashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof DataFlowInterfaceSetting)) {
            return false;
        }
        DataFlowInterfaceSetting setting = (DataFlowInterfaceSetting) obj;
        return new EqualsBuilder()
                .append(name, setting.name)
                .isEquals();
    }

    public static DataFlowInterfaceSetting createDefault() {
        DataFlowInterfaceSetting setting = new DataFlowInterfaceSetting();
        setting.name = DefaultInterface;
        return setting;
    }
}
