/*
 * Serializable parameters for a 2D buffer: left and right radii, arc smoothness, end type and
 * radius unit. Smoothness defaults to 4 segments and the unit to meters. The copy constructor
 * copies both radii through BufferDistance's copy constructor, so the copy's radii are new
 * objects. equals and hashCode cover the same five fields.
 */
package com.torrerio.services.components.commontypes;

import com.torrerio.services.components.commontypes.util.ResourceManager;
import com.torrerio.validation.constraints.NumberInRange;

import java.io.Serializable;

import javax.validation.Valid;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * <p>
 * 缓冲区分析参数类。
 * </p>
 * <p>
 * 用于定义缓冲区分析的参数。
 * </p>
 */
public class BufferAnalystParameter implements Serializable {

    private static final long serialVersionUID = 1L;
    private static final ResourceManager RESOURCE = ResourceManager.getCommontypesResource();

    /**
     * 缓冲区左半径
     */
    @Valid
    public BufferDistance leftDistance;

    /**
     * 缓冲区右半径
     */
    @Valid
    public BufferDistance rightDistance;

    /**
     * 缓冲区分析中，用于控制圆弧平滑度的值。
     */
    @NumberInRange
    public int semicircleLineSegment = 4;

    /**
     * 缓冲区结束类型
     */
    public BufferEndType endType;

    /**
     * 缓冲区半径单位
     */
    public BufferRadiusUnit radiusUnit = BufferRadiusUnit.METER;

    /**
     * 构造函数
     */
    public BufferAnalystParameter() {
    }

    /**
     * 拷贝构造函数
     *
     * 构造新的缓冲区分析参数。
     *
     * @param bufferAnalystParameter
     *            缓冲区分析参数
     */
    public BufferAnalystParameter(BufferAnalystParameter bufferAnalystParameter) {
        // A null source is rejected with a localized IllegalArgumentException that names this
        // class.
        if (bufferAnalystParameter == null) {
            throw new IllegalArgumentException(
                    RESOURCE.getMessage("constructor.argument.null", BufferAnalystParameter.class.getName()));
        }

        this.endType = bufferAnalystParameter.endType;
        // Each radius is copied only when present, so a null radius stays null in the copy instead
        // of reaching BufferDistance's null check.
        if (bufferAnalystParameter.leftDistance != null) {
            this.leftDistance = new BufferDistance(bufferAnalystParameter.leftDistance);
        }
        if (bufferAnalystParameter.rightDistance != null) {
            this.rightDistance = new BufferDistance(bufferAnalystParameter.rightDistance);
        }
        this.semicircleLineSegment = bufferAnalystParameter.semicircleLineSegment;
        this.radiusUnit = bufferAnalystParameter.radiusUnit;
    }

    /**
     * Identity returns true at once; otherwise preEqual and equalTo must both hold.
     */
    @Override
    public boolean equals(Object obj) {
        return obj == this
                || preEqual(obj) && equalTo(obj);
    }

    /**
     * The direct superclass is Object, so this always returns true and Object.equals is never
     * consulted. It only takes effect if the class gets another superclass.
     */
    private boolean preEqual(Object obj) {
        return BufferAnalystParameter.class.getSuperclass().equals(Object.class)
                || super.equals(obj);
    }

    /**
     * instanceof is false for null and for other types, so both return false before the cast. The
     * radii are then compared through BufferDistance.equals, and the enums by equality.
     */
    private boolean equalTo(Object objToEqual) {
        BufferAnalystParameter other = null;
        if (!(objToEqual instanceof BufferAnalystParameter)) {
            return false;
        }
        other = (BufferAnalystParameter) objToEqual;
        EqualsBuilder builder = new EqualsBuilder();
        builder.append(this.endType, other.endType);
        builder.append(this.leftDistance, other.leftDistance);
        builder.append(this.rightDistance, other.rightDistance);
        builder.append(this.semicircleLineSegment, other.semicircleLineSegment);
        builder.append(this.radiusUnit, other.radiusUnit);
        return builder.isEquals();
    }

    @Override
    public int hashCode() {
        // Hashes the same five fields that equalTo compares. HashCodeBuilder requires an odd seed
        // pair, which 1301 and 1303 are.
        HashCodeBuilder builder = new HashCodeBuilder(1301, 1303);
        builder.append(this.endType);
        builder.append(this.leftDistance);
        builder.append(this.rightDistance);
        builder.append(this.semicircleLineSegment);
        builder.append(this.radiusUnit);
        return builder.toHashCode();
    }
}
