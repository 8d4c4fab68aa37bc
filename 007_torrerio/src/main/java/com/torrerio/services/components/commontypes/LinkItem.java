/*
 * Describes a link to a foreign table through connection info, key arrays, linked fields, a filter
 * and a name. The copy constructor clones the three arrays but shares the connection info, and
 * equals and hashCode cover all seven fields.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class LinkItem implements Serializable {

    private static final long serialVersionUID = 1L;

    public DatasourceConnectionInfo datasourceConnectionInfo;

    public String[] foreignKeys;

    public String foreignTable;

    public String[] linkFields;

    public String linkFilter;

    public String name;

    public String[] primaryKeys;

    public LinkItem() {
        super();
    }

    public LinkItem(LinkItem other) {
        // The DatasourceConnectionInfo object is shared with the source, so a change to it through
        // either item shows in both.
        this.datasourceConnectionInfo = other.datasourceConnectionInfo;
        // Each non-null array is cloned, so replacing an element in one of the copy's arrays
        // leaves the source unchanged; the String elements themselves are shared.
        this.foreignKeys = other.foreignKeys == null ? null : other.foreignKeys.clone();
        this.foreignTable = other.foreignTable;
        this.linkFields = other.linkFields == null ? null : other.linkFields.clone();
        this.linkFilter = other.linkFilter;
        this.name = other.name;
        this.primaryKeys = other.primaryKeys == null ? null : other.primaryKeys.clone();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj == null || obj.getClass() != getClass()) {
            return false;
        }
        LinkItem rhs = (LinkItem) obj;
        // Arrays compare element by element, so two items built with separate but identical key
        // arrays are equal.
        return new EqualsBuilder()
                .append(this.datasourceConnectionInfo, rhs.datasourceConnectionInfo)
                .append(this.foreignKeys, rhs.foreignKeys)
                .append(this.foreignTable, rhs.foreignTable)
                .append(this.linkFields, rhs.linkFields)
                .append(this.linkFilter, rhs.linkFilter)
                .append(this.name, rhs.name)
                .append(this.primaryKeys, rhs.primaryKeys).isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(2019, 2021)
                .append(this.datasourceConnectionInfo)
                .append(this.foreignKeys)
                .append(this.foreignTable)
                .append(this.linkFields)
                .append(this.linkFilter)
                .append(this.name)
                .append(this.primaryKeys).toHashCode();
    }
}
