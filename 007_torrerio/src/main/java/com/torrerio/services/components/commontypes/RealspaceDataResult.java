/*
 * Holds fetched data as a byte array and a URL string, together with the RealspaceDataParam it was
 * fetched with.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class RealspaceDataResult implements Serializable {

    private static final long serialVersionUID = 1L;

    public byte[] dataContent;

    public String dataUrl;

    public RealspaceDataParam dataParam;

    public RealspaceDataResult() {
        super();
    }

    public RealspaceDataResult(RealspaceDataResult other) {
        // The copy shares the same byte array, so writing into dataContent through one instance
        // changes what the other sees.
        this.dataContent = other.dataContent;
        this.dataUrl = other.dataUrl;
        this.dataParam = other.dataParam;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj == null || obj.getClass() != getClass()) {
            return false;
        }
        RealspaceDataResult rhs = (RealspaceDataResult) obj;
        // The byte arrays are compared byte by byte, and dataParam through
        // RealspaceDataParam.equals, which compares all of its fields.
        return new EqualsBuilder()
                .append(this.dataContent, rhs.dataContent)
                .append(this.dataUrl, rhs.dataUrl)
                .append(this.dataParam, rhs.dataParam).isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(2387, 2389)
                .append(this.dataContent)
                .append(this.dataUrl)
                .append(this.dataParam).toHashCode();
    }
}
