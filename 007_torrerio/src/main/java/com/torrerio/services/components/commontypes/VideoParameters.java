/*
 * Bundles an ordered list of VideoParameter entries with auxiliary calibration data and a flag
 * that turns interpolation on. Equality and hashing delegate to the list's own equals and
 * hashCode, so two instances match only when their lists hold equal entries in the same order.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;
import java.util.List;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * <p> ClassName: VideoParameters </p>
 * <p> Description: 视频参数列表类 </p>
  */
public class VideoParameters implements Serializable {
	private static final long serialVersionUID = 202403131903L;
	/**
	 * 视频参数对象列表.
	 */
	public List<VideoParameter> videoParameterList;
	/**
	 * 辅助标定参数.
	 */
	public AuxiliaryCalibrationParameter auxiliaryCalibrationParameter;
	/**
	 * 是否开启插值.
	 */
	public boolean parameterInterpolation;

	@Override
	public int hashCode() {
		// Both values are odd, as HashCodeBuilder requires; an even one would throw
		// IllegalArgumentException.
		final int initialPrime = 20241403;
		final int nonZeroMultiplier = 20241405;
		return new HashCodeBuilder(initialPrime, nonZeroMultiplier)
				.append(videoParameterList).append(auxiliaryCalibrationParameter)
				.append(parameterInterpolation).toHashCode();
	}
	
	@Override
	public boolean equals(Object obj) {
		// The instanceof test already rejects null, so the explicit null check only short-circuits
		// earlier.
		if(obj == null || !(obj instanceof VideoParameters)) {
            return false;
        }
		if(obj == this) {
            return true;
        }
		VideoParameters videoParameters = (VideoParameters)obj;
        return new EqualsBuilder()
        		.append(videoParameterList, videoParameters.videoParameterList)
        		.append(auxiliaryCalibrationParameter, videoParameters.auxiliaryCalibrationParameter)
				.append(parameterInterpolation, videoParameters.parameterInterpolation)
				.isEquals();
	}
}
