/*
 * Describes one line-of-sight test between a viewpoint and a target: the two points, the visible
 * and blocked segments, any obstacles hit and the overall visibility flag. The copy constructor
 * builds new objects for every non-null field, so the copy shares no array, geometry or point with
 * its source. Arrays are compared and hashed element by element, so two results with equal
 * obstacle entries in the same order are equal.
 */
package com.torrerio.services.components.commontypes;

import com.torrerio.services.components.commontypes.util.ResourceManager;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * <p> ClassName: VisibleResult3D </p>
 * <p> Description: 单点通视结果类。
  */
public class VisibleResult3D implements Serializable{
	
	private static final ResourceManager resource = ResourceManager.getCommontypesResource();
	private static final long serialVersionUID = 4622244457517594670L;
	/**
	 * 障碍物信息。
	 */
	public Barrier3DInfo[] barrierInfos;
	/**
	 * 视点到目标点被阻挡后，阻挡点以内的部分（目标点侧）。
	 */
	public Geometry3D lineInvisible;
	/**
	 * 在视点到目标点被阻挡后的部分（视点侧）。
	 */
	public Geometry3D lineVisible;
	/**
	 * 目标点。
	 */
	public Point3D targetPoint;
	/**
	 * 视点。
	 */
	public Point3D viewPoint ;
	/**
	 * 通视结果。
	 * <p> true 通视。
	 * <p> false 不通视。
	 */
	public boolean isVisible ;
	public VisibleResult3D() {
		
	}
	public VisibleResult3D(VisibleResult3D result) {
		if (result == null) {
			// A null source is rejected with a localized message from the commontypes resource
			// bundle.
			throw new IllegalArgumentException(resource.getMessage("constructor.argument.null", VisibleResult3D.class.getName()));
		}
		// A null array stays null, and null elements stay null at the same index. The copy keeps
		// the source length, for example three slots with the middle one empty.
		if(result.barrierInfos!=null){
			this.barrierInfos = new Barrier3DInfo[result.barrierInfos.length];
			for (int i = 0; i < this.barrierInfos.length; i++) {
				if(result.barrierInfos[i]!=null){
					this.barrierInfos[i] = new Barrier3DInfo(result.barrierInfos[i]);
				}
			}
		}
		if(result.lineInvisible!=null){
			this.lineInvisible = new Geometry3D(result.lineInvisible);
		}
		if(result.lineVisible!=null){
			this.lineVisible = new Geometry3D(result.lineVisible);
		}
		if(result.targetPoint!=null){
			// Points are rebuilt from their x, y and z coordinates instead of through a copy
			// constructor.
			this.targetPoint = new Point3D(result.targetPoint.x, result.targetPoint.y, result.targetPoint.z);
		}
		if(result.viewPoint!=null){
			this.viewPoint = new Point3D(result.viewPoint.x, result.viewPoint.y, result.viewPoint.z);
		}
		this.isVisible = result.isVisible;
	}
	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
            return false;
        }
        if(obj == this){
        	return true;
        }
        if (!(obj instanceof VisibleResult3D)) {
            return false;
        }
        VisibleResult3D result = (VisibleResult3D)obj;
        EqualsBuilder builder = new EqualsBuilder();
        // For arrays, EqualsBuilder compares the length and then each element with equals, not by
        // reference.
        builder.append(this.barrierInfos, result.barrierInfos);
        builder.append(this.lineInvisible, result.lineInvisible);
        builder.append(this.lineVisible, result.lineVisible);
        builder.append(this.targetPoint, result.targetPoint);
        builder.append(this.viewPoint, result.viewPoint);
        builder.append(this.isVisible, result.isVisible);
        return builder.isEquals();
	}
	@Override
	public int hashCode() {
		HashCodeBuilder builder = new HashCodeBuilder(179, 175);
		builder.append(this.barrierInfos);
		builder.append(this.lineInvisible);
		builder.append(this.lineVisible);
		builder.append(this.targetPoint);
		builder.append(this.viewPoint);
		builder.append(this.isVisible);
		return builder.toHashCode();
	}

}
