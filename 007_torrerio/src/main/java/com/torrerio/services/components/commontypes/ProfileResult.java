/*
 * Holds the outcome of a profile extraction: the inherited success flag and message, plus two
 * Geometry arrays, one for the profile pieces and one for the xy coordinates. The copy constructor
 * copies the flag and message and reuses the same array instances. equals and hashCode combine the
 * superclass result with element-wise handling of both arrays.
 */
package com.torrerio.services.components.commontypes;

import com.torrerio.services.components.commontypes.util.ResourceManager;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 提取剖面线的结果的类
 * 
 */
public class ProfileResult extends SpatialAnalystResult {
	private static final long serialVersionUID = 1L;
	private static final ResourceManager resource = ResourceManager.getCommontypesResource();
	/**
	 * 剖面线渐变颜色的几何对象的数组，颜色值存于各几何对象的 style 或 pixelFormat 中
	 */
	public Geometry[] profile;
	/**
	 * 具有 mValue 的二维点的一维数组
	 */
	public Geometry[] xyCoordinate;

	/**
	 * 创建一个新的提取剖面线结果项对象
	 */
	public ProfileResult() {
	}

	/**
	 * 复制构造器。
	 * 
	 * @param sourceProfile
	 */
	public ProfileResult(ProfileResult sourceProfile) {

		if (sourceProfile==null)
			throw new IllegalArgumentException(resource.getMessage("constructor.argument.null",
					ProfileResult.class.getName()));
		this.succeed = sourceProfile.succeed;
		this.message = sourceProfile.message;
		// The arrays are assigned by reference, so the copy and its source share them, and an
		// element replaced in one shows in the other. A null array simply stays null.
		if (sourceProfile.profile!=null) {
			this.profile = sourceProfile.profile;
		}
		if (sourceProfile.xyCoordinate!=null) {
			this.xyCoordinate = sourceProfile.xyCoordinate;
		}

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
		if (!(obj instanceof ProfileResult)) {
			return false;
		}
		ProfileResult rhs = (ProfileResult) obj;
		// EqualsBuilder compares arrays element by element, so two distinct arrays holding equal
		// geometries in the same order count as equal.
		return new EqualsBuilder().appendSuper(super.equals(obj)).append(this.profile, rhs.profile).append(
				this.xyCoordinate, rhs.xyCoordinate).isEquals();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {

		// Mixing in super.hashCode keeps the hash in line with the superclass part that equals
		// also checks.
		HashCodeBuilder builder = new HashCodeBuilder(1215, 1217);
		builder.append(super.hashCode());
		builder.append(this.profile);
		builder.append(this.xyCoordinate);

		return builder.toHashCode();
	}

}
