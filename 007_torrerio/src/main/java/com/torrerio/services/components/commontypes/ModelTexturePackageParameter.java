/*
 * Carries a model's texture package: a version, a texture count, the texture names and one byte
 * array per texture. Copies are made through the copy constructor, and equality and hashing cover
 * all four fields, comparing the arrays by content rather than by reference.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class ModelTexturePackageParameter implements Serializable {

    private final static long serialVersionUID = 1L;

    public int version;

    public int textureCount;

    public String[] textureNames;

    public byte[][] textureStreamArray;

    public ModelTexturePackageParameter() {
        super();
    }

    /**
     * Passing null throws NullPointerException on the first field read. The arrays are cloned only
     * one level deep: the copy gets its own outer arrays, but each inner byte array of
     * textureStreamArray is still shared with the source.
     */
    public ModelTexturePackageParameter(ModelTexturePackageParameter other) {
        super();
        this.version = other.version;
        this.textureCount = other.textureCount;
        if (other.textureNames != null) {
            this.textureNames = other.textureNames.clone();
        }
        if (other.textureStreamArray != null) {
            this.textureStreamArray = other.textureStreamArray.clone();
        }
    }

    public ModelTexturePackageParameter copy() {
        return new ModelTexturePackageParameter(this);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        // Requires an exact class match, so subclasses never equal this type.
        if (obj.getClass() != getClass()) {
            return false;
        }
        ModelTexturePackageParameter rhs = (ModelTexturePackageParameter) obj;
        return new EqualsBuilder().append(rhs.version, this.version).append(rhs.textureCount, this.textureCount)
                .append(rhs.textureNames, this.textureNames)
                .append(rhs.textureStreamArray, this.textureStreamArray)
                .isEquals();
    }

    /**
     * 返回由该{@link ModelTexturePackageParameter}的各属性生成的hashCode
     */
    @Override
    public int hashCode() {
        return new HashCodeBuilder(1057, 1059).append(this.version).append(this.textureCount).append(this.textureNames)
                .append(this.textureStreamArray).toHashCode();
    }
}
