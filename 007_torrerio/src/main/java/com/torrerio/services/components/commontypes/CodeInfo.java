/*
 * Holds one alarm code value, its FieldType and a description, with equality and hashing over all
 * three.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * @brief 告警码相关信息类，包括告警码值、告警码类型和告警信息。
 */
public class CodeInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * 告警码值
     */
    public String value;

    /**
     * 告警码类型
     */
    public FieldType valueType;

    /**
     * 告警信息
     */
    public String description;

    public CodeInfo() {
    }

    /**
     * Sets value and type only; description stays null until assigned.
     */
    public CodeInfo(String value, FieldType valueType) {
        super();
        this.value = value;
        this.valueType = valueType;
    }

    @Override
    public boolean equals(Object obj) {

        if (obj == null) {
            return false;
        }

        if (obj == this) {
            return true;
        }

        if (!(obj instanceof CodeInfo)) {
            return false;
        }

        CodeInfo obj2 = (CodeInfo) obj;
        return new EqualsBuilder().append(this.value, obj2.value).append(this.valueType, obj2.valueType)
                .append(this.description, obj2.description).isEquals();
    }
    
    @Override
    public int hashCode() {
        // The enum is hashed through name(), whose String hash is fixed, rather than
        // Enum.hashCode, which is identity-based and can differ between JVM runs. A null value or
        // type is skipped, while a null description still appends 0.
        HashCodeBuilder builder = new HashCodeBuilder(3, 5);
        if (value != null) {
            builder.append(value);
        }
        if (valueType != null) {
            builder.append(valueType.name());
        }
        builder.append(description);
        return builder.toHashCode();
    }

}
