/*
 * Holds a type string and a two-dimensional array of coordinates.
 */
package com.torrerio.iportal.search.commontypes;

public class BoundingBox {
	public String type;
	public double[][] coordinates;
}
