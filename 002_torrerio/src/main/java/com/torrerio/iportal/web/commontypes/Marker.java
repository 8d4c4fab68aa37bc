/*
 * Describes a map marker: its id, attributes, geometry, icon, and the icon's width and height. A
 * Layer holds markers, and the layer's markers JSON maps onto these bean properties.
 */
package com.torrerio.iportal.web.commontypes;

public class Marker {

	private String markerId;

	private FeatureAttribute attributes;

	private Geometry geometry;

	private String icon;

	private int width;

	private int height;


	/**
	 * Exposes markerId as the bean property "id", so JSON and bean tools see "id" rather than
	 * "markerId".
	 */
	public String getId() {
		return markerId;
	}

	public void setId(String markerId) {
		this.markerId = markerId;
	}

	public FeatureAttribute getAttributes() {
		return attributes;
	}

	public void setAttributes(FeatureAttribute attributes) {
		this.attributes = attributes;
	}

	public Geometry getGeometry() {
		return geometry;
	}

	public void setGeometry(Geometry geometry) {
		this.geometry = geometry;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	/**
	 * width and height are ints and default to 0 until they are set.
	 */
	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

}
