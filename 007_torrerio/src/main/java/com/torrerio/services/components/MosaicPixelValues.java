/*
 * Holds the band values read at one point of a mosaic image, together with that image's footprint
 * ID, band count, location and server file path, as a serializable value object. Equality and
 * hashing cover every field.
 */
package com.torrerio.services.components;

import com.torrerio.services.components.commontypes.Point;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Objects;

/**
 * <p>
 *  镶嵌数据集中某一坐标点上多个影像的波段值信息
 */
public class MosaicPixelValues implements Serializable {


    /**
     * 序列化ID
     */
    private static final long serialVersionUID = 7501225211910592214L;

    /**
     * 该点所在影像对应的Footprint ID
     */
    public int footPrintID = 0;
    /**
     * 该点所在影像的波段数
     */
    public int bandCount = 0;
    /**
     * 该点的坐标
     */
    public Point location = new Point(0, 0);
    /**
     * 该点所在的影像在服务器上的路径
     */
    public String filePath = null;
    /**
     * 该点各个波段的值
     */
    public double[] bandValues = null;

    public MosaicPixelValues() {

    }

    /**
     * Stores the given references as they are, so the caller and this object share the same
     * location object and band array.
     */
    public MosaicPixelValues(int footPrintID, int bandCount, Point location, String filePath, double[] bandValues) {
        this.footPrintID = footPrintID;
        this.bandCount = bandCount;
        this.location = location;
        this.filePath = filePath;
        this.bandValues = bandValues;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing getClass rather than using instanceof means an instance of a subclass never
        // equals a plain MosaicPixelValues.
        if (o == null || getClass() != o.getClass()) return false;
        MosaicPixelValues that = (MosaicPixelValues) o;
        // Arrays.equals compares the band arrays element by element. Two objects holding separate
        // arrays of {1.0, 2.0} are therefore equal, and two null arrays also match.
        return footPrintID == that.footPrintID &&
                bandCount == that.bandCount &&
                Objects.equals(location, that.location) &&
                Objects.equals(filePath, that.filePath) &&
                Arrays.equals(bandValues, that.bandValues);
    }

    @Override
    public int hashCode() {
        int result = Objects.hash(footPrintID, bandCount, location, filePath);
        // The array is hashed separately with Arrays.hashCode because an array passed to
        // Objects.hash would contribute its identity hash, which would break consistency with
        // equals.
        result = 31 * result + Arrays.hashCode(bandValues);
        return result;
    }
}
