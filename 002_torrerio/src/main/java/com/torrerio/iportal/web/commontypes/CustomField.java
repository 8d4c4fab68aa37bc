/*
 * Describes one user-defined field: its identity, localized names, value type, enum options,
 * whether it may be left empty, a default value and its position. Two fields are compared by value
 * across every one of these.
 */
package com.torrerio.iportal.web.commontypes;

import java.util.List;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class CustomField {
    public String              id;
    public String              name;
    public List<LocalizedString> i18nName;
    public CustomFieldType     type;
    public CustomFieldEnumSetting enumSetting;
    public boolean             canBeEmpty;
    public String              defaultValue;
    public Integer ordinal; // 字段顺序

    @Override
    public boolean equals(Object obj) {
        // Null or an instance of another class, including a subclass, is never equal.
        if (null == obj || obj.getClass() != this.getClass()) {
            return false;
        }

        if (obj == this) {
            return true;
        }

        CustomField other = (CustomField) obj;
        EqualsBuilder builder = new EqualsBuilder();
        // Every field takes part, so two fields that differ only in ordinal or default value are
        // unequal. The list compares element by element through its own equals, and the enum
        // setting through CustomFieldEnumSetting.equals.
        builder.append(id, other.id)
               .append(name, other.name)
               .append(i18nName, other.i18nName)
               .append(type, other.type)
               .append(enumSetting, other.enumSetting)
               .append(canBeEmpty, other.canBeEmpty)
               .append(defaultValue, other.defaultValue)
               .append(ordinal, other.ordinal);
        return builder.isEquals();
    }

    @Override
    public int hashCode() {
        HashCodeBuilder builder = new HashCodeBuilder(2021042917, 2021042971);
        builder.append(this.id)
               .append(this.name)
               .append(this.i18nName)
               .append(this.type)
               .append(this.enumSetting)
               .append(this.canBeEmpty)
               .append(this.defaultValue)
               .append(this.ordinal);
        return builder.toHashCode();
    }
}
