/*
 * A Geometry that carries a projected coordinate system alongside its inherited shape data. The
 * two-argument constructor copies the geometry and then stores its own copy of the given
 * coordinate system. Equality requires Geometry's equals to pass and the prjCoordSys values to be
 * equal. The hash folds in the superclass hash before the coordinate system.
 */
package com.torrerio.services.components.commontypes;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 带有空间参考信息的几何对象。
 */
public class GeometryWithPrjCoordSys extends Geometry {

	/**
	 * 序列化版本标识符。
	 */
	private static final long serialVersionUID = -8113408117357143508L;

	/**
	 * 空构造器。
	 */
	public GeometryWithPrjCoordSys() {
	}

	/**
	 * 构造器。
	 * 
	 * @param geometry
	 *            几何对象。
	 * @param prjCoordSys
	 *            几何对象对应的空间参考信息。
	 */
	public GeometryWithPrjCoordSys(Geometry geometry, PrjCoordSys prjCoordSys) {
		super(geometry);
		// With a null prjCoordSys argument, the field keeps whatever the Geometry copy step set.
		// Otherwise it is replaced by a new PrjCoordSys built from the argument.
		if (prjCoordSys != null) {
			this.prjCoordSys = new PrjCoordSys(prjCoordSys);
		}
	}

	/**
	 * 拷贝构造器
	 * 
	 * @param wfsGeometry
	 *            待拷贝的对象。
	 */
	public GeometryWithPrjCoordSys(GeometryWithPrjCoordSys wfsGeometry) {
		super(wfsGeometry);
		if (wfsGeometry.prjCoordSys != null) {
			this.prjCoordSys = new PrjCoordSys(prjCoordSys);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean equals(Object obj) {
		return (obj == this) || (preEqual(obj) && equalTo(obj));
	}

	/**
	 * 对象是否相等的前期判断。<br>
	 * 如果
	 * <ul>
	 * <li>直接父类为Object。</li>
	 * <li>显式实现了{@link #equals(Object)}的父对象的equals()方法返回true。</li>
	 * </ul>
	 * ，那么执行进一步的判断；否则直接返回false。<br>
	 * 
	 * @param obj
	 *            需要判断相等的对象
	 * @return 如果以上条件有一个满足，返回true；否则返回false。
	 */
	private boolean preEqual(Object obj) {
		// The superclass is Geometry, not Object, so the result rests on Geometry's equals.
		return GeometryWithPrjCoordSys.class.getSuperclass().equals(Object.class)
				|| super.equals(obj);
	}

	/**
	 * 比较此对象与指定对象的相等性。<br>
	 * 如果
	 * <ul>
	 * <li>目标对象是非空的GeometryWithPrjCoordSys实例。</li>
	 * <li>目标对象的prjCoordSys与此对象的prjCoordSys相等。</li>
	 * </ul>
	 * ，那么两个对象相等，否则不等。
	 * 
	 * @param objToEqual
	 *            指定对象。
	 * @return 两个对象是否相等。
	 */
	private boolean equalTo(Object objToEqual) {
		if (!(objToEqual instanceof GeometryWithPrjCoordSys)) {
			return false;
		}
		GeometryWithPrjCoordSys geometry = (GeometryWithPrjCoordSys) objToEqual;
		EqualsBuilder equalsBuilder = new EqualsBuilder();
		equalsBuilder.append(this.prjCoordSys, geometry.prjCoordSys);
		return equalsBuilder.isEquals();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int hashCode() {
		// Both seeds are odd, as HashCodeBuilder requires. super.hashCode goes in first, so the
		// Geometry fields shape the value before prjCoordSys is added.
		HashCodeBuilder hashCodeBuilder = new HashCodeBuilder(20120227, 20120229);
		hashCodeBuilder.append(super.hashCode());
		hashCodeBuilder.append(this.prjCoordSys);
		return hashCodeBuilder.toHashCode();
	}
}
