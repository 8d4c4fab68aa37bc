/*
 * Serializable snapshot of access load: a history of access counts, an interval, an average time
 * and a current count. Equality and hashing cover all four fields, and the history is compared
 * element by element.
 */
package com.torrerio.server.commontypes;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

public class ServicesLoad implements Serializable {
    private static final long serialVersionUID = 1738055571939422319L;

    public int[] historicalAccessCounts;

    public int interval;

    public long averageTime;

    public int currentCount;

    @Override
    public boolean equals(Object obj) {
        return obj == this || this.preEqual(obj) && this.equalTo(obj);
    }

    private boolean preEqual(Object obj) {
        // The direct superclass is Object, so the first test is true and Object.equals, which
        // would demand the same reference, is never reached.
        return ServicesLoad.class.getSuperclass().equals(Object.class) || super.equals(obj);
    }

    private boolean equalTo(Object objToEqual) {
        ServicesLoad castOther = null;
        if (!(objToEqual instanceof ServicesLoad)) {
            return false;
        }
        castOther = (ServicesLoad) objToEqual;

        EqualsBuilder builder = new EqualsBuilder();
        // Array contents, not references, are compared, so two copies holding the same counts are
        // equal.
        builder.append(historicalAccessCounts, castOther.historicalAccessCounts);
        builder.append(interval, castOther.interval);
        builder.append(currentCount, castOther.currentCount);
        builder.append(averageTime, castOther.averageTime);

        return builder.isEquals();
    }

    @Override
    public int hashCode() {
        HashCodeBuilder builder = new HashCodeBuilder(1305101457, 1305101459);

        builder.append(historicalAccessCounts);
        builder.append(interval);
        builder.append(currentCount);
        builder.append(averageTime);

        return builder.toHashCode();
    }

    @Override
    public String toString() {
        // Reflection lists every field, prefixed with the short class name.
        return ToStringBuilder.reflectionToString(this,ToStringStyle.SHORT_PREFIX_STYLE);
    }
}
