/*
 * Bundles separate point, line and polygon styles for a layer. The no-argument constructor leaves
 * all three null, so readers must handle missing parts.
 */
package com.torrerio.iportal.web.commontypes;

public class LayerStyle {
	private PointStyle pointStyle;
	private LineStyle lineStyle;
	private PolygonStyle polygonStyle;
	
	public LayerStyle() {
	}
	
	/**
	 * Stores the three styles as given, with no copying or null checks.
	 */
	public LayerStyle(PointStyle pointStyle, LineStyle lineStyle, PolygonStyle polygonStyle) {
		this.pointStyle = pointStyle;
		this.lineStyle = lineStyle;
		this.polygonStyle = polygonStyle;
	}

	public PointStyle getPointStyle() {
		return this.pointStyle;
	}
	
	public void setPointStyle(PointStyle pointStyle) {
		this.pointStyle = pointStyle;
	}
	
	public LineStyle getLineStyle() {
		return this.lineStyle;
	}
	
	public void setLineStyle(LineStyle lineStyle) {
		this.lineStyle = lineStyle;
	}
	
	public PolygonStyle getPolygonStyle() {
		return this.polygonStyle;
	}
	
	public void setPolygonStyle(PolygonStyle polygonStyle) {
		this.polygonStyle = polygonStyle;
	}
}
