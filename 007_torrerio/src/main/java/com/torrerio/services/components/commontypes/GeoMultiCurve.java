/*
 * Holds a list of geometries that together form one multi-curve value. The no-arg constructor sets
 * the GEOMULTICURVE type and starts with an empty list, and the copy constructor shares the
 * source's list. Equality and hashing combine the inherited geometry state with the list contents.
 */
package com.torrerio.services.components.commontypes;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 若干条曲线组成一个<code>GeoMultiCurve</code>对象
 * 可以将两个存在空间关系的<code>GeoMultiCurve</code>对象配置给相关的参数类，进行空间关系运算查询，获得相关运算结果。
 * 
 */
public class GeoMultiCurve extends Geometry
{
    private static final long serialVersionUID = 6255369654667538823L;
    public List<Geometry>  curves;

    /**
     * 构造函数
     */
    public GeoMultiCurve()
    {
        super();
        type = GeometryType.GEOMULTICURVE;
        curves = new ArrayList<Geometry>();
    }

    public GeoMultiCurve(GeoMultiCurve geoMultiCurve)
    {
        super(geoMultiCurve);
        // Only the list reference is copied, so a curve added through either object also shows up
        // in the other.
        curves = geoMultiCurve.curves;
    }

    public boolean equals(Object obj)
    {
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        if (obj.getClass() != getClass()) {
            return false;
        }
        GeoMultiCurve rhs = (GeoMultiCurve)obj;
        // List equality compares elements in order, so the same curves in a different order make
        // two objects unequal.
        return new EqualsBuilder().appendSuper(super.equals(obj)).append(curves, rhs.curves).isEquals();
    }

    public int hashCode()
    {
        // HashCodeBuilder throws IllegalArgumentException unless both seeds are odd, so any new
        // seeds must stay odd.
        HashCodeBuilder hashCode = new HashCodeBuilder(20230545, 20230547);
        hashCode.append(super.hashCode());
        hashCode.append(curves);
        return hashCode.toHashCode();
    }

}
