/*
 * Carries the twelve numeric parameters a map projection may need: false easting and northing,
 * central meridian and parallel, two standard parallels, scale factor, azimuth, two point
 * longitudes, rectified angle and projection-plane origin height. A new instance starts with false
 * easting 500000, false northing 1000000 and zero for every other value. The copy constructor
 * copies each field one by one, and equals and hashCode read the same twelve fields in the same
 * order, so a copy always equals and hashes like its source. The class itself never checks the
 * values against each other or against a projection.
 */
package com.torrerio.services.components.commontypes;

import com.torrerio.services.components.commontypes.util.ResourceManager;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 投影坐标系统的参数类，包括各种投影坐标系统的参数，由具体的投影方式决定其投影参数。
 */
public class PrjParameter implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * Shared resource bundle that supplies the localized exception message used by the copy
	 * constructor.
	 */
	private static final ResourceManager resource = ResourceManager.getCommontypesResource();
	/**
	 * 东偏
	 */
	public double falseEasting = 500000;
	/**
	 * 北偏
	 */
	public double falseNorthing = 1000000;
	/**
	 * 中央子午线
	 */
	public double centralMeridian = 0.0;
	/**
	 * 中央纬线
	 */
	public double centralParallel = 0.0;
	/**
	 * 第一参考纬度
	 */
	public double firstStandardParallel;
	/**
	 * 第二参考纬度
	 */
	public double secondStandardParallel;

	/**
	 * 投影带比例因子
	 */
	public double scaleFactor;
	/**
	 * 方位角
	 */
	public double azimuth;

	/**
	 * 第一点经度
	 */
	public double firstPointLongitude;
	/**
	 * 第二点经度
	 */
	public double secondPointLongitude;
	/**
	 * 旋转角
	 */
	public double rectifiedAngle;
	/**
	 * 投影面原点高度
	 */
	public double projectionPlaneOriginHeight = 0.0;

	/**
	 * <p>
	 * 构造一个投影坐标系参数类对象。
	 * </p>
	 * <p>
	 * Construct a new PrjParameter object.
	 * </p>
	 */
	public PrjParameter() {
	}

	/**
	 * 复制构造函数，根据投影坐标系参数对象来创建新的投影坐标系参数对象。
	 * 
	 * @param sourceProjectionParameter
	 *            投影坐标系参数对象
	 */
	public PrjParameter(PrjParameter sourceProjectionParameter) {
		// Null is rejected up front. Every field is a primitive double, so the assignments below
		// leave the copy fully independent of its source.
		if (sourceProjectionParameter==null) {
			throw new IllegalArgumentException(resource.getMessage("constructor.argument.null",
					PrjParameter.class.getName()));
		}
		// A new field must be added here as well as to equals and hashCode, or copies and
		// comparisons will silently drop it.
		this.azimuth = sourceProjectionParameter.azimuth;
		this.centralMeridian = sourceProjectionParameter.centralMeridian;
		this.centralParallel = sourceProjectionParameter.centralParallel;
		this.falseEasting = sourceProjectionParameter.falseEasting;
		this.falseNorthing = sourceProjectionParameter.falseNorthing;
		this.firstPointLongitude = sourceProjectionParameter.firstPointLongitude;
		this.firstStandardParallel = sourceProjectionParameter.firstStandardParallel;
		this.scaleFactor = sourceProjectionParameter.scaleFactor;
		this.secondPointLongitude = sourceProjectionParameter.secondPointLongitude;
		this.secondStandardParallel = sourceProjectionParameter.secondStandardParallel;
		this.rectifiedAngle = sourceProjectionParameter.rectifiedAngle;
		this.projectionPlaneOriginHeight = sourceProjectionParameter.projectionPlaneOriginHeight;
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
		// The instanceof check lets subclass instances compare equal when all twelve values match.
		if (!(obj instanceof PrjParameter)) {
			return false;
		}
		PrjParameter rhs = (PrjParameter) obj;

		// EqualsBuilder compares doubles by bit pattern with no tolerance. So NaN matches NaN, but
		// 0.0 and -0.0 do not, and a value computed as 0.1 + 0.2 differs from 0.3.
		return new EqualsBuilder().append(this.falseEasting, rhs.falseEasting).append(this.falseNorthing,
				rhs.falseNorthing).append(this.centralMeridian, rhs.centralMeridian).append(this.centralParallel,
				rhs.centralParallel).append(this.firstStandardParallel, rhs.firstStandardParallel).append(
				this.secondStandardParallel, rhs.secondStandardParallel).append(this.scaleFactor,
				rhs.scaleFactor).append(this.azimuth, rhs.azimuth).append(this.firstPointLongitude,
				rhs.firstPointLongitude).append(this.secondPointLongitude, rhs.secondPointLongitude).append(
				this.rectifiedAngle, rhs.rectifiedAngle).append(this.projectionPlaneOriginHeight,
				rhs.projectionPlaneOriginHeight).isEquals();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {

		// HashCodeBuilder also hashes doubles by bit pattern, which keeps the result consistent
		// with equals, including for NaN and signed zero.
		return new HashCodeBuilder(191, 193).append(this.falseEasting).append(this.falseNorthing).append(
				this.centralMeridian).append(this.centralParallel).append(this.firstStandardParallel).append(
				this.secondStandardParallel).append(this.scaleFactor).append(this.azimuth).append(
				this.firstPointLongitude).append(this.secondPointLongitude).append(this.rectifiedAngle).append(
				this.projectionPlaneOriginHeight).toHashCode();
	}

}
