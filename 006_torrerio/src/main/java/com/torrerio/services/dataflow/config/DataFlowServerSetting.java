package com.torrerio.services.dataflow.config;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class DataFlowServerSetting implements Serializable {
    private static final long serialVersionUID = -5903017805972103316L;

    /**
     * Port given to new instances by the no-argument constructor.
     */
    public final static int DEFAULT_PORT = 8800;

    /**
     * DataFlow 服务端口号
     */
    public int port;

    /**
     * 是否采用SSL安全链接
     */
    public boolean isSSL;


    /**
     * SSL安全链接设置
     */
    public DataFlowSSLServerSetting dataFlowSSLServerSetting;

    /**
     * 地址，默认为0.0.0.0
     */
    public String address;

    public DataFlowServerSetting() {
        this.port = DEFAULT_PORT;
        this.isSSL = false;
        this.address = "0.0.0.0";
    }

    /**
     * The SSL sub-setting is copied only when isSSL is true. A source with isSSL false keeps its
     * SSL setting, but the copy gets null there, and because equals compares that field the copy
     * is then not equal to the source.
     */
    public DataFlowServerSetting(DataFlowServerSetting setting) {
        if (setting == null) {
            throw new IllegalArgumentException("Setting cannot be null.");
        }
        this.port = setting.port;
        this.isSSL = setting.isSSL;
        this.address = setting.address;
        if (setting.isSSL && setting.dataFlowSSLServerSetting != null) {
            this.dataFlowSSLServerSetting = new DataFlowSSLServerSetting(setting.dataFlowSSLServerSetting);
        }
    }

    /**
     * Hash uses only port and address. equals also compares isSSL and the SSL setting, so
     * settings that differ only in isSSL are not equal.
     */
    @Override
    public int hashCode() {
        return new HashCodeBuilder()
                .append(port)
                .append(address)
                .toHashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof DataFlowServerSetting)) {
            return false;
        }
        DataFlowServerSetting setting = (DataFlowServerSetting) obj;
        // Every field takes part here, including the nested SSL setting through its own equals.
        return new EqualsBuilder()
                .append(port, setting.port)
                .append(isSSL, setting.isSSL)
                .append(dataFlowSSLServerSetting, setting.dataFlowSSLServerSetting)
                .append(address, setting.address)
                .isEquals();
    }
}
