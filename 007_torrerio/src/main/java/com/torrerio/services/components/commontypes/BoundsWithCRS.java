package com.torrerio.services.components.commontypes;

import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 带坐标系信息的边界描述类
 */
public class BoundsWithCRS extends Rectangle2D {

    /**
     * Changing this value makes previously serialized BoundsWithCRS objects unreadable.
     */
    private static final long serialVersionUID = -1000395232054537240L;

    /**
     * 坐标系
     */
    public String crs;

    /**
     * 默认构造函数
     */
    public BoundsWithCRS() {
        super();
    }

    /**
     * 拷贝构造函数
     *
     * @param r 带坐标系信息的边界对象
     */
    public BoundsWithCRS(BoundsWithCRS r) {
        // A null r fails with an exception at the latest when r.crs is read.
        super(r);
        this.crs = r.crs;
    }

    /**
     * 指定上下左右边界值和坐标系信息的构造函数
     *
     * @param left   指定左边界值
     * @param bottom 指定下边界值
     * @param right  指定右边界值
     * @param top    指定上边界值
     * @param crs    指定坐标系信息
     */
    public BoundsWithCRS(double left, double bottom, double right, double top, String crs) {
        super(left, bottom, right, top);
        this.crs = crs;
    }

    /**
     * 指定边界和坐标系信息的构造函数
     *
     * @param bounds 指定边界
     * @param crs    指定坐标系信息
     */
    public BoundsWithCRS(Rectangle2D bounds, String crs) {
        super(bounds);
        this.crs = crs;
    }

    /**
     * Equal only when the other object is also a BoundsWithCRS, the inherited bounds match and crs
     * matches. Two null crs values count as equal.
     */
    @Override
    public boolean equals(Object obj) {
        return (obj instanceof BoundsWithCRS) && super.equals(obj) && equalsTo((BoundsWithCRS) obj);
    }

    private boolean equalsTo(BoundsWithCRS bounds) {
        return (this.crs == null) ? (bounds.crs == null) : this.crs.equals(bounds.crs);
    }

    /**
     * Mixes the inherited hash with crs, so objects that are equal under equals also hash alike.
     */
    @Override
    public int hashCode() {
        return new HashCodeBuilder().append(super.hashCode()).append(this.crs).toHashCode();
    }

    /**
     * A null crs prints as "null:" followed by the bounds.
     */
    @Override
    public String toString() {
        return this.crs + ":" + super.toString();
    }

    /**
     * 转换为边界
     *
     * @return 不带坐标系信息的边界
     */
    public Rectangle2D toBounds() {
        // The result keeps the bounds and drops crs.
        return new Rectangle2D(this);
    }
}
