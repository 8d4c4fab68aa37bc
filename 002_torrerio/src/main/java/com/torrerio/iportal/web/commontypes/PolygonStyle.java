/*
 * Holds the fill and outline settings for a polygon as a mutable bean. Its seven fields match
 * PointStyle's fill and stroke fields by name and type, without the point, graphic and label
 * settings.
 */
package com.torrerio.iportal.web.commontypes;

public class PolygonStyle {
	
	private String fillColor;
	private double fillOpacity;
	private String strokeColor;
	private double strokeOpacity;
	private double strokeWidth;
	private String strokeLinecap;
	private String strokeDashstyle;

	/**
	 * Leaves the colours and line settings null, and the opacities and width at 0.0.
	 */
	public PolygonStyle() {
	}

	/**
	 * Assigns each argument to the field of the same name. No value is checked, so a null colour
	 * or a negative width is kept.
	 */
	public PolygonStyle(String fillColor, double fillOpacity,
			String strokeColor, double strokeOpacity, double strokeWidth,
			String strokeLinecap, String strokeDashstyle) {
		this.fillColor = fillColor;
		this.fillOpacity = fillOpacity;
		this.strokeColor = strokeColor;
		this.strokeOpacity = strokeOpacity;
		this.strokeWidth = strokeWidth;
		this.strokeLinecap = strokeLinecap;
		this.strokeDashstyle = strokeDashstyle;
	}

	public String getFillColor() {
		return fillColor;
	}

	public void setFillColor(String fillColor) {
		this.fillColor = fillColor;
	}

	public double getFillOpacity() {
		return fillOpacity;
	}

	public void setFillOpacity(double fillOpacity) {
		this.fillOpacity = fillOpacity;
	}

	public String getStrokeColor() {
		return strokeColor;
	}

	public void setStrokeColor(String strokeColor) {
		this.strokeColor = strokeColor;
	}

	public double getStrokeOpacity() {
		return strokeOpacity;
	}

	public void setStrokeOpacity(double strokeOpacity) {
		this.strokeOpacity = strokeOpacity;
	}

	public double getStrokeWidth() {
		return strokeWidth;
	}

	public void setStrokeWidth(double strokeWidth) {
		this.strokeWidth = strokeWidth;
	}

	public String getStrokeLinecap() {
		return strokeLinecap;
	}

	public void setStrokeLinecap(String strokeLinecap) {
		this.strokeLinecap = strokeLinecap;
	}

	public String getStrokeDashstyle() {
		return strokeDashstyle;
	}

	public void setStrokeDashstyle(String strokeDashstyle) {
		this.strokeDashstyle = strokeDashstyle;
	}

}
