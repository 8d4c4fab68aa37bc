/*
 * Serializable box described by a center point and three extent vectors, all Point3D.
 */
package com.torrerio.services.tilesource;

import com.torrerio.services.components.commontypes.Point3D;

import java.io.Serializable;

public class BoundingBox implements Serializable{
    private static final long serialVersionUID = 1L;
    
    public Point3D center;
    public Point3D xExtent;
    public Point3D yExtent;
    public Point3D zExtent;
    
    public BoundingBox(){
        
    }
    
    /**
     * Builds a new Point3D from each of the source box's four points.
     */
    public BoundingBox(BoundingBox boundingbox) {
        center = new Point3D(boundingbox.center);
        xExtent = new Point3D(boundingbox.xExtent);
        yExtent = new Point3D(boundingbox.yExtent);
        zExtent = new Point3D(boundingbox.zExtent);
    }
}
