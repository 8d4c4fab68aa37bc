/*
 * Serializable settings for a 3D buffer: a longitude/latitude flag, join and result type strings,
 * and the buffer radius. The copy constructor rejects null and copies all four fields. equals and
 * hashCode work over the same four fields, so objects that are equal also hash alike.
 */
package com.torrerio.services.components.commontypes;

import com.torrerio.services.components.commontypes.util.ResourceManager;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 三维缓冲区分析参数类。
 */
public class BufferAnalyst3DParameter implements Serializable {

    private static final ResourceManager resource = ResourceManager.getCommontypesResource();
    private static final long serialVersionUID = 1L;

    /**
     * 经纬度坐标系参数，true 参数对象为经纬度坐标系；false 参数对象为投影坐标系
     */
    public boolean lonlat;

    /**
     * 拼接方式
     */
    public String joinType;

    /**
     * 结果类型
     */
    public String resultType;

    /**
     * 缓冲半径
     */
    public double distance;

    /**
     * 默认构造函数。
     */
    public BufferAnalyst3DParameter() {
    }

    /**
     * 拷贝构造函数
     *
     * @param bufferAnalyst3DParameter 拷贝源
     */
    public BufferAnalyst3DParameter(BufferAnalyst3DParameter bufferAnalyst3DParameter) {

        // A null source fails at once with a localized message looked up under
        // constructor.argument.null, which carries this class name.
        if (bufferAnalyst3DParameter == null) {
            throw new IllegalArgumentException(
                    resource.getMessage("constructor.argument.null", BufferAnalyst3DParameter.class.getName()));
        }

        // Every field is a primitive or an immutable string, so this field-by-field copy shares no
        // mutable state with the source.
        this.lonlat = bufferAnalyst3DParameter.lonlat;
        this.joinType = bufferAnalyst3DParameter.joinType;
        this.resultType = bufferAnalyst3DParameter.resultType;
        this.distance = bufferAnalyst3DParameter.distance;
    }

    @Override
    public boolean equals(Object obj) {

        if (obj == null) {
            return false;
        }

        if (obj == this) {
            return true;
        }

        if (!(obj instanceof BufferAnalyst3DParameter)) {
            return false;
        }

        BufferAnalyst3DParameter other = (BufferAnalyst3DParameter) obj;

        // Compares the four fields in declaration order. EqualsBuilder compares the double
        // distance by its bit pattern, so 0.0 and -0.0 differ while NaN equals NaN.
        return new EqualsBuilder()
                .append(this.lonlat, other.lonlat)
                .append(this.joinType, other.joinType)
                .append(this.resultType, other.resultType)
                .append(this.distance, other.distance)
                .isEquals();
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields that equals compares, which keeps the equals/hashCode contract
        // when either method changes.
        return new HashCodeBuilder()
                .append(this.lonlat)
                .append(this.joinType)
                .append(this.resultType)
                .append(this.distance)
                .toHashCode();
    }
}
