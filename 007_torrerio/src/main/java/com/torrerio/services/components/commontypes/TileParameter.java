/*
 * Carries the settings for producing tiles: name, output format, coordinate system, tile type,
 * bounds, viewer size, scales, origin and transparency. The copy constructor builds new objects
 * for the coordinate system, the rectangles, the origin point and the scale array. equals and
 * hashCode cover all thirteen fields.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 切片参数。
 */
public class TileParameter implements Serializable {
	private static final long serialVersionUID = 2023042311L;
	/**
	 * 名称。
	 */
	public String name;
	/**
	 * 瓦片的存储格式。
	 */
	public OutputFormat format;
	/**
	 * 当前使用的坐标系统。
	 */
	public PrjCoordSys prjCoordSys;
	/**
	 * 瓦片的类型。
	 */
	public TileType tileType;
	/**
	 * 当前显示的地图区域范围。
	 */
	public Rectangle2D viewBounds;
	/**
	 * 地理范围。
	 */
	public Rectangle2D bounds;
	/**
	 * 显示区域大小。
	 */
	public Rectangle viewer;
	/**
	 * 比例尺。
	 */
	public double scale;
	/**
	 * 地图的最小比例尺
	 */
	public double minScale;
	/**
	 * 地图的最大比例尺。
	 */
	public double maxScale;
	/**
   	 * 可见比例尺集合
	 */
	public double[] visibleScales;
	/**
	 * 瓦片的原点。
	 */
	public Point2D originPoint;
	/**
	 * 背景是否透明
	 */
	public boolean transparent;
	
	public TileParameter() {
		
	}
	
	/**
	 * 复制构造函数。
	 * 
	 *@param tileParameter 待复制的 TileParameter 对象
	 */
	public TileParameter(TileParameter tileParameter) {
		
		// The source must not be null, because its fields are read directly. name, format and
		// tileType are assigned as they are.
		this.name = tileParameter.name;
		this.format = tileParameter.format;
		// Each object field stays null when the source's is null; otherwise a new instance is
		// built from the source value through its constructor.
		this.prjCoordSys = tileParameter.prjCoordSys == null ? null : new PrjCoordSys(tileParameter.prjCoordSys);
		this.tileType = tileParameter.tileType;
		this.viewBounds = tileParameter.viewBounds == null ? null : new Rectangle2D(tileParameter.viewBounds);
		this.bounds = tileParameter.bounds == null ? null : new Rectangle2D(tileParameter.bounds);
		this.viewer = tileParameter.viewer == null ? null : new Rectangle(tileParameter.viewer);
		this.scale = tileParameter.scale;
		this.minScale = tileParameter.minScale;
		this.maxScale = tileParameter.maxScale;
		if (tileParameter.visibleScales != null) {
			// Cloning a one-dimensional double array gives a separate array, so changing one
			// parameter's scales leaves the other's unchanged.
			this.visibleScales = tileParameter.visibleScales.clone();
		}
		this.originPoint = tileParameter.originPoint == null ? null : new Point2D(tileParameter.originPoint);
		this.transparent = tileParameter.transparent;
	}

	@Override
	public int hashCode() {
		// 17 and 37 are the odd seed and multiplier HashCodeBuilder needs. The appended fields
		// match those compared in equals.
		return new HashCodeBuilder(17, 37)
				.append(this.name)
				.append(this.format)
				.append(this.prjCoordSys)
				.append(this.tileType)
				.append(this.viewBounds)
				.append(this.bounds)
				.append(this.viewer)
				.append(this.scale)
				.append(this.minScale)
				.append(this.maxScale)
				.append(this.visibleScales)
				.append(this.originPoint)
				.append(this.transparent)
				.toHashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		} else if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		TileParameter that = (TileParameter) obj;
		// The primitive fields come first, and EqualsBuilder skips later comparisons once one
		// fails. Doubles are matched by bit pattern, so NaN scales compare equal, and
		// visibleScales is compared element by element.
		return new EqualsBuilder()
				.append(this.scale, that.scale)
				.append(this.minScale, that.minScale)
				.append(this.maxScale, that.maxScale)
				.append(this.transparent, that.transparent)
				.append(this.name, that.name)
				.append(this.format, that.format)
				.append(this.prjCoordSys, that.prjCoordSys)
				.append(this.tileType, that.tileType)
				.append(this.viewBounds, that.viewBounds)
				.append(this.bounds, that.bounds)
				.append(this.viewer, that.viewer)
				.append(this.visibleScales, that.visibleScales)
				.append(this.originPoint, that.originPoint)
				.isEquals();
	}

}
