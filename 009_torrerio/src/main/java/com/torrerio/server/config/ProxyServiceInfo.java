/*
 * Serializable holder of one service URL. Equality and hash code depend only on that URL, so these
 * objects compare by value inside the arrays that ProxyNodeInfo compares.
 */
package com.torrerio.server.config;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class ProxyServiceInfo implements Serializable {
    private static final long serialVersionUID = 9110907702670766091L;

    public String servicesURL;

    @Override
    public boolean equals(Object obj) {
        // The test uses instanceof, so subclass instances with the same URL count as equal.
        if (obj instanceof ProxyServiceInfo) {
            ProxyServiceInfo other = (ProxyServiceInfo) obj;
            EqualsBuilder equal = new EqualsBuilder();
            equal.append(servicesURL, other.servicesURL);
            return equal.isEquals();
        } else {
            return false;
        }
    }


    @Override
    public int hashCode() {
        HashCodeBuilder builder = new HashCodeBuilder(111, 113);
        builder.append(servicesURL);
        return builder.toHashCode();

    }
}
