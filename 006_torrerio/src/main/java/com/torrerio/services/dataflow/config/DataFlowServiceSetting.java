package com.torrerio.services.dataflow.config;

import java.io.Serializable;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * A dataflow service: its name, whether it is enabled, and the interfaces it is published with.
 * Settings are equal by name, so a set of them holds one per name.
 */
public class DataFlowServiceSetting implements Serializable {
    private static final long serialVersionUID = 1L;
    public String name;
    public boolean enabled = true;
    public String[] interfaceNames;

    public DataFlowServiceSetting() {
    }

    public DataFlowServiceSetting(DataFlowServiceSetting setting) {
        if (setting == null) {
            throw new IllegalArgumentException("Setting cannot be null.");
        }
        this.name = setting.name;
        this.enabled = setting.enabled;
        this.interfaceNames = ArrayUtils.clone(setting.interfaceNames);
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder().append(name).toHashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof DataFlowServiceSetting)) {
            return false;
        }
        return new EqualsBuilder().append(name, ((DataFlowServiceSetting) obj).name).isEquals();
    }
}
