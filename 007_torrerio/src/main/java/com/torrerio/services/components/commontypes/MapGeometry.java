/*
 * A 2D geometry whose coordinates sit in a flat double array and whose coordinate type may only be
 * Map. The setter enforces that rule. Equality and hashing cover the points, parts, type, cut
 * edges, part topology and coordinate type, with arrays compared element by element.
 */
package com.torrerio.services.components.commontypes;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 二维几何对象类
 */
public class MapGeometry extends VectorGeometry {
    private static final long serialVersionUID = 8827045927894136005L;
    /** 二维几何对象包含的点坐标数组 */
    public double[] points;

    /**
     * 获取坐标点类型。二维几何对象坐标类型固定为 CoordinateType.Map
     *
     * @return 二维坐标类型
     */
    @Override
    public CoordinateType getCoordinateType() {
        return super.getCoordinateType();
    }

    /**
     * 设置坐标点类型。二维几何对象坐标类型固定为 CoordinateType.Map
     *
     * @param coordinateType 坐标类型,支持设置 CoordinateType.Map 类型
     */
    @Override
    public void setCoordinateType(CoordinateType coordinateType) {
        // Any other value, null included, fails this test because equals is called on the Map
        // constant, so the method throws IllegalArgumentException before the superclass is
        // touched.
        if (!CoordinateType.Map.equals(coordinateType)) {
            throw new IllegalArgumentException();
        }
        super.setCoordinateType(coordinateType);
    }

    /**
     * 返回 points 数组的长度
     *
     * @return points 数组长度
     */
    @Override
    public int pointsLength() {
        // ArrayUtils.getLength returns 0 for a null array, so a geometry with no points array
        // reports 0 rather than throwing.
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
        // String.valueOf turns a null coordinate type into the text "null", so hashing does not
        // fail when the type is unset.
        HashCodeBuilder hcb = new HashCodeBuilder(193, 195)
                .append(this.points)
                .append(this.parts)
                .append(this.type)
                .append(this.cutEdges)
                .append(this.partTopo)
                .append(String.valueOf(this.getCoordinateType()));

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

        if (!(obj instanceof MapGeometry)) {
            return (false);
        } else {
            MapGeometry that = (MapGeometry) obj;
            EqualsBuilder eb = new EqualsBuilder()
                    .append(this.points, that.points)
                    .append(this.parts, that.parts)
                    .append(this.type, that.type)
                    .append(this.getCoordinateType(), that.getCoordinateType())
                    .append(this.cutEdges, that.cutEdges)
                    .append(this.partTopo, that.partTopo);

            return eb.isEquals();
        }
    }
}
