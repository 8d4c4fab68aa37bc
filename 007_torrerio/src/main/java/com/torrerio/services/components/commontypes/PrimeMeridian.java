/*
 * Describes a prime meridian by longitude value, name and PrimeMeridianType as a serializable
 * value object. The no-argument constructor leaves longitude at 0.0 and name and type null. The
 * type constructor sets only the type, and the copy constructor duplicates all three fields.
 * equals and hashCode both cover longitudeValue, name and type, so equal objects hash equally.
 */
package com.torrerio.services.components.commontypes;

import com.torrerio.services.components.commontypes.util.ResourceManager;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 本初子午线类，指零度经线，它定义了地理坐标系(Geographic Coordinate System)的经度(Longitude)起始值
 * 
 */
public class PrimeMeridian implements Serializable {
	private static final long serialVersionUID = 1L;
	private static final ResourceManager resource = ResourceManager.getCommontypesResource();
	/**
	 * 本初子午线的经度值
	 */
	public double longitudeValue;
	/**
	 * 本初子午线名称
	 */
	public String name;
	/**
	 * 本初子午线类型。
	 */
	public PrimeMeridianType type;

	/**
	 * <p>
	 * 构造一个本初子午线类对象。
	 * </p>
	 * <p>
	 * Construct a new Prime Meridian object.
	 * </p>
	 */
	public PrimeMeridian() {
	}

	/**
	 * 根据本初子午线类型来创建本初子午线类对象
	 * 
	 * @param type 本初子午线类型
	 */
	public PrimeMeridian(PrimeMeridianType type) {
		// Only the type is set; longitudeValue stays 0.0 and name stays null, and nothing is
		// derived from the type.
		this.type = type;
	}

	/**
	 * 复制构造函数，根据本初子午线对象来创建新的本初子午线对象。
	 * 
	 * @param sourcePrimeMeridian
	 *            本初子午线对象
	 */
	public PrimeMeridian(PrimeMeridian sourcePrimeMeridian) {
		// A null source is rejected with the shared constructor.argument.null message, filled with
		// this class name.
		if (sourcePrimeMeridian==null) {
			throw new IllegalArgumentException(resource.getMessage("constructor.argument.null",
					PrimeMeridian.class.getName()));
		}
		this.longitudeValue = sourcePrimeMeridian.longitudeValue;

		this.name = sourcePrimeMeridian.name;
		this.type = sourcePrimeMeridian.type;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object o) {
		if (o==null) {
			return false;
		}
		if (o==this) {
			return true;
		}
		if (!(o instanceof PrimeMeridian)) {
			return false;
		}
		PrimeMeridian rhs = (PrimeMeridian) o;
		// The instanceof check lets a subclass instance equal a PrimeMeridian that has the same
		// three values.
		return new EqualsBuilder().append(this.longitudeValue, rhs.longitudeValue).append(this.name, rhs.name).append(
				this.type, rhs.type).isEquals();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		HashCodeBuilder builder = new HashCodeBuilder(185, 189).append(this.longitudeValue).append(this.name);
		// The type contributes its name string, which hashes the same in every run, unlike an enum
		// constant's identity hash. A null type adds nothing, so the hash then comes from
		// longitude and name alone.
		if (this.type!=null) {
			builder.append(this.type.name());
		}
		return builder.toHashCode();
	}

}
