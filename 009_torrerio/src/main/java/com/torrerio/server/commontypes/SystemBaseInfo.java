/*
 * Holds a machine's CPU core count, memory size and CPU frequency, with value equality over those
 * three fields; NodeBaseInfo builds on it.
 */
package com.torrerio.server.commontypes;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class SystemBaseInfo implements Serializable {

    private static final long serialVersionUID = -4795649761877905029L;

    public int cpuTotalCores; // CPU核数

    public long memorySize; // 内存空间(M)

    public long cpuFrequency; // CPU频率（MHz）

    public SystemBaseInfo() {

    }

    @Override
    public boolean equals(final Object o) {
        if (o == null) {
            return false;
        }

        if (o == this) {
            return true;
        }

        // Accepts any subclass instance, which then matches when only these three fields agree.
        if (!(o instanceof SystemBaseInfo)) {
            return false;
        }

        final SystemBaseInfo dto = (SystemBaseInfo) o;
        return new EqualsBuilder().append(this.cpuTotalCores, dto.cpuTotalCores)
                .append(this.memorySize, dto.memorySize).append(this.cpuFrequency, dto.cpuFrequency).isEquals();
    }

    @Override
    public int hashCode() {
        // Appends the same three fields that equals compares, so equal objects hash alike.
        HashCodeBuilder builder = new HashCodeBuilder(115, 117);
        builder.append(cpuTotalCores);
        builder.append(cpuFrequency);
        builder.append(memorySize);

        return builder.toHashCode();
    }

}
