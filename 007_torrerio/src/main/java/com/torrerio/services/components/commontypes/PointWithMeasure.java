package com.torrerio.services.components.commontypes;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * <p>
 * 二维点及其测量值类
 * </p>
 * 
 */

public class PointWithMeasure extends Point2D {

	private static final long serialVersionUID = -267837736433709713L ;

	/**
	 * 点的测量值
	 */
	public double measure ;

	/**
	 * 构造函数 新建一个独立的二维点及其测量值对象。
	 * 
	 * @param x 坐标值 x 的值。
	 * @param y 坐标值 y 的值。
	 * @param measure 测量值
	 */
	public PointWithMeasure(double x, double y, double measure) {
		super(x, y) ;
		this.measure = measure ;
	}

	/**
	 * 新建一个新的独立的二维带测量值的点对象。
	 */
	public PointWithMeasure() {
		super() ;
	}

	/**
	 * 构造函数 新建一个给定点对象的副本。
	 * 
	 * @param pointM 新建的对象的点对象源。
	 */
	public PointWithMeasure(PointWithMeasure pointM) {
		super (pointM) ;
		this.measure = pointM.measure ;
	}

	/* (non-Javadoc)
	 * @see com.torrerio.services.components.commontypes.Point2D#equals(Object)
	 */
	@Override
	public boolean equals(Object value) {
		if (value == null) {
			return false ;
		}
		if (!(value instanceof PointWithMeasure)) {
			return false ;
		}
		if (value == this) {
			return true ;
		}
		PointWithMeasure rhs = (PointWithMeasure) value ;
		return new EqualsBuilder().append(this.measure, rhs.measure).append(this.x, rhs.x).append(this.y, rhs.y)
				.isEquals() ;
	}

	/* (non-Javadoc)
	 * @see com.torrerio.services.components.commontypes.Point2D#hashCode()
	 */
	@Override
	public int hashCode() {
		return new HashCodeBuilder(1117, 1119).append(this.x).append(this.y).append(this.measure).toHashCode();
	}

	/* (non-Javadoc)
	 * @see com.torrerio.services.components.commontypes.Point2D#toString()
	 */
	@Override
	public String toString() {
		return new StringBuilder("[").append(this.x).append(",").append(this.y).append(",").append(this.measure).append(
				"]")
				.toString() ;
	}
}
