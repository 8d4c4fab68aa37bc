/*
 * Holds one zoom level as a pair of scale denominator and pixel size; WellknownScaleSets builds
 * lists of these, and WMTSMapUtil turns them into arrays and TileMatrix objects.
 */
package com.torrerio.services.wmts;

public class ScaleMember {

	private double scaleDenominator = 0.0;
	private double pixelSize = 0.0;
	
	public ScaleMember(double scaleDenominator, double pixelSize) {
		this.scaleDenominator = scaleDenominator;
		this.pixelSize = pixelSize;
	}
	
	public final void setScaleDenominator(double scaleDenominator) {
		this.scaleDenominator = scaleDenominator;
	}
	public final double getScaleDenominator() {
		return scaleDenominator;
	}
	public final void setPixelSize(double pixelSize) {
		this.pixelSize = pixelSize;
	}
	public final double getPixelSize() {
		return pixelSize;
	}
}
