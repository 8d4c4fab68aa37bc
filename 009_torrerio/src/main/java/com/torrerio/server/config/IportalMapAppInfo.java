/*
 * Holds a map application's name and compares instances by that name alone.
 */
package com.torrerio.server.config;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class IportalMapAppInfo {
    /**
     * 应用的名称。
     */
    public String name;

    public IportalMapAppInfo()
    {
    }

    public IportalMapAppInfo(IportalMapAppInfo iportalMapAppInfo)
    {
        if (iportalMapAppInfo != null) {
            this.name = iportalMapAppInfo.name;
        }
    }

    @Override
    public boolean equals(Object objToEqual) {
        if (objToEqual == null) {
            return false;
        }
        // The instanceof test also accepts subclasses. With no identity shortcut, comparing an
        // object with itself still goes through EqualsBuilder and returns true.
        if (!(objToEqual instanceof IportalMapAppInfo)) {
            return false;
        }
        IportalMapAppInfo that = (IportalMapAppInfo) objToEqual;
        EqualsBuilder equalsBuilder = new EqualsBuilder();
        equalsBuilder.append(this.name,that.name);
        return equalsBuilder.isEquals();
    }

    @Override
    public int hashCode() {
        // Only name feeds the hash, which matches the single field that equals compares.
        HashCodeBuilder builder = new HashCodeBuilder(1400000009, 1400000011);
        builder.append(this.name);
        return builder.toHashCode();
    }
}
