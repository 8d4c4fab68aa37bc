/*
 * Describes which data to fetch: its name, how it is found, a relative path with what that path is
 * relative to, and the compression type. The copy constructor copies all five fields by reference.
 * All five take part in equals and hashCode, so two requests that differ only in compressType are
 * unequal.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class RealspaceDataParam implements Serializable {

    private static final long serialVersionUID = 1L;

    public String dataName;

    public DataFindType dataFindType;

    public String relativePath;

    /**
     * Workspace is the only RelativePathType constant declared.
     */
    public RelativePathType relativePathType;

    public CompressType compressType;

    public RealspaceDataParam() {
        super();
    }

    public RealspaceDataParam(RealspaceDataParam other) {
        this.dataName = other.dataName;
        this.dataFindType = other.dataFindType;
        this.relativePath = other.relativePath;
        this.relativePathType = other.relativePathType;
        this.compressType = other.compressType;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj == null || obj.getClass() != getClass()) {
            return false;
        }
        RealspaceDataParam rhs = (RealspaceDataParam) obj;
        return new EqualsBuilder()
                .append(this.dataName, rhs.dataName)
                .append(this.dataFindType, rhs.dataFindType)
                .append(this.relativePath, rhs.relativePath)
                .append(this.relativePathType, rhs.relativePathType)
                .append(this.compressType, rhs.compressType).isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(2383, 2385)
                .append(this.dataName)
                .append(this.dataFindType)
                .append(this.relativePath)
                .append(this.relativePathType)
                .append(this.compressType).toHashCode();
    }
}
