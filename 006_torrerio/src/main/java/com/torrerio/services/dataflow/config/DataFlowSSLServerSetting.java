/*
 * Holds the key store path and password used when the dataflow server runs with SSL, with a copy
 * constructor and value equality over both strings.
 */
package com.torrerio.services.dataflow.config;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class DataFlowSSLServerSetting implements Serializable {
    private static final long serialVersionUID = -3417947651533750475L;

    public String keyStorePath;
    public String keyStorePassword;

    public DataFlowSSLServerSetting() {
        ;
    }

    /**
     * Copies both strings; a null source throws IllegalArgumentException rather than yielding
     * empty settings.
     */
    public DataFlowSSLServerSetting(DataFlowSSLServerSetting setting) {
        if (setting == null) {
            throw new IllegalArgumentException("Setting cannot be null.");
        }
        this.keyStorePath = setting.keyStorePath;
        this.keyStorePassword = setting.keyStorePassword;
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, so a change of path or password alone
        // makes two settings unequal.
        return new HashCodeBuilder()
                .append(keyStorePath)
                .append(keyStorePassword)
                .toHashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof DataFlowSSLServerSetting)) {
            return false;
        }
        DataFlowSSLServerSetting setting = (DataFlowSSLServerSetting) obj;
        return new EqualsBuilder()
                .append(keyStorePath, setting.keyStorePath)
                .append(keyStorePassword, setting.keyStorePassword)
                .isEquals();
    }
}
