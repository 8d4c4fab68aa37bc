/*
 * Serializable holder of one backup file name, with a null-safe copy constructor and
 * reflection-based equals, hashCode and toString.
 */
package com.torrerio.server.commontypes;

import java.io.Serializable;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 * 备份配置时的参数：备份文件名。
 */
public class BackupParameter implements Serializable {
    private static final long serialVersionUID = 1L;
    public String backupFileName;

    public BackupParameter() {
    }

    /**
     * A copy; a null source gives the defaults. Lists and arrays are copied one level deep.
     */
    public BackupParameter(BackupParameter source) {
        // A null source leaves backupFileName null, the same as the no-arg constructor.
        if (source == null) {
            return;
        }
        this.backupFileName = source.backupFileName;
    }

    @Override
    public boolean equals(Object obj) {
        // Only objects of exactly this class with an equal backupFileName match.
        return obj != null && obj.getClass() == getClass() && EqualsBuilder.reflectionEquals(this, obj);
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, so equal objects give the same hash.
        return HashCodeBuilder.reflectionHashCode(this);
    }

    @Override
    public String toString() {
        // Prints as BackupParameter[backupFileName=...].
        return ToStringBuilder.reflectionToString(this, ToStringStyle.SHORT_PREFIX_STYLE);
    }
}
