/*
 * Serializable calibration options: a list of per-camera iteration parameters, iteration and
 * sample counts, and flags for height support and the pan and tilt sign conventions. equals and
 * hashCode cover all six fields.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;
import java.util.List;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 辅助标定参数类。
 */
public class AuxiliaryCalibrationParameter implements Serializable {
  private static final long serialVersionUID = 202403131905L;

  /**
   * 相机迭代参数。
   */
  public List<CameraIteratorParameter> cameraIteratorParameters;

  /**
   * 相机辅助标定迭代次数。
   */
  public int iterationCount;

  /**
   * 采样点个数。
   */
  public int samplesCount;

  /**
   * 是否支持高程标定。
   */
  public boolean supportHeight;

  /**
   * 向右旋转pan值为正，即顺时针旋转。
   */
  public boolean panGrowsClockwise;

  /**
   * 上仰tilt值为正，即俯视变成仰视为正向。
   */
  public boolean tiltGrowsUp;

  /**
   * 构造hash值。
   */
  @Override
  public int hashCode() {
    // The list is hashed through its own hashCode, so element order and each
    // CameraIteratorParameter's hash affect the result.
    return new HashCodeBuilder(20241417, 20241419).append(this.cameraIteratorParameters)
        .append(this.iterationCount).append(this.samplesCount).append(this.supportHeight)
        .append(this.panGrowsClockwise).append(this.tiltGrowsUp).toHashCode();
  }

  @Override
  public boolean equals(final Object obj) {
    if (obj == null || !(obj instanceof AuxiliaryCalibrationParameter)) {
      return false;
    }
    if (obj == this) {
      return true;
    }

    final AuxiliaryCalibrationParameter target = (AuxiliaryCalibrationParameter) obj;
    // The list is compared with List.equals, so both lists must hold equal elements in the same
    // order; two null lists count as equal.
    return new EqualsBuilder()
        .append(cameraIteratorParameters, target.cameraIteratorParameters)
        .append(iterationCount, target.iterationCount).append(samplesCount, target.samplesCount)
        .append(supportHeight, target.supportHeight)
        .append(panGrowsClockwise, target.panGrowsClockwise)
        .append(tiltGrowsUp, target.tiltGrowsUp).isEquals();
  }
}
