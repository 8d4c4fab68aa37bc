/*
 * Generic result of a spatial-relation filter, holding the source object, a count and an array of
 * related objects. No constructor is declared, so the fields start as null and zero until a caller
 * fills them. Equality and hashing both cover count, result and source.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 空间关系运算过滤结果集
 * 用于返回空间关系运算过滤后的结果
 * 根据空间关系运算参数中返回的对象类型，该结果集可以包含以下几种可能：Feature、Feature3D
 */
public class GeoRelationResult<T> implements Serializable
{

    private static final long serialVersionUID = 1L;

    /**
     * 空间关系运算中的源对象
     */
    public T                  source;

    /**
     * 空间关系运算结果中的对象数量
     */
    public int                count;

    /**
     * 根据空间关系运算参数中返回的对象类型，参考对象集合可以包含以下几种对象元素：<br/>
     * Feature；<br/>
     * Feature3D。
     */
    public T[]                result;

    @Override
    public int hashCode()
    {
        // HashCodeBuilder hashes arrays element by element, so two results whose separate arrays
        // hold equal elements get the same hash.
        return new HashCodeBuilder().append(this.count).append(this.result).append(this.source).toHashCode();
    }

    @SuppressWarnings ("unchecked")
    @Override
    public boolean equals(Object other)
    {
        if (this == other) {
            return true;
        }
        if (!(other instanceof GeoRelationResult<?>)) {
            return false;
        }
        // The cast is unchecked because T is erased, so results with different type arguments are
        // compared by their contents alone.
        GeoRelationResult<T> castOther = (GeoRelationResult<T>)other;
        EqualsBuilder builder = new EqualsBuilder();
        builder.append(this.count, castOther.count).append(this.result, castOther.result).append(this.source, castOther.source);
        return builder.isEquals();
    }

}
