/*
 * Describes a map projection by its name and ProjectionType. The constructors give an empty
 * projection, one with only a type, or a copy of another instance's name and type. equals,
 * hashCode and toString all work from these two fields.
 */
package com.torrerio.services.components.commontypes;

import com.torrerio.services.components.commontypes.util.ResourceManager;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;

/**
 * 地图的投影信息
 * 
 */
public class Projection implements Serializable {
	private static final long serialVersionUID = 1L;
	private static final ResourceManager resource = ResourceManager.getCommontypesResource();

	/**
	 * 投影名称
	 */
	public String name;

	/**
	 * 投影类型
	 */
	public ProjectionType type;

	/**
	 * 复制构造函数，根据投影信息对象来创建新的投影信息对象。
	 * 
	 * @param sourceProjection
	 *            投影信息对象
	 */
	public Projection(Projection sourceProjection) {
		// Rejects a null source with the shared localized constructor.argument.null message.
		if (sourceProjection==null) {
			throw new IllegalArgumentException(resource.getMessage("constructor.argument.null",
					Projection.class.getName()));
		}
		this.name = sourceProjection.name;

		if (sourceProjection.type!=null) {
			this.type = sourceProjection.type;
		}

	}

	/**
	 * 投影信息构造函数。
	 */
	public Projection() {
	}

	/**
	 * 根据投影类型来创建投影信息类对象
	 * 
	 * @param type
	 *            投影类型
	 */
	public Projection(ProjectionType type) {
		this.type = type;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj==null) {
			return false;
		}
		if (obj==this) {
			return true;
		}
		if (!(obj instanceof Projection)) {
			return false;
		}
		Projection rhs = (Projection) obj;

		// Both fields are compared with null matching null, so two default projections are equal.
		return new EqualsBuilder().append(this.name, rhs.name).append(this.type, rhs.type).isEquals();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {

		HashCodeBuilder builder = new HashCodeBuilder(195, 197).append(this.name);
		// The type contributes its name string, and only when non-null, which keeps the hash the
		// same across runs and in line with equals, since equal types give equal names.
		if (this.type!=null) {
			builder.append(this.type.name());
		}
		return builder.toHashCode();
	}

	@Override
	public String toString() {
		// Prints name and type in ToStringBuilder's default style, where null values appear as
		// <null>.
		return new ToStringBuilder(this).append("name", this.name).append("type", this.type).toString();
	}

}
