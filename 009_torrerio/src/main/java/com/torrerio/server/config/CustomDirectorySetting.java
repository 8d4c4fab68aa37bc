/*
 * Holds the single allowCustomDirectory value, a string rather than a boolean, with copy, equals
 * and hashCode built on it.
 */
package com.torrerio.server.config;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class CustomDirectorySetting {

    /**
     * 是否添加个人目录
     */
    public String allowCustomDirectory;

    public CustomDirectorySetting() {

    }

    /**
     * A null source leaves the field null instead of throwing.
     */
    public CustomDirectorySetting(CustomDirectorySetting customDirectorySetting) {
        if (customDirectorySetting != null) {
            this.allowCustomDirectory = customDirectorySetting.allowCustomDirectory;
        }
    }

    @Override
    public boolean equals(Object objToEqual) {
        // Null and other types are unequal. Two instances whose values are both null compare
        // equal.
        if (objToEqual == null) {
            return false;
        } else if (!(objToEqual instanceof CustomDirectorySetting)) {
            return false;
        } else {
            CustomDirectorySetting setting = (CustomDirectorySetting) objToEqual;
            EqualsBuilder utilBuilder = new EqualsBuilder();
            utilBuilder.append(this.allowCustomDirectory, setting.allowCustomDirectory);
            return utilBuilder.isEquals();
        }
    }

    @Override
    public int hashCode() {
        // Uses the one field that equals compares, so equal instances get equal hashes.
        HashCodeBuilder hashBuilder = new HashCodeBuilder(2014112405, 2014112407);
        hashBuilder.append(this.allowCustomDirectory);
        return hashBuilder.toHashCode();
    }
}
