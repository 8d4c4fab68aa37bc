package com.torrerio.data.processing;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): one tile of a map cache, its
 * position, scale and encoded image.
 */
public class Tile {

    private int row;
    private int column;
    private double scale;
    private byte[] data;

    public int getRow() {
        return row;
    }

    public void setRow(int row) {
        this.row = row;
    }

    public int getColumn() {
        return column;
    }

    public void setColumn(int column) {
        this.column = column;
    }

    public double getScale() {
        return scale;
    }

    public void setScale(double scale) {
        this.scale = scale;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }
}
