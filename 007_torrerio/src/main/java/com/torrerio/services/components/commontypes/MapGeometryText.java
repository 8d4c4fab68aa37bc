/*
 * A 2D text geometry that adds text labels, their rotation angles and a text style to the points
 * and other fields of MapGeometry. It redefines equality and hashing to take in the three added
 * fields, again comparing arrays element by element. Equality here accepts only another
 * MapGeometryText, while the hash uses the same seeds as MapGeometry.
 */
package com.torrerio.services.components.commontypes;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 二维文本几何对象，包含文本、文本样式和旋转角度信息。
 */
public class MapGeometryText extends MapGeometry {
    private static final long serialVersionUID = -3921477845329817007L;
    /** 文本对应的旋转角度 */
    public double[] rotations;

    /** 文本标签数组 */
    public String[] texts;
    /** 文本几何对象相关的文本样式 */
    public TextStyle textStyle;

    /**
     * 返回 points 数组的长度
     *
     * @return points 数组长度
     */
    @Override
    public int pointsLength() {
        // Gives the same result as the inherited version: 0 when points is null, otherwise the
        // array length.
        return ArrayUtils.getLength(this.points);
    }

    /**
     * 生成hash码
     * <br>在hashCode()方法中，使用不为0的魔数193,195，能够有效减少计算结果为重复数值的数量
     *
     * @return 哈希码
     */
    @Override
    public int hashCode() {
        HashCodeBuilder hcb = new HashCodeBuilder(193, 195)
                .append(this.points)
                .append(this.parts)
                .append(this.type)
                .append(this.cutEdges)
                .append(this.texts)
                .append(this.textStyle)
                .append(String.valueOf(this.getCoordinateType()))
                .append(this.rotations)
                .append(this.partTopo);

        return hcb.toHashCode();
    }

    /**
     * 对象相等的判断方法
     *
     * @param obj 参考对象
     * @return 两对象的比较结果，true表示相等，false表示不等
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return (false);
        }

        if (obj == this) {
            return (true);
        }

        // From this side, a plain MapGeometry is never equal to a text geometry, since the
        // instanceof test needs the text subclass.
        if (!(obj instanceof MapGeometryText)) {
            return (false);
        } else {
            MapGeometryText that = (MapGeometryText) obj;
            // The coordinate type is compared through its getter, so whatever the inherited getter
            // returns is what counts.
            EqualsBuilder eb = new EqualsBuilder()
                    .append(this.points, that.points)
                    .append(this.parts, that.parts)
                    .append(this.type, that.type)
                    .append(this.texts, that.texts)
                    .append(this.textStyle, that.textStyle)
                    .append(this.getCoordinateType(), that.getCoordinateType())
                    .append(this.cutEdges, that.cutEdges)
                    .append(this.rotations, that.rotations)
                    .append(this.partTopo, that.partTopo);

            return eb.isEquals();
        }
    }
}
