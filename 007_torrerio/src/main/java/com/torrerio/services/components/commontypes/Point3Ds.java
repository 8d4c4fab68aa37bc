/*
 * Wraps a list of 3D points and keeps its contents separate from callers. add stores a copy of the
 * given point, and getItem returns a new point built from the stored coordinates. Counting,
 * bounds-checked index access, and list-based equality and hashing complete the type.
 */
package com.torrerio.services.components.commontypes;

import com.torrerio.services.components.commontypes.util.ResourceManager;

import java.io.Serializable;
import java.util.ArrayList;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 三维点坐标组。
 * <p>
 * <b>备注：</b>记录三维空间点（Point3D）的一个数组，数组的索引从 0 开始。
 * </p>
 * 
 */
public final class Point3Ds implements Serializable {
	private static final long serialVersionUID = 1L;
	private static final ResourceManager resource = ResourceManager
	        .getCommontypesResource();
	/**
	 * 点坐标列表。
	 */
	public ArrayList<Point3D> pntArray;
	/**
	 * 构造一个新的空的点坐标数组。
	 */
	public Point3Ds(){
		this.pntArray = new ArrayList<Point3D>();
	}
	public Point3Ds(Point3Ds point3ds){
		// this() runs first so that the list exists before the null check and the copy loop.
		this();
		if (point3ds == null) {
			throw new IllegalArgumentException(resource.getMessage(
			        "constructor.argument.null", Point3Ds.class.getName()));
		}
		int count = point3ds.getCount();
		for (int i = 0; i < count; ++i) {
			Point3D pnt = point3ds.pntArray.get(i);
			// Each point is duplicated, so later edits to the source's points do not reach this
			// collection.
			pntArray.add(new Point3D(pnt));
		}
	}
	/**
	 * 返回点的个数。
	 * 
	 * @return 返回点的个数
	 */
	public int getCount() {
		return this.pntArray.size();
	}
	/**
	 * 通过索引返回一个新的 {@link Point3D} 对象，该对象表示指定的数组的索引处的地物坐标。
	 * 
	 * @param index
	 *            数组索引。
	 * @return 返回索引处的地物坐标，如果索引大于等于点的个数或小于 0，返回 null。

	 */
	public Point3D getItem(int index) {
		// An out-of-range index gives null instead of throwing. With 3 points, for example,
		// indexes 0 to 2 are valid, while 3 or -1 return null.
		if (index >= this.getCount() || index < 0) {
			return null;
		} else {
			Point3D p = this.pntArray.get(index);
			return new Point3D(p.x, p.y, p.z);
		}
	}
	/**
	 * 返回 point 所添加到的索引。
	 *  @param point
	 *            点坐标。
	 * @return 参数不为 null，则返回 point 所添加到的索引值，如果为 null，则返回 -1。
	 */
	public int add(Point3D point) {
		if (point == null) {
			return -1;
		}
		this.pntArray.add(new Point3D(point));
		// Returns the position of the new point: adding to an empty collection returns 0, then 1,
		// and so on. A null point is not stored and yields -1.
		return this.pntArray.size() - 1;
	}
	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		if (obj == this) {
			return true;
		}
		if (obj.getClass() != getClass()) {
			return false;
		}
		Point3Ds rhs = (Point3Ds) obj;
		// For a non-array value, EqualsBuilder falls back to ArrayList.equals, which compares the
		// points pairwise in order.
		return new EqualsBuilder()
		.append(pntArray, rhs.pntArray).isEquals();
	}
	@Override
	public int hashCode() {
		HashCodeBuilder builder = new HashCodeBuilder(1025, 1027);
		builder.append(pntArray) ;
		return builder.toHashCode();
	}

}
