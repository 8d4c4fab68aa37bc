/*
 * Holds the drawing settings for one point symbol as a mutable bean. It covers the marker radius,
 * fill and stroke colours with their opacities, an optional external graphic with its size,
 * opacity and offsets, a scale, four flags, and a text label with its font settings. An instance
 * is built either empty and filled through setters, or almost fully through the long constructor.
 * No setter checks, clamps or converts what it stores.
 */
package com.torrerio.iportal.web.commontypes;

public class PointStyle {

	private double pointRadius;
	private String fillColor;
	private double fillOpacity;
	private String strokeColor;
	private double strokeOpacity;
	private double strokeWidth;
	private String strokeLinecap;
	private String strokeDashstyle;
	private String externalGraphic;
	private double graphicWidth;
	private double graphicHeight;
	private double graphicOpacity;
	private double graphicXOffset;
	private double graphicYOffset;
	/**
	 * Not among the constructor arguments, so it stays 0.0 after either constructor until setScale
	 * is called.
	 */
	private double scale;

	/**
	 * These flags default to false. They are exposed through is- accessors, so JavaBeans tools see
	 * properties named fill, stroke, unicode and labelSelect.
	 */
	private boolean fill;
	private boolean stroke;
	private boolean unicode;
	private boolean labelSelect;
	/**
	 * Font size, colour, alignment, weight and family are stored as strings, so the getters return
	 * whatever text a caller set, unchanged.
	 */
	private String fontSize;
	private String fontColor;
	private String labelAlign;
	private double fontOpacity;
	private String fontWeight;
	private String fontFamily;
	private String label;
	private double labelXOffset;
	private double labelYOffset;

	/**
	 * Leaves every number at 0.0, every flag false and every string null. Callers then set only
	 * the values they need.
	 */
	public PointStyle() {
	}

	/**
	 * Takes 27 values in the same order as the fields, with scale left out. Many neighbouring
	 * parameters share a type, for example the five doubles from graphicWidth to graphicYOffset,
	 * so swapping two of them still compiles and silently stores the wrong values.
	 */
	public PointStyle(double pointRadius, String fillColor,
			double fillOpacity, String strokeColor, double strokeOpacity,
			double strokeWidth, String strokeLinecap, String strokeDashstyle,
			String externalGraphic, double graphicWidth, double graphicHeight,
			double graphicOpacity, double graphicXOffset,
			double graphicYOffset, boolean fill, boolean stroke,
			boolean unicode, boolean labelSelect, String fontSize,
			String fontColor, String labelAlign, double fontOpacity,
			String fontWeight, String fontFamily, String label,
			double labelXOffset, double labelYOffset) {
		this.pointRadius = pointRadius;
		this.fillColor = fillColor;
		this.fillOpacity = fillOpacity;
		this.strokeColor = strokeColor;
		this.strokeOpacity = strokeOpacity;
		this.strokeWidth = strokeWidth;
		this.strokeLinecap = strokeLinecap;
		this.strokeDashstyle = strokeDashstyle;
		this.externalGraphic = externalGraphic;
		this.graphicWidth = graphicWidth;
		this.graphicHeight = graphicHeight;
		this.graphicOpacity = graphicOpacity;
		this.graphicXOffset = graphicXOffset;
		this.graphicYOffset = graphicYOffset;
		this.fill = fill;
		this.stroke = stroke;
		this.unicode = unicode;
		this.labelSelect = labelSelect;
		this.fontSize = fontSize;
		this.fontColor = fontColor;
		this.labelAlign = labelAlign;
		this.fontOpacity = fontOpacity;
		this.fontWeight = fontWeight;
		this.fontFamily = fontFamily;
		this.label = label;
		this.labelXOffset = labelXOffset;
		this.labelYOffset = labelYOffset;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	/**
	 * Label offsets are signed doubles with no bounds, so negative values are kept as given.
	 */
	public double getLabelXOffset() {
		return labelXOffset;
	}

	public void setLabelXOffset(double labelXOffset) {
		this.labelXOffset = labelXOffset;
	}

	public double getLabelYOffset() {
		return labelYOffset;
	}

	public void setLabelYOffset(double labelYOffset) {
		this.labelYOffset = labelYOffset;
	}

	/**
	 * The is- prefix is the JavaBeans form for boolean properties, so bean tools pair isFill with
	 * setFill.
	 */
	public boolean isFill() {
		return fill;
	}

	public void setFill(boolean fill) {
		this.fill = fill;
	}

	public boolean isStroke() {
		return stroke;
	}

	public void setStroke(boolean stroke) {
		this.stroke = stroke;
	}

	public boolean isUnicode() {
		return unicode;
	}

	public void setUnicode(boolean unicode) {
		this.unicode = unicode;
	}

	public boolean isLabelSelect() {
		return labelSelect;
	}

	public void setLabelSelect(boolean labelSelect) {
		this.labelSelect = labelSelect;
	}

	public String getFontSize() {
		return fontSize;
	}

	public void setFontSize(String fontSize) {
		this.fontSize = fontSize;
	}

	public String getFontColor() {
		return fontColor;
	}

	public void setFontColor(String fontColor) {
		this.fontColor = fontColor;
	}

	public String getLabelAlign() {
		return labelAlign;
	}

	public void setLabelAlign(String labelAlign) {
		this.labelAlign = labelAlign;
	}

	/**
	 * Opacities, like this one and the fill, stroke and graphic opacities, are not limited to a
	 * range. A value such as 1.5 or -0.2 is stored and returned as is.
	 */
	public double getFontOpacity() {
		return fontOpacity;
	}

	public void setFontOpacity(double fontOpacity) {
		this.fontOpacity = fontOpacity;
	}

	public String getFontWeight() {
		return fontWeight;
	}

	public void setFontWeight(String fontWeight) {
		this.fontWeight = fontWeight;
	}

	public String getFontFamily() {
		return fontFamily;
	}

	public void setFontFamily(String fontFamily) {
		this.fontFamily = fontFamily;
	}

	public double getPointRadius() {
		return pointRadius;
	}

	public void setPointRadius(double pointRadius) {
		this.pointRadius = pointRadius;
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

	/**
	 * The graphic reference is kept as plain text. Nothing here loads it or checks that it exists.
	 */
	public String getExternalGraphic() {
		return externalGraphic;
	}

	public void setExternalGraphic(String externalGraphic) {
		this.externalGraphic = externalGraphic;
	}

	public double getGraphicWidth() {
		return graphicWidth;
	}

	public void setGraphicWidth(double graphicWidth) {
		this.graphicWidth = graphicWidth;
	}

	public double getGraphicHeight() {
		return graphicHeight;
	}

	public void setGraphicHeight(double graphicHeight) {
		this.graphicHeight = graphicHeight;
	}

	public double getGraphicOpacity() {
		return graphicOpacity;
	}

	public void setGraphicOpacity(double graphicOpacity) {
		this.graphicOpacity = graphicOpacity;
	}

	public double getGraphicXOffset() {
		return graphicXOffset;
	}

	public void setGraphicXOffset(double graphicXOffset) {
		this.graphicXOffset = graphicXOffset;
	}

	public double getGraphicYOffset() {
		return graphicYOffset;
	}

	public void setGraphicYOffset(double graphicYOffset) {
		this.graphicYOffset = graphicYOffset;
	}

	/**
	 * Only this getter and setter reach scale, because neither constructor assigns it.
	 */
	public double getScale() {
		return scale;
	}

	public void setScale(double scale) {
		this.scale = scale;
	}

}
