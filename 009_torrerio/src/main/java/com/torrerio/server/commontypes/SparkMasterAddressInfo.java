/*
 * Serializable pair of a Spark master address and a timestamp held as a string, with a null-safe
 * copy constructor and reflection-based equals, hashCode and toString.
 */
package com.torrerio.server.commontypes;

import java.io.Serializable;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 * Spark 主节点的地址及其登记时间（毫秒）。
 */
public class SparkMasterAddressInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    public String sparkMasterAddress;
    public String timestamp;

    public SparkMasterAddressInfo() {
    }

    /**
     * A copy; a null source gives the defaults. Lists and arrays are copied one level deep.
     */
    public SparkMasterAddressInfo(SparkMasterAddressInfo source) {
        // A null source leaves both fields null.
        if (source == null) {
            return;
        }
        this.sparkMasterAddress = source.sparkMasterAddress;
        this.timestamp = source.timestamp;
    }

    @Override
    public boolean equals(Object obj) {
        // A subclass object never equals an object of this class, because the classes must match
        // exactly.
        return obj != null && obj.getClass() == getClass() && EqualsBuilder.reflectionEquals(this, obj);
    }

    @Override
    public int hashCode() {
        // Hashes the same fields that equals compares.
        return HashCodeBuilder.reflectionHashCode(this);
    }

    @Override
    public String toString() {
        // Prints as SparkMasterAddressInfo[sparkMasterAddress=...,timestamp=...].
        return ToStringBuilder.reflectionToString(this, ToStringStyle.SHORT_PREFIX_STYLE);
    }
}
