/*
 * Base result for 3D analysis, adding a result geometry, an array of Geometry3DInfo and an array
 * of result geometries to the inherited success flag and message. The copy constructor rebuilds
 * the single geometry and copies the two arrays shallowly. equals first consults the parent's
 * equals and then compares these fields together with succeed and message, and hashCode covers the
 * same five fields.
 */
package com.torrerio.services.components.commontypes;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 三维空间分析结果类
 * <p>
 * 该类用于储存地图分析的结果信息,包含是否成功、消息、几何结果以及几何信息
 * 为三维分析结果的基类
 * </p>
 * <br/>
 */
public class GeometrySpatialAnalyst3DResult extends SpatialAnalystResult {

    private static final long serialVersionUID = -7383450598910305438L;

    /**
     * 分析结果几何对象
     */
    public Geometry      geometry;

    /**
     * 处理后几何对象的几何信息
     */
    public Geometry3DInfo infos[];

    /**
     * 叠加或更新分析的结果数组，会返回处理后的每个几何对象
     */
    public Geometry      geometries[];

    /**
     * 构造函数
     */
    public GeometrySpatialAnalyst3DResult()
    {
        super();
    }
    /**
     * 构造函数
     *
     */
    public GeometrySpatialAnalyst3DResult(GeometrySpatialAnalyst3DResult result)
    {
        super(result);
        if(result.geometry!=null){
            // The geometry is rebuilt through Geometry's copy constructor, which creates a plain
            // Geometry whatever the source's runtime class.
            this.geometry = new Geometry(result.geometry);
        }
        if(result.infos!=null){
            // clone copies only the array, so the Geometry3DInfo elements are shared with the
            // source; the geometries array below is handled the same way.
            this.infos = result.infos.clone();
        }
        if(result.geometries!=null){
            this.geometries = result.geometries.clone();
        }
    }

    @Override
    public boolean equals(Object other) {
        // && binds before ||, so the same reference returns true at once; otherwise the parent
        // check and the field comparison must both pass.
        return (other == this || this.preEqualGeometry(other)
                && this.equalToGeometry(other));
    }

    @Override
    public int hashCode() {
        HashCodeBuilder hashCodeBuilder = new HashCodeBuilder(1409, 1411);
        hashCodeBuilder.append(this.succeed);
        hashCodeBuilder.append(this.message);
        hashCodeBuilder.append(this.geometry);
        hashCodeBuilder.append(this.infos);
        hashCodeBuilder.append(this.geometries);
        return hashCodeBuilder.toHashCode();
    }

    private boolean preEqualGeometry(Object obj) {
        // The superclass is SpatialAnalystResult, not Object, so the first test is always false
        // and the parent's equals always runs.
        return (GeometrySpatialAnalyst3DResult.class.getSuperclass().equals(
                Object.class) || (super.equals(obj)));
    }

    private boolean equalToGeometry(Object objToEqual) {
        GeometrySpatialAnalyst3DResult rhs = null;
        // instanceof is false for null and true for subclasses such as GeometryDistanceResult.
        if (objToEqual instanceof GeometrySpatialAnalyst3DResult) {
            rhs = (GeometrySpatialAnalyst3DResult) objToEqual;
        } else {
            return false;
        }
        /*
         * The superClass has already been tested for equality.
         */
   EqualsBuilder equalsBuilder = new EqualsBuilder();
        equalsBuilder.append(this.geometry, rhs.geometry);
        // succeed and message are compared here as well as in the parent check, so both levels
        // must agree on them.
        equalsBuilder.append(this.succeed, rhs.succeed);
        equalsBuilder.append(this.message, rhs.message);
        equalsBuilder.append(this.infos, rhs.infos);
        equalsBuilder.append(this.geometries, rhs.geometries);
        return equalsBuilder.isEquals();
    }

}
