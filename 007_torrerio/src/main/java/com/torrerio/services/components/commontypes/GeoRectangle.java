/*
 * Describes a rectangle by its center, height, width and rotation, which is in radians and
 * positive clockwise. Every constructor sets the RECTANGLE type; the constructors fill the fields
 * from arguments or from another rectangle. equals runs the inherited Geometry check first and
 * then compares the four rectangle fields, and hashCode mixes the same fields into the inherited
 * hash.
 */
package com.torrerio.services.components.commontypes;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 矩形对象
 */
public class GeoRectangle extends Geometry
{

    private static final long serialVersionUID = 1L;

    /**
     * 中心点
     */
    public Point2D            center;

    /**
     * 高度
     */
    public double             height;

    /**
     * 宽度
     */
    public double             width;

    /**
     * 旋转弧度值，顺时针为正值
     */
    public double             rotation;

    /**
     * 构造函数
     */
    public GeoRectangle()
    {
        super();
        type = GeometryType.RECTANGLE;
    }

    /**
     * 带参构造
     * 
     * @param id 对象id
     * @param center 中心点
     * @param height 高度
     * @param width 宽度
     * @param rotation 旋转弧度值，顺时针为正值
     */
    public GeoRectangle(int id, Point2D center, double height, double width, double rotation)
    {
        super();
        this.id = id;
        type = GeometryType.RECTANGLE;
        this.center = center;
        this.height = height;
        this.width = width;
        this.rotation = rotation;
    }

    /**
     * 构造函数
     * 
     * @param geoRectangle GeoRectangle对象
     */
    public GeoRectangle(GeoRectangle geoRectangle)
    {
        super(geoRectangle);
        // A null center stays null. Otherwise a new Point2D is built, so moving the copy's center
        // leaves the source untouched.
        if (geoRectangle.center != null) {
            this.center = new Point2D(geoRectangle.center);
        }
        this.height = geoRectangle.height;
        this.width = geoRectangle.width;
        this.rotation = geoRectangle.rotation;
    }

    /**
     * 获取中心点
     * 
     * @return 返回矩形的二维点坐标对象Point2D
     */
    @Override
    public Point2D getCenter()
    {
        return center;
    }

    @Override
    public boolean equals(Object obj)
    {
        return (obj == this || this.preEqual(obj) && equalTo(obj));
    }

    private boolean preEqual(Object obj)
    {
        // The superclass is Geometry, not Object, so the first test is always false and
        // super.equals always runs.
        return (GeoRectangle.class.getSuperclass().equals(Object.class) || (super.equals(obj)));
    }

    private boolean equalTo(Object objToEqual)
    {
        GeoRectangle rhs = null;
        // instanceof is false for null and true for subclasses, so a subclass instance with
        // matching fields can compare equal.
        if (objToEqual instanceof GeoRectangle) {
            rhs = (GeoRectangle)objToEqual;
        } else {
            return false;
        }
        /*
         * The superClass has already been tested for equality.
         */
        EqualsBuilder equalsBuilder = new EqualsBuilder();
        // The center is compared with Point2D.equals, and two null centers count as equal.
        equalsBuilder.append(this.center, rhs.center);
        equalsBuilder.append(this.height, rhs.height);
        equalsBuilder.append(this.width, rhs.width);
        equalsBuilder.append(this.rotation, rhs.rotation);
        return equalsBuilder.isEquals();
    }

    @Override
    public int hashCode()
    {
        // Both seeds are odd, as HashCodeBuilder requires. The same four fields as in equalTo are
        // hashed, so equal rectangles get equal hash codes.
        HashCodeBuilder hashCodeBuilder = new HashCodeBuilder(3212117, 3212119);
        hashCodeBuilder.append(super.hashCode());
        hashCodeBuilder.append(this.center);
        hashCodeBuilder.append(this.height);
        hashCodeBuilder.append(this.width);
        hashCodeBuilder.append(this.rotation);
        return hashCodeBuilder.toHashCode();
    }

}
