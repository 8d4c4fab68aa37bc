/*
 * Represents a cubic Bezier curve as a Geometry whose shape is the controlPoints array; the two
 * non-copy constructors set type to the Bezier curve kind. A curve with n segments stores 3n+1
 * points, because each later segment reuses the previous end anchor; two segments give 4+3 = 7
 * points. Equality and hashing combine the base Geometry values with the point array, compared
 * element by element.
 */
package com.torrerio.services.components.commontypes;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/** 
* @Description:贝塞尔曲线。有2个锚点（起始点、终止点）和2个控制点
*/

public class GeoBezier3Curve extends Geometry {

	private static final long serialVersionUID = 6234101366844309804L;
	
	
	/**  
	 *
	 * 构造函数。  
	 *   
	 */
	public GeoBezier3Curve() {
		this.type = GeometryType.GEOBEZIER3CURVE;
	}

	/**  
	 *
	 * 构造函数。  
	 *   
	 */
	public GeoBezier3Curve(int id,Point2D[] controlPoints) {
		this.type = GeometryType.GEOBEZIER3CURVE;
		this.id = id;
	
		if (controlPoints != null) {
			// clone copies only the array, so the Point2D objects are still shared with the
			// caller. A null argument leaves controlPoints null.
			this.controlPoints = controlPoints.clone();
		}
	}

	/**  
	 *
	 * 拷贝构造函数。  
	 *   
	 * 
	 * @param geoBezier3Curve {@link GeoBezier3Curve 矢量曲线对象}
	 */
	public GeoBezier3Curve (GeoBezier3Curve geoBezier3Curve){
		super(geoBezier3Curve);
		
		if (geoBezier3Curve.controlPoints != null) {
			this.controlPoints = new Point2D[geoBezier3Curve.controlPoints.length];
			// Unlike the array constructor, this duplicates each point, and a null slot stays null
			// at the same index.
			for (int i=0; i<this.controlPoints.length; i++){
				if (geoBezier3Curve.controlPoints[i] !=null){
					this.controlPoints[i] = new Point2D(geoBezier3Curve.controlPoints[i]);
				}

			}
		}
	}
	
	/**
	 * <p>
	 * 曲线的控制点序列。<br>
	 * 起始锚点，第一个控制点，第二个控制点，终止几点为四个控制点。如果有第二段曲线，起始锚点为上一条曲线的终止锚点 终止锚点，第一个控制点，第二个控制点。<br>
	 * 也就是说，一条线段的控制点为：起始锚点，第一控制点, 第二控制点, 终止锚点。其中第一锚点与上条线段的终止锚点是相同。
	 * </p>
	 */
	public Point2D[] controlPoints;
	
    /**
    * 
    * 判断两个矢量曲线是否相等。
    * <p>当几何对象基本信息相等，且调用方法的矢量曲线控制点与目标矢量曲线控制点都相等时，表示两个矢量曲线相等。</p>
    * @param obj 待判断的矢量曲线。
    * @return 两个矢量曲线相等时，返回 <code>true</code>；否则，返回 <code>false</code>。
    */
	@Override
	public boolean equals(Object obj){

		if (obj  == null) {
        	return false;
        }
        if (obj == this) {
        	return true;
        } else if (obj.getClass() != this.getClass()) {
        	return false;
        }

       	GeoBezier3Curve other = (GeoBezier3Curve)obj;
		EqualsBuilder builder = new EqualsBuilder();
		builder.appendSuper(super.equals(other))
		.append(this.controlPoints, other.controlPoints);
        	return builder.isEquals();
	}
    
    /**
     * 获取当前矢量曲线哈希值。
     * @return 表示当前矢量曲线哈希值的32位整型值。
     */
	@Override
	public int hashCode(){
		 HashCodeBuilder builder = new HashCodeBuilder(20230535, 20230537);
		 builder.append(super.hashCode())
		        .append(this.controlPoints);
	    // In commons-lang3, HashCodeBuilder.hashCode returns the same value as toHashCode.
	    return builder.hashCode();
	}
}
