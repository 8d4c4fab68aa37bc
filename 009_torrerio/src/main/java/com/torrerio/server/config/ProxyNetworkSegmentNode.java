/*
 * Serializable bean for one proxy node of a network segment, holding an address and an aliases
 * string through plain getters and setters; it defines no equals or hashCode, so instances compare
 * by identity.
 */
package com.torrerio.server.config;

import java.io.Serializable;

/**
 * 网段代理的一个节点：地址和别名。
 */
public class ProxyNetworkSegmentNode implements Serializable {
    private static final long serialVersionUID = 1L;
    private String address;
    private String aliases;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAliases() {
        return aliases;
    }

    public void setAliases(String aliases) {
        this.aliases = aliases;
    }
}
