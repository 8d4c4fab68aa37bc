/*
 * Serializable input for camera calibration: a model type code, matched video/spatial point pairs,
 * image center and fields of view. Flags select intrinsic, extrinsic and RANSAC solving, and a
 * camera location is also held. equals and hashCode cover all ten fields in the same order, and
 * the point list is compared element by element through CalibrationPoint.equals.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;
import java.util.List;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class CalibrationModel implements Serializable {
    private static final long serialVersionUID = 202403131906L;
    /**
     * 标定模型类型
     */
    public int calibrationModelType;
    /**
     * 点集合
     */
    public List<CalibrationPoint> calibrationPoints;
    /**
     * 是否计算相机内参
     */
    public boolean isIntrinsic;
    /**
     * 图像中心X
     */
    public double centerX;
    /**
     * 图像中心Y
     */
    public double centerY;
    /**
     * 水平FOV
     */
    public double fovX;
    /**
     * 垂直FOV
     */
    public double fovY;
    /**
     * 是否计算相机外参
     */
    public boolean isExtrinsic;
    /**
     * 是否使用RANSAC算法
     */
    public boolean isRansac;

    public CameraLocation cameraLocation;

    @Override
    public int hashCode() {
        // Seeded with the odd pair 20241715/20241717 that HashCodeBuilder requires. The list
        // contributes List.hashCode, which combines each point's hashCode.
        return new HashCodeBuilder(20241715, 20241717)
                .append(this.calibrationModelType)
                .append(this.calibrationPoints)
                .append(this.isIntrinsic)
                .append(this.centerX)
                .append(this.centerY)
                .append(this.fovX)
                .append(this.fovY)
                .append(this.isExtrinsic)
                .append(this.isRansac)
                .append(this.cameraLocation)
                .toHashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        // The type is checked before identity. Either order gives the same answer, because an
        // identical object always passes instanceof.
        if (!(obj instanceof CalibrationModel)) {
            return false;
        }

        if (obj == this) {
            return true;
        }

        CalibrationModel typedObj = (CalibrationModel) obj;
        // EqualsBuilder compares the doubles by bit pattern, so a centerX of 0.0 does not equal
        // -0.0. Null lists or locations are equal only to null.
        EqualsBuilder builder = new EqualsBuilder()
                .append(this.calibrationModelType, typedObj.calibrationModelType)
                .append(this.calibrationPoints, typedObj.calibrationPoints)
                .append(this.isIntrinsic, typedObj.isIntrinsic)
                .append(this.centerX, typedObj.centerX)
                .append(this.centerY, typedObj.centerY)
                .append(this.fovX, typedObj.fovX)
                .append(this.fovY, typedObj.fovY)
                .append(this.isExtrinsic, typedObj.isExtrinsic)
                .append(this.isRansac, typedObj.isRansac)
                .append(this.cameraLocation, typedObj.cameraLocation);
        return builder.isEquals();
    }
}
