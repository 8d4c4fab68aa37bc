/*
 * Holds a 2D point that adds a z coordinate, a PointParametricType tag and a text name, and
 * compares by value over all five fields. The three constructors build a default at the origin, a
 * fully specified point, or a field-by-field copy. equals and hashCode read the same five fields,
 * so equal points hash alike and behave consistently in sets and map keys.
 */
package com.torrerio.services.components.commontypes;

import com.torrerio.services.components.commontypes.util.ResourceManager;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * <p>
 * 参数化的点类，在 Point2D 的基础上增加了 Z 方向上的坐标和参数化点的类型。
 * </p>
 * 
 */
public class PointParametric extends Point2D {
	private static final long serialVersionUID = -1591821455951807835L;
	private static final ResourceManager resource = ResourceManager.getCommontypesResource();
	/**
	 * Z 方向上的坐标
	 */
	public double z;
	/**
	 * 参数化点的类型
	 */
	public PointParametricType type;
	/**
	 * 点要素的文字串值
	 */
	public String name;

	/**
	 * 创建一个新的参数化点对象。
	 */
	public PointParametric() {
		// Defaults give a point at the origin with type None and an empty, non-null name.
		super();
		this.x = 0.0;
		this.y = 0.0;
		this.z = 0.0;
		this.type = PointParametricType.None;
		this.name = "";
	}

	/**
	 * 根据给定的坐标、参数化类型及其名称，创建一个新的参数化点对象。
	 * 
	 * @param x
	 * @param y
	 * @param z
	 * @param type
	 * @param name
	 */
	public PointParametric(double x, double y, double z, PointParametricType type, String name) {
		// There is no explicit super call, so Point2D's no-argument constructor runs first and
		// these assignments then overwrite x and y. type and name are stored as given, null
		// included.
		this.x = x;
		this.y = y;
		this.z = z;
		this.type = type;
		this.name = name;
	}

	/**
	 * 复制构造器。
	 * 
	 * @param obj
	 */
	public PointParametric(PointParametric obj) {
		// A null source fails at once with a localized message, before any field is read.
		if (obj==null) {
			throw new IllegalArgumentException(resource.getMessage("constructor.argument.null",
					PointParametric.class.getName()));
		}
		this.x = obj.x;
		this.y = obj.y;
		this.z = obj.z;
		this.type = obj.type;
		this.name = obj.name;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		if (obj == this) {
			return true;
		}
		if (!(obj instanceof PointParametric)) {
			return false;
		}
		PointParametric point = (PointParametric) obj;
		// EqualsBuilder compares doubles by bit pattern, so NaN equals NaN while 0.0 and -0.0
		// differ.
		return new EqualsBuilder().append(x, point.x).append(y, point.y).append(z, point.z).append(type, point.type)
				.append(name, point.name).isEquals();
	}

	@Override
	public int hashCode() {
		// The type goes in as the enum object itself, so its share of the hash comes from
		// Enum.hashCode rather than from its name string.
		return new HashCodeBuilder().append(x).append(y).append(z).append(type).append(name).toHashCode();
	}

}
