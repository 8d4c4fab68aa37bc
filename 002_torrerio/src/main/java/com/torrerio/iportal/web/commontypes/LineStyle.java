/*
 * Holds the display settings for line features: fill and stroke opacity, stroke colour and width,
 * line-cap and dash style. It is used as the line part of LayerStyle. Values are kept exactly as
 * given; nothing checks ranges or the colour and style strings. The no-argument constructor leaves
 * the numbers at 0.0 and the strings null, so a default-built style has zero width and zero
 * opacity until its setters run.
 */
package com.torrerio.iportal.web.commontypes;

public class LineStyle {
	private double fillOpacity;
	private String strokeColor;
	private double strokeOpacity;
	private double strokeWidth;
	private String strokeLinecap;
	private String strokeDashstyle;

	public LineStyle() {
	}

	/**
	 * Arguments follow the field order; all are stored unchanged, and nulls are accepted for the
	 * string parameters.
	 */
	public LineStyle(double fillOpacity, String strokeColor, double strokeOpacity, double strokeWidth,
			String strokeLinecap, String strokeDashstyle) {
		this.fillOpacity = fillOpacity;
		this.strokeColor = strokeColor;
		this.strokeOpacity = strokeOpacity;
		this.strokeWidth = strokeWidth;
		this.strokeLinecap = strokeLinecap;
		this.strokeDashstyle = strokeDashstyle;
	}

	public double getFillOpacity() {
		return this.fillOpacity;
	}

	public void setFillOpacity(double fillOpacity) {
		this.fillOpacity = fillOpacity;
	}

	public String getStrokeColor() {
		return this.strokeColor;
	}

	public void setStrokeColor(String strokeColor) {
		this.strokeColor = strokeColor;
	}

	public double getStrokeOpacity() {
		return this.strokeOpacity;
	}

	public void setStrokeOpacity(double strokeOpacity) {
		this.strokeOpacity = strokeOpacity;
	}

	public double getStrokeWidth() {
		return this.strokeWidth;
	}

	public void setStrokeWidth(double strokeWidth) {
		this.strokeWidth = strokeWidth;
	}

	public String getStrokeLinecap() {
		return this.strokeLinecap;
	}

	public void setStrokeLinecap(String strokeLinecap) {
		this.strokeLinecap = strokeLinecap;
	}

	public String getStrokeDashstyle() {
		return this.strokeDashstyle;
	}

	public void setStrokeDashstyle(String strokeDashstyle) {
		this.strokeDashstyle = strokeDashstyle;
	}
}
