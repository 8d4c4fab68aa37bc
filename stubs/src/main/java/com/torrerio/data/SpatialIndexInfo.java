/*
 * Holds spatial index settings, each with an unchecked getter and setter; a new object has a null
 * type and grid center and every number at zero.
 */
package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): the settings of a spatial index.
 */
public class SpatialIndexInfo {

    private SpatialIndexType type;

    public SpatialIndexType getType() {
        return type;
    }

    public void setType(SpatialIndexType type) {
        this.type = type;
    }

    private int leafObjectCount;

    public int getLeafObjectCount() {
        return leafObjectCount;
    }

    public void setLeafObjectCount(int leafObjectCount) {
        this.leafObjectCount = leafObjectCount;
    }

    private double tileWidth;

    public double getTileWidth() {
        return tileWidth;
    }

    public void setTileWidth(double tileWidth) {
        this.tileWidth = tileWidth;
    }

    private double tileHeight;

    public double getTileHeight() {
        return tileHeight;
    }

    public void setTileHeight(double tileHeight) {
        this.tileHeight = tileHeight;
    }

    private Point2D gridCenter;

    public Point2D getGridCenter() {
        return gridCenter;
    }

    public void setGridCenter(Point2D gridCenter) {
        this.gridCenter = gridCenter;
    }

    private double gridSize0;

    public double getGridSize0() {
        return gridSize0;
    }

    public void setGridSize0(double gridSize0) {
        this.gridSize0 = gridSize0;
    }

    private double gridSize1;

    public double getGridSize1() {
        return gridSize1;
    }

    public void setGridSize1(double gridSize1) {
        this.gridSize1 = gridSize1;
    }

    private double gridSize2;

    public double getGridSize2() {
        return gridSize2;
    }

    public void setGridSize2(double gridSize2) {
        this.gridSize2 = gridSize2;
    }
}
