/*
 * Describes one dataset field: name, caption, type, default value, length limit and three flags.
 * The copy constructor passes its argument to CommonUtil.checkArgument, then copies all eight
 * fields. equals and hashCode use the same eight fields, while toString prints only the name and
 * type.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 字段信息
 */
public class FieldInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public String name;

    public String caption;

    public FieldType type;

    public String defaultValue;

    public int maxLength;

    public boolean isRequired;

    public boolean isZeroLengthAllowed;

    public boolean isSystemField;

    public FieldInfo() {
        super();
    }

    public FieldInfo(FieldInfo fieldInfo) {
        // The source goes through CommonUtil.checkArgument before any of its fields is read.
        CommonUtil.checkArgument(fieldInfo, "fieldInfo");
        this.name = fieldInfo.name;
        this.caption = fieldInfo.caption;
        this.type = fieldInfo.type;
        this.defaultValue = fieldInfo.defaultValue;
        this.maxLength = fieldInfo.maxLength;
        this.isRequired = fieldInfo.isRequired;
        this.isZeroLengthAllowed = fieldInfo.isZeroLengthAllowed;
        this.isSystemField = fieldInfo.isSystemField;
    }

    @Override
    public boolean equals(Object obj) {
        // instanceof also rejects null, so no separate null check is needed; subclass instances
        // can still compare equal.
        if (!(obj instanceof FieldInfo)) {
            return false;
        }
        FieldInfo rhs = (FieldInfo) obj;
        return new EqualsBuilder().append(this.name, rhs.name).append(this.caption, rhs.caption)
                .append(this.type, rhs.type).append(this.defaultValue, rhs.defaultValue)
                .append(this.maxLength, rhs.maxLength).append(this.isRequired, rhs.isRequired)
                .append(this.isZeroLengthAllowed, rhs.isZeroLengthAllowed)
                .append(this.isSystemField, rhs.isSystemField).isEquals();
    }

    @Override
    public int hashCode() {
        // Hashes the same eight fields as equals, in the same order.
        return new HashCodeBuilder(1071, 1073).append(this.name).append(this.caption).append(this.type)
                .append(this.defaultValue).append(this.maxLength).append(this.isRequired)
                .append(this.isZeroLengthAllowed).append(this.isSystemField).toHashCode();
    }

    @Override
    public String toString() {
        // Two FieldInfo objects that differ only in caption, default value or flags print
        // identically.
        return "FieldInfo[name=" + name + ",type=" + type + "]";
    }
}
