/*
 * Describes colour-modulation rendering by a field name plus the maximum and minimum of that
 * field. copy delegates to the copy constructor, and equals and hashCode cover all three values.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * @brief 着色渲染参数类，用来描述基于着色渲染时所需要的数据集中的字段，以及字段值的最大及最小值。
 */
public class ColorModulationInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
     * @brief 着色的字段名称。
     */
    public String field;

    /**
     * @brief 着色字段的最大值。
     */
    public double maxValue;

    /**
     * @brief 着色字段的最小值。
     */
    public double minValue;

    /**
     * @brief 着色渲染参数类的默认构造函数。
     */
    public ColorModulationInfo() {
    }

    /**
     * @brief 着色渲染参数类的拷贝构造函数。
     * <p>
     * 通过传入另一个相同类型的实例，创建一个新的着色渲染参数类实例。
     * </p>
     * 
     * @param colorModulationInfo
     *            传入的着色渲染参数类的实例。
     */
    public ColorModulationInfo(ColorModulationInfo colorModulationInfo) {
        if (colorModulationInfo == null) {
            // The message is the literal key text, not a text looked up from a resource.
            throw new IllegalArgumentException("constructor.argument.null");
        }
        field = colorModulationInfo.field;
        maxValue = colorModulationInfo.maxValue;
        minValue = colorModulationInfo.minValue;
    }

    /**
     * @brief 复制着色渲染参数类的信息。
     * 
     * @return ColorModulationInfo类型，复制操作得到的着色渲染参数类对象。
     */
    public ColorModulationInfo copy() {
        // The fields are a String and two doubles, so the copy shares nothing mutable with this
        // object.
        return new ColorModulationInfo(this);
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(1031, 1033).append(field).append(maxValue).append(minValue).toHashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        if (obj.getClass() != getClass()) {
            return false;
        }
        ColorModulationInfo rObj = (ColorModulationInfo) obj;
        // Doubles are compared by their bit patterns, so NaN equals NaN while 0.0 and -0.0 differ,
        // in line with how the builder hashes them.
        return new EqualsBuilder().append(field, rObj.field).append(maxValue, rObj.maxValue)
                .append(minValue, rObj.minValue).isEquals();
    }
}
