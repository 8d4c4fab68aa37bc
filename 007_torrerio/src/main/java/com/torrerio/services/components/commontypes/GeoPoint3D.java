/*
 * Represents a 3D point as x, y and z on top of the shared 3D geometry state, and construction
 * sets the POINT3D type. Equality requires the same runtime class, equal inherited 3D state and
 * equal coordinates.
 */
package com.torrerio.services.components.commontypes;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 三维点
 * 可以将表示点对象的<code>GeoPoint3D</code>实例对象作为参数传入到相应的空间查询参数类中进行空间查询，查询获得的与<code>GeoPoint3D</code>对应的数据集中的对象将作为结果返回。
 */
public class GeoPoint3D extends Geometry3D
{
    private static final long serialVersionUID = 5875672039155384454L;

    /**
     *  x坐标
     */
    public double             x;

    /**
     *  y坐标
     */
    public double             y;

    /**
     *  z坐标
     */
    public double             z;

    /**
     * 构造函数
     */
    public GeoPoint3D()
    {
        super();
        type = GeometryType.POINT3D;
    }

    public GeoPoint3D(GeoPoint3D geoPoint3D)
    {
        // The Geometry3D copy constructor rejects a null source with IllegalArgumentException.
        // Before the coordinates are taken, it copies id, points, parts, type, style, rotations,
        // scales and position.
        super(geoPoint3D);
        this.x = geoPoint3D.x;
        this.y = geoPoint3D.y;
        this.z = geoPoint3D.z;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        // Because the runtime classes must match exactly, a GeoPoint3D never equals an instance of
        // a subclass.
        if (obj.getClass() != getClass()) {
            return false;
        }
        GeoPoint3D rhs = (GeoPoint3D)obj;
        return new EqualsBuilder().appendSuper(super.equals(obj)) //
                                  .append(this.x, rhs.x) //
                                  .append(this.y, rhs.y) //
                                  .append(this.z, rhs.z) //
                                  .isEquals();
    }

    @Override
    public int hashCode()
    {
        // Calling hashCode() on the builder returns the same value as toHashCode().
        return new HashCodeBuilder(1025, 1027).append(super.hashCode()).append(x).append(y).append(z).hashCode();
    }
}
