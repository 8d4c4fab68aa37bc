/*
 * Base class for 3D geometries, adding three rotations, three scale factors and a position to the
 * inherited geometry fields. The copy constructor rejects null and copies id, points, parts, type
 * and style, mostly into new objects, then copies the transform values. equals requires the same
 * runtime class and covers the inherited state plus the seven added fields, and hashCode uses the
 * same fields.
 */
package com.torrerio.services.components.commontypes;

import com.torrerio.services.components.commontypes.util.ResourceManager;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 所有三维几何对象的基类
 * <p>
 * 三维几何对象作为三维服务空间分析的基础普通数据类型,通过组合自身几何信息和样式等组成不同种类和结构的几何对象,承载服务运算的结果。
 * </p>
 */
public class Geometry3D extends Geometry
{
    private static final ResourceManager RESOURCE = ResourceManager.getCommontypesResource();

    private static final long            serialVersionUID = 7668252344674017966L;

    /**
     * 三维对象绕x轴的旋转
     */
    public double                        rotationX;

    /**
     * 三维对象绕y轴的旋转
     */
    public double                        rotationY;

    /**
     * 三维对象绕z轴的旋转
     */
    public double                        rotationZ;

    /**
     * 三维对象沿x轴的缩放
     */
    public double                        scaleX;

    /**
     * 三维对象沿y轴的缩放
     */
    public double                        scaleY;

    /**
     * 三维对象沿z轴的缩放
     */
    public double                        scaleZ;

    /**
     * 三维对象的位置
     */
    public Point3D                       position;

    /**
     * 构造函数
     */
    public Geometry3D()
    {
        super();
    }
    /**
     * 拷贝构造，参数为Geometry3D对象，返回一个新的Geometry3D
     * 
     * @param geometry3D 一个已经存在的Geometry3D对象
     */
    public Geometry3D(Geometry3D geometry3D)
    {
        // This calls super() rather than a parent copy constructor, so each inherited field is
        // copied by hand below.
        super();

        if (geometry3D == null)
        {
            throw new IllegalArgumentException(RESOURCE.getMessage("constructor.argument.null", Geometry.class
                    .getName()));
        }

        this.id = geometry3D.id;
        // A null points array stays null. Otherwise each point is rebuilt, and every element must
        // be a Point3D or the cast throws ClassCastException.
        if (geometry3D.points != null)
        {
            this.points = new Point3D[geometry3D.points.length];
            for (int i = 0; i < geometry3D.points.length; i++)
            {
                Point3D point = (Point3D)geometry3D.points[i];
                this.points[i] = new Point3D(point);
            }
        }
        if (geometry3D.parts != null)
        {
            // parts is copied entry by entry into a new array, so editing one object's parts
            // leaves the other's unchanged.
            this.parts = new int[geometry3D.parts.length];
            for (int i = 0; i < geometry3D.parts.length; i++)
            {
                this.parts[i] = geometry3D.parts[i];
            }
        }
        // When the source's type is null, this object keeps the type it had after construction.
        if (geometry3D.type != null)
        {
            this.type = geometry3D.type;
        }
        if (geometry3D.style != null)
        {
            // The style is rebuilt through its copy constructor instead of being shared.
            this.style = new Style(geometry3D.style);
        }
        this.rotationX = geometry3D.rotationX;
        this.rotationY = geometry3D.rotationY;
        this.rotationZ = geometry3D.rotationZ;
        this.scaleX = geometry3D.scaleX;
        this.scaleY = geometry3D.scaleY;
        this.scaleZ = geometry3D.scaleZ;
        // Unlike points and style, the position object is shared with the source.
        this.position = geometry3D.position;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (obj == null)
        {
            return false;
        }
        if (obj == this)
        {
            return true;
        }
        // Because the runtime classes must match exactly, subclasses such as GeoPoint3D only ever
        // equal instances of their own class.
        if (obj.getClass() != getClass())
        {
            return false;
        }
        Geometry3D rhs = (Geometry3D)obj;
        return new EqualsBuilder().appendSuper(super.equals(obj))//
                .append(this.rotationX, rhs.rotationX) //
                .append(this.rotationY, rhs.rotationY) //
                .append(this.rotationZ, rhs.rotationZ) //
                .append(this.scaleX, rhs.scaleX) //
                .append(this.scaleY, rhs.scaleY) //
                .append(this.scaleZ, rhs.scaleZ) //
                .append(this.position, rhs.position) //
                .isEquals();
    }

    @Override
    public int hashCode()
    {
        // These are the same odd seeds GeoPoint3D uses. The seven added fields follow the
        // inherited hash, matching what equals compares.
        return new HashCodeBuilder(1025 , 1027).append(super.hashCode()) //
                .append(rotationX) //
                .append(rotationY) //
                .append(rotationZ) //
                .append(scaleX) //
                .append(scaleY) //
                .append(scaleZ) //
                .append(position) //
                .toHashCode();
    }
}
