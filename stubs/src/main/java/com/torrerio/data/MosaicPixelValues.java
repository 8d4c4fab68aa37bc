package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): the pixel values of a mosaic
 * dataset at one point, with the image file and footprint they come from.
 */
public class MosaicPixelValues {

    private final int footprintID;
    private final String filePath;
    private final java.awt.Point location;
    private final double[] bandValues;

    public MosaicPixelValues(int footprintID, String filePath, java.awt.Point location, double[] bandValues) {
        this.footprintID = footprintID;
        this.filePath = filePath;
        this.location = location;
        this.bandValues = bandValues;
    }

    public int getFootprintID() {
        return footprintID;
    }

    public String getFilePath() {
        return filePath;
    }

    public java.awt.Point getLocation() {
        return location;
    }

    public double[] getBandValues() {
        return bandValues;
    }

    public int getBandCount() {
        return bandValues == null ? 0 : bandValues.length;
    }
}
