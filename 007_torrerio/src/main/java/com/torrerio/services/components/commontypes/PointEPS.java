package com.torrerio.services.components.commontypes;

import com.torrerio.services.components.commontypes.util.ResourceManager;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 点。
 * <p>
 * <br />
 * 一个点包含 X，Y 坐标，同时增加了Z坐标与标示类型 {@link PointEPSType }以及名称。
 * </p>
 * 
 */
public class PointEPS extends Point2D {
	private static final long serialVersionUID = -1591821455951807835L;
	private static final ResourceManager resource = ResourceManager
	        .getCommontypesResource();
	/**
	 * Z 坐标值。
	 * 
	 */
	public double z;
	/**
	 * 点位标志类型。
	 * @see PointEPSType
	 */
	public PointEPSType type;
	/**
	 * 点名称。
	 * 
	 */
	public String name;

	/**
	 * 默认构造点对象，x=0,y=0,z=0,type=PointEPSType.None,name=""。
	 */
	public PointEPS() {
		// name starts as the empty string, not null, and type as None.
		this.x = 0;
		this.y = 0;
		this.z = 0;
		this.type = PointEPSType.None;
		this.name = "";
	}
	/**
	 * 使用指定的坐标 (x,y,z)、类型和名称构造一个点对象。
	 * 
	 * @param x
	 *            x 坐标值。
	 * @param y
	 *            y 坐标值。
	 * @param z
	 *            z 坐标值。
	 * @param type
	 *            点类型。
	 * @param name
	 *            点名称。
	 */
	public PointEPS(double x, double y, double z, PointEPSType type,
	        String name) {
		// type and name are stored as given and may be null.
		this.x = x;
		this.y = y;
		this.z = z;
		this.type = type;
		this.name = name;
	}
	/**
	 * Null input throws IllegalArgumentException; all fields are primitives, an enum or a String,
	 * so assignment is a full copy.
	 */
	public PointEPS(PointEPS obj) {
		if (obj == null) {
			throw new IllegalArgumentException(resource.getMessage(
			        "constructor.argument.null", PointEPS.class.getName()));
		}
		this.x = obj.x;
		this.y = obj.y;
		this.z = obj.z;
		this.type = obj.type;
		this.name = obj.name;
	}

	/**
	 * <p>
	 * 如果点的 X，Y，Z 坐标&type和name所有属性都相等，则返回 true，否则返回false；
	 * </p>
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		if (obj == this) {
			return true;
		}
		// instanceof also admits subclasses; x, y, z, type and name all take part.
		if (!(obj instanceof PointEPS)) {
			return false;
		}
		PointEPS pointEps = (PointEPS) obj;
		return new EqualsBuilder().append(this.x, pointEps.x)
		        .append(this.y, pointEps.y).append(this.z, pointEps.z)
		        .append(this.type, pointEps.type).append(this.name, pointEps.name).isEquals();
	}
	@Override
	public int hashCode() {
		// Uses HashCodeBuilder's default constants over the same five fields that equals compares.
		return new HashCodeBuilder().append(this.x).append(this.y)
		        .append(this.z).append(this.type).append(this.name)
		        .toHashCode();
	}

}
