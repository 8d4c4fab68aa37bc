/*
 * Describes a sector by its center, two semi-axes, a start angle, a sweep angle and a rotation,
 * all angles in degrees according to the field docs. Every constructor sets the PIE type; the
 * constructors fill the fields from arguments or from another sector. equals runs the inherited
 * Geometry check first and then compares the six sector fields, and hashCode mixes the same fields
 * into the inherited hash.
 */
package com.torrerio.services.components.commontypes;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 扇形对象
 * 可以将表示扇形对象的<code>GeoPie</code>对象作为参数传入到相应的空间查询参数类中进行空间查询，查询获得的与<code>GeoPie</code>对应的数据集中的对象将作为结果返回。
 */
public class GeoPie extends Geometry
{
    private static final long serialVersionUID = 1L;

    /**
     * 中心点
     */
    public Point2D            center;

    /**
     * 圆周所在圆的半径
     * 当长轴和短轴长度相等时，表示扇形的半径；
     * 否则，表示扇形中椭圆的X轴（长轴）长度（椭圆圆心到椭圆圆弧所在圆的长轴距离）。
     */
    public double             semimajorAxis;

    /**
     * 椭圆Y轴（短轴）长度
     * 当长轴和短轴长度相等时，表示扇形的半径；否则，表示扇形中椭圆的Y轴（短轴）长度。
     */
    public double             semiminorAxis;

    /**
     * 起始角度
     * 表示扇形第一条边的方位角，单位为度；逆时针为正，北向为0°；取值从0°到360°
     */
    public double             startAngle;

    /**
     * 扫描角度 表示扇形开口大小，即有效角度，单位为度；逆时针为正  。取值从0°到360°。
     */
    public double             sweepAngle;

    /**
     * 扇形旋转角度，单位为度
     * 逆时针为正，北向为0°；表示0-360范围内椭圆长轴与竖直坐标轴的夹角。
     * 将扇形旋转一定的角度即可得到真正的扇形。
     * 此rotation是沿扇形圆心逆时针旋转，起点为北向；
     * 即扇形开口的位置可能除了北向，可能还有任意角度。
     */
    public double             rotation;

    /**
     * 构造函数
     */
    public GeoPie()
    {
        super();
        this.type = GeometryType.PIE;
    }

    /**
     * 带参构造
     * 
     * @param id 对象id
     * @param center 中心点
     * @param rotation 扇形旋转角度
     * @param semimajorAxis X轴（长轴）长度
     * @param semiminorAxis Y轴（短轴）长度
     * @param startAngle 起始角度
     * @param sweepAngle 扫描角度
     */
    public GeoPie(int id, Point2D center, double rotation, double semimajorAxis, double semiminorAxis, double startAngle, double sweepAngle)
    {
        super();
        this.id = id;
        this.type = GeometryType.PIE;
        this.center = center;
        this.rotation = rotation;
        this.semimajorAxis = semimajorAxis;
        this.semiminorAxis = semiminorAxis;
        this.startAngle = startAngle;
        this.sweepAngle = sweepAngle;
    }

    /**
     * 构造函数
     * 
     * @param geoPie GeoPie对象
     */
    public GeoPie(GeoPie geoPie)
    {
        super(geoPie);
        // The center point is shared with the source rather than rebuilt, so moving it through one
        // sector moves the other's center too.
        this.center = geoPie.center;
        this.rotation = geoPie.rotation;
        this.semimajorAxis = geoPie.semimajorAxis;
        this.semiminorAxis = geoPie.semiminorAxis;
        this.startAngle = geoPie.startAngle;
        this.sweepAngle = geoPie.sweepAngle;
    }

    /**
     * 获取中心点
     * 
     * @return 返回扇形的二维点坐标对象Point2D
     */
    @Override
    public Point2D getCenter()
    {
        return center;
    }

    @Override
    public boolean equals(Object obj)
    {
        // && binds before ||, so the same reference returns true at once; otherwise both the
        // inherited check and the field comparison must pass.
        return (obj == this || this.preEqual(obj) && equalTo(obj));
    }

    private boolean preEqual(Object obj)
    {
        // The superclass here is Geometry, not Object, so the first test is always false and
        // Geometry.equals is always consulted.
        return (GeoPie.class.getSuperclass().equals(Object.class) || (super.equals(obj)));
    }

    private boolean equalTo(Object objToEqual)
    {
        GeoPie rhs = null;
        // instanceof is false for null and true for subclasses of GeoPie, so a subclass instance
        // with matching fields can compare equal.
        if (objToEqual instanceof GeoPie) {
            rhs = (GeoPie)objToEqual;
        } else {
            return false;
        }

        /*
         * The superClass has already been tested for equality.
         */
        EqualsBuilder equalsBuilder = new EqualsBuilder();

        equalsBuilder.append(this.center, rhs.center);
        // EqualsBuilder compares doubles by their bit patterns, so NaN matches NaN while 0.0 and
        // -0.0 do not match.
        equalsBuilder.append(this.rotation, rhs.rotation);
        equalsBuilder.append(this.semimajorAxis, rhs.semimajorAxis);
        equalsBuilder.append(this.semiminorAxis, rhs.semiminorAxis);
        equalsBuilder.append(this.startAngle, rhs.startAngle);
        equalsBuilder.append(this.sweepAngle, rhs.sweepAngle);

        return equalsBuilder.isEquals();
    }

    @Override
    public int hashCode()
    {
        // Both seeds are odd, as HashCodeBuilder requires. The fields hashed here are the ones
        // equalTo compares, so equal sectors get equal hash codes.
        HashCodeBuilder hashCodeBuilder = new HashCodeBuilder(3212115, 3212117);
        hashCodeBuilder.append(super.hashCode());
        hashCodeBuilder.append(this.center);
        hashCodeBuilder.append(this.rotation);
        hashCodeBuilder.append(this.semimajorAxis);
        hashCodeBuilder.append(this.semiminorAxis);
        hashCodeBuilder.append(this.startAngle);
        hashCodeBuilder.append(this.sweepAngle);
        return hashCodeBuilder.toHashCode();
    }

}
