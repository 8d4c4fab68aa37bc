/*
 * Holds the settings for one video frame or camera state: timestamp, resolution, the region
 * excluded from blending, clip region, calibration, pan, tilt, zoom and projection extent. Fields
 * are public and mutable, and equals and hashCode both cover all ten fields in the same order. A
 * field changed after insertion therefore changes the hash of an instance already stored in a
 * hash-based collection.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * <p> ClassName: VideoParameter </p>
 * <p> Description: 视频参数类 </p>
  */
public class VideoParameter implements Serializable	{
	private static final long serialVersionUID = 202403131902L;	
	/**
	 * 间隔时间戳.
	 */
	public double time;
	/**
	 * 视频分辨率：高.
	 */
	public int videoHeight;
	/**
	 * 视频分辨率：宽.
	 */
	public int videoWidth;
	/**
	 * 视频图层中不参与融合的有效区域.
	 */
	public java.awt.Rectangle validBounds;
	/**
	 * 裁剪选择区域, 定义为：以图层坐标系或经纬度坐标系表示的有序坐标串（可以为点、线、面、矩形等）.
	 */
	public Geometry clipRegion;
	/**
	 * 系统标定参数.
	 */
	public CalibrationModel calibrationModel;
	/**
	 * 摄像机（云台）的水平转动角度, 角度制(°), 取值范围(-180°-180°）.
	 * 正代表朝北方向转动，北偏东为正, 北偏西为负.
	 */
	public double pan;
	/**
	 * 摄像机（云台）的垂直转动角度, 角度制(°), 取值范围(-90°-90°).
	 * */
	public double tilt;
	/**
	 * 摄像机变倍变量.该参数为相对值，仅在拉框放大的时候生效.
	 */
	public double zoom;
	/**
	 * 视频投影区域.
	 * */
	public Geometry extent;
	@Override
	public int hashCode() {
		// HashCodeBuilder rejects an even seed or multiplier with an IllegalArgumentException, so
		// both constants must stay odd.
		final int initialPrime = 20241415;
		final int nonZeroMultiplier = 20241417;
		return new HashCodeBuilder(initialPrime, nonZeroMultiplier)
				.append(time).append(videoHeight).append(videoWidth)
				.append(validBounds).append(clipRegion)
				.append(calibrationModel).append(pan).append(tilt)
				.append(zoom).append(extent)
				.toHashCode();
	}
	@Override
	public boolean equals(Object obj) {
		// Subclass instances pass this check. Doubles are later compared by their bit patterns, so
		// NaN equals NaN while 0.0 and -0.0 differ.
		if(obj == null || !(obj instanceof VideoParameter)) {
            return false;
        }
		if(obj == this) {
            return true;
        }
		VideoParameter compareObj = (VideoParameter)obj;
        return new EqualsBuilder()
        		.append(time, compareObj.time)
        		.append(videoHeight, compareObj.videoHeight)
				.append(videoWidth, compareObj.videoWidth)
				.append(validBounds, compareObj.validBounds)
				.append(clipRegion, compareObj.clipRegion)
				.append(calibrationModel, compareObj.calibrationModel)
				.append(pan, compareObj.pan)
				.append(tilt, compareObj.tilt)
				.append(zoom, compareObj.zoom)
				.append(extent, compareObj.extent)
				.isEquals();
	}
}
