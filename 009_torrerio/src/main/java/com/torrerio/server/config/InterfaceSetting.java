/*
 * Service interface setting whose four fields come from AbstractServiceSetting; copy returns a new
 * InterfaceSetting built by the copy constructor.
 */
package com.torrerio.server.config;

import java.io.Serializable;

/**
 * 服务接口的设置：接口名、实现类（type）和接口配置（config）。
 */
public class InterfaceSetting extends AbstractServiceSetting implements Serializable {
    private static final long serialVersionUID = 1L;

    public InterfaceSetting() {
    }

    /**
     * Unlike the null-tolerant copy constructors elsewhere, a null argument here throws
     * NullPointerException. The config reference is shared with the source.
     */
    public InterfaceSetting(InterfaceSetting interfaceSetting) {
        this.name = interfaceSetting.name;
        this.alias = interfaceSetting.alias;
        this.type = interfaceSetting.type;
        this.config = interfaceSetting.config;
    }

    public InterfaceSetting copy() {
        return new InterfaceSetting(this);
    }
}
