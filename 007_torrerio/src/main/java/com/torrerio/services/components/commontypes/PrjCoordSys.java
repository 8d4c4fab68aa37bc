/*
 * Holds a projected coordinate system: an EPSG code, a name, a type, coordinate and distance
 * units, a Projection, custom PrjParameter values and an underlying CoordSys. The copy constructor
 * deep-copies the three nested objects through their own copy constructors and shares the units by
 * reference. equals and hashCode both use type, both units, projection, coordSystem,
 * projectionParam and epsgCode. Both ignore name, so two systems that differ only in name are
 * equal, although toString does print name. epsgCode(int) is a chaining setter.
 */
package com.torrerio.services.components.commontypes;

import com.torrerio.services.components.commontypes.util.ResourceManager;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;

/**
 * 投影坐标系统，包括标准投影坐标系统和用户自定义的投影坐标系统。
 */
public class PrjCoordSys implements Serializable {
	private static final long serialVersionUID = 1L;
	private static final ResourceManager resource = ResourceManager.getCommontypesResource();
	/**
	 * EPSG ID
	 */
	public int epsgCode;

	/**
	 * 投影坐标系的距离单位
	 */
	public Unit distanceUnit;

	/**
	 * 投影坐标系名称
	 */
	public String name;

	/**
	 * 自定义的投影坐标系参数
	 */
	public PrjParameter projectionParam;

	/**
	 * 地图投影的投影坐标系统。
	 */
	public Projection projection;

	/**
	 * 投影坐标系类型
	 */
	public PrjCoordSysType type;

	/**
	 * 投影坐标系的坐标单位
	 */
	public Unit coordUnit;

	/**
	 * 投影坐标系有关的坐标定义系统，如椭圆体、大地基准面等。
	 */
	public CoordSys coordSystem;

	/**
	 * <p>
	 * 构造一个投影坐标系类对象。
	 * </p>
	 * <p>
	 * Construct a new PrjCoordSys object.
	 * </p>
	 */
	public PrjCoordSys() {
		// A new object is user-defined by default; every other field stays null or 0.
		this.type = PrjCoordSysType.PCS_USER_DEFINED;
	}

	/**
	 * 根据投影坐标系类型来创建投影坐标系类对象
	 * 
	 * @param type
	 *            投影坐标系类型
	 */
	public PrjCoordSys(PrjCoordSysType type) {
		// The given type is stored as is, null included.
		this.type = type;
	}

	/**
	 * 复制构造函数，根据投影坐标系对象来创建新的投影坐标系对象。
	 * 
	 * @param sourcePrjCoordSys
	 *            投影坐标系对象
	 */
	public PrjCoordSys(PrjCoordSys sourcePrjCoordSys) {

		if (sourcePrjCoordSys==null) {
			throw new IllegalArgumentException(resource.getMessage("constructor.argument.null",
					PrjCoordSys.class.getName()));
		}
		// Each nested object is copied only when present, so a null field stays null. It never
		// reaches a copy constructor such as PrjParameter's or Projection's, which throw on null.
		if (sourcePrjCoordSys.coordSystem!=null) {
			this.coordSystem = new CoordSys(sourcePrjCoordSys.coordSystem);
		}
		this.coordUnit = sourcePrjCoordSys.coordUnit;
		this.distanceUnit = sourcePrjCoordSys.distanceUnit;
		this.name = sourcePrjCoordSys.name;
		if (sourcePrjCoordSys.projectionParam!=null) {
			this.projectionParam = new PrjParameter(sourcePrjCoordSys.projectionParam);
		}
		if (sourcePrjCoordSys.projection!=null) {
			this.projection = new Projection(sourcePrjCoordSys.projection);
		}
		this.type = sourcePrjCoordSys.type;
		this.epsgCode = sourcePrjCoordSys.epsgCode;

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj==null)
			return false;

		if (obj==this)
			return true;
		// Comparing with getClass means a subclass instance never equals a plain PrjCoordSys,
		// unlike the instanceof checks in the sibling types.
		if (obj.getClass()!=getClass())
			return false;

		PrjCoordSys rhs = (PrjCoordSys) obj;
		return new EqualsBuilder().append(this.distanceUnit, rhs.distanceUnit).append(this.type, rhs.type).append(
				this.projection, rhs.projection).append(this.coordUnit, rhs.coordUnit).append(
				this.coordSystem, rhs.coordSystem).append(this.projectionParam, rhs.projectionParam).append(
				this.epsgCode, rhs.epsgCode).isEquals();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		HashCodeBuilder builder = new HashCodeBuilder(79, 81).append(this.projection).append(this.coordSystem).append(
				this.projectionParam).append(this.epsgCode);
		// Type and units contribute their name() strings and are skipped when null, so the hash
		// does not rest on those objects' own hashCode.
		if (this.type!=null) {
			builder.append(this.type.name());
		}
		if (this.coordUnit!=null) {
			builder.append(this.coordUnit.name());
		}
		if (this.distanceUnit!=null) {
			builder.append(this.distanceUnit.name());
		}
		return builder.toHashCode();
	}

	@Override
	public String toString() {
		return new ToStringBuilder(this).append("epsgCode", this.epsgCode).append("name", this.name).append("type",
				this.type)
				.append("projection", this.projection).append("coordSystem", this.coordSystem).toString();
	}

	/**
	 * Sets the code and returns this, so calls can be chained, as in new
	 * PrjCoordSys(type).epsgCode(code).
	 */
	public PrjCoordSys epsgCode(int epsgCode) {
		this.epsgCode = epsgCode;
		return this;
	}

}
