/*
 * Adds projection, EPSG code, a bounding box and a thumbnail to the base metadata, and turns the
 * box into a geographic geometry for the record. getGeometry parses the stored projection and
 * builds a closed rectangle with createBoundsRegion. It converts that rectangle to EPSG 4326 and
 * hands it to ObjectsMetaBase.addToRecordset, which disposes it.
 */
package com.torrerio.iobjects.processes.data.extractmetadata.metatype;

import com.torrerio.data.CoordSysTransMethod;
import com.torrerio.data.CoordSysTransParameter;
import com.torrerio.data.CoordSysTranslator;
import com.torrerio.data.GeoRegion;
import com.torrerio.data.Geometry;
import com.torrerio.data.Point2D;
import com.torrerio.data.Point2Ds;
import com.torrerio.data.PrjCoordSys;
import com.torrerio.data.PrjCoordSysType;
import com.torrerio.iobjects.processes.data.extractmetadata.type.TableColumn;

public abstract class HasBoundsMetadata extends ObjectsMetaBase {

    @TableColumn(index = 1, length = 2048, type = "text")
    protected String projection;
    @TableColumn(index = 2)
    protected Integer epsg;
    /**
     * The bounds are primitive doubles, so an unset box is all zeros, which createBoundsRegion
     * turns into a ring collapsed onto a single point.
     */
    @TableColumn(index = 3)
    protected double bounds_bottom;
    @TableColumn(index = 4)
    protected double bounds_left;
    @TableColumn(index = 5)
    protected double bounds_right;
    @TableColumn(index = 6)
    protected double bounds_top;
    @TableColumn(index = 7, length = 1024, type = "text")
    protected String thumbnail;


    public String getProjection() {
        return projection;
    }

    public void setProjection(String projection) {
        this.projection = projection;
    }

    public Integer getEpsg() {
        return epsg;
    }

    public void setEpsg(Integer epsg) {
        this.epsg = epsg;
    }

    public double getBoundsBottom() {
        return bounds_bottom;
    }

    public void setBoundsBottom(double boundsBottom) {
        this.bounds_bottom = boundsBottom;
    }

    public double getBoundsLeft() {
        return bounds_left;
    }

    public void setBoundsLeft(double boundsLeft) {
        this.bounds_left = boundsLeft;
    }

    public double getBoundsRight() {
        return bounds_right;
    }

    public void setBoundsRight(double boundsRight) {
        this.bounds_right = boundsRight;
    }

    public double getBoundsTop() {
        return bounds_top;
    }

    public void setBoundsTop(double boundsTop) {
        this.bounds_top = boundsTop;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    /**
     * Returns the bounds as a region in EPSG 4326, or null when the conversion reports failure;
     * the caller must dispose a non-null result.
     */
    @Override
    protected Geometry getGeometry() {
        Geometry geometry;
        // EPSG 4326 is the WGS 84 geographic system, so the returned region holds longitude and
        // latitude degrees.
        PrjCoordSys dstSPatialReference = new PrjCoordSys(4326);

        CoordSysTransParameter coordSysTransParameter = new CoordSysTransParameter();
        String s = getProjection();
        PrjCoordSys srcPrjCoordSys = new PrjCoordSys();
        srcPrjCoordSys.fromXML(s);
        // Bounds in a non-earth system are treated as Web Mercator coordinates so that they can
        // still be converted to 4326.
        if (srcPrjCoordSys.getType() == PrjCoordSysType.PCS_NON_EARTH) {
            //平面坐标
            srcPrjCoordSys.dispose();
            srcPrjCoordSys = new PrjCoordSys(PrjCoordSysType.PCS_WGS_1984_WEB_MERCATOR);
        }
        geometry = createBoundsRegion(getBoundsLeft(), getBoundsTop(), getBoundsRight(), getBoundsBottom());
        // The region is converted in place; the coordinate systems and the parameter are disposed
        // straight after, on success and failure alike, because nothing later uses them.
        Boolean aBoolean = CoordSysTranslator.convert(geometry, srcPrjCoordSys, dstSPatialReference, coordSysTransParameter, CoordSysTransMethod.MTH_GEOCENTRIC_TRANSLATION);
        srcPrjCoordSys.dispose();
        coordSysTransParameter.dispose();
        dstSPatialReference.dispose();
        if (!aBoolean) {
            geometry.dispose();
            return null;
        }
        return geometry;
    }

    /**
     * Builds one closed ring whose argument order is left, top, right, bottom. For example, Left
     * 0, Top 10, Right 20, Bottom 0 gives (0,10), (0,0), (20,0), (20,10) and back to (0,10).
     */
    GeoRegion createBoundsRegion(double Left, double Top, double Right, double Bottom) {
        GeoRegion region = new GeoRegion();
        Point2D point2D;
        Point2Ds point2Ds = new Point2Ds();
        point2D = new Point2D(Left, Top);
        point2Ds.add(point2D);
        point2D = new Point2D(Left, Bottom);
        point2Ds.add(point2D);
        point2D = new Point2D(Right, Bottom);
        point2Ds.add(point2D);
        point2D = new Point2D(Right, Top);
        point2Ds.add(point2D);
        point2D = new Point2D(Left, Top);
        point2Ds.add(point2D);
        region.addPart(point2Ds);
        return region;
    }
}
