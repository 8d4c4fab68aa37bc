/*
 * Base for named service settings: adds a free-form type string and an untyped config object to
 * the name from NamedSetting, with value-based equality over those three fields.
 */
package com.torrerio.server.config;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

public abstract class AbstractServiceSetting extends NamedSetting implements
        Serializable {
    private static final long serialVersionUID = 7352994315037768615L;
    public Object config;
    public String type;

    public AbstractServiceSetting() {
        super();
    }

    public AbstractServiceSetting(String name) {
        // Constructors chain downward, so a one-argument call with "a" ends in the three-argument
        // constructor as ("a", null, null).
        this(name, null);
    }

    public AbstractServiceSetting(String name, String type) {
        this(name, type, null);
    }

    public AbstractServiceSetting(String name, String type, Object config) {
        this.name = name;
        this.type = type;
        this.config = config;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }

        // Uses instanceof rather than a class check, so instances of two different subclasses
        // compare equal when name, type and config match; config is compared with its own equals.
        if (!(obj instanceof AbstractServiceSetting)) {
            return false;
        }

        AbstractServiceSetting object = (AbstractServiceSetting) obj;

        EqualsBuilder builder = new EqualsBuilder();

        builder
                .append(this.name, object.name)
                .append(this.type, object.type)
                .append(this.config, object.config);

        return builder.isEquals();
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares, so equal objects get equal hashes.
        HashCodeBuilder builder = new HashCodeBuilder(101, 103);

        builder.append(this.config).append(this.name).append(this.type);

        return builder.toHashCode();
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this,
                ToStringStyle.SHORT_PREFIX_STYLE);
    }

}
