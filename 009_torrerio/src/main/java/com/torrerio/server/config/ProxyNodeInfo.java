/*
 * Serializable record of one proxy node, read and written through public fields.
 * ProxyNetworkSegmentManager matches nodes on address and checks isOffLine. equals and hashCode
 * cover the same eight fields, which keeps the two consistent.
 */
package com.torrerio.server.config;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class ProxyNodeInfo implements Serializable {
    private static final long serialVersionUID = 9110907702670766091L;
    public String proxyNodeID;
    public String reportAddress;
    public String address;
    public String aliases;
    public ProxyServiceInfo[] proxyServiceInfos;
    public String home;
    public String protocol = "http";

    public boolean isOffLine;

    @Override
    public boolean equals(Object obj) {
        // The test uses instanceof, so a subclass instance can equal a ProxyNodeInfo.
        if (obj instanceof ProxyNodeInfo) {
            ProxyNodeInfo other = (ProxyNodeInfo) obj;
            EqualsBuilder equal = new EqualsBuilder();
            equal.append(proxyNodeID, other.proxyNodeID);
            equal.append(reportAddress, other.reportAddress);
            equal.append(address, other.address);
            // EqualsBuilder compares arrays element by element, so two nodes with separate but
            // equal service arrays still match. HashCodeBuilder hashes the array the same way.
            equal.append(proxyServiceInfos, other.proxyServiceInfos);
            equal.append(isOffLine, other.isOffLine);
            equal.append(aliases, other.aliases);
            equal.append(home, other.home);
            equal.append(protocol, other.protocol);
            return equal.isEquals();
        } else {
            return false;
        }
    }


    @Override
    public int hashCode() {
        HashCodeBuilder builder = new HashCodeBuilder(111, 113);
        builder.append(proxyNodeID);
        builder.append(reportAddress);
        builder.append(address);
        builder.append(proxyServiceInfos);
        builder.append(isOffLine);
        builder.append(aliases);
        builder.append(home);
        builder.append(protocol);
        return builder.toHashCode();
    }
}
