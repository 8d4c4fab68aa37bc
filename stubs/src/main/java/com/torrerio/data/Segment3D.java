package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): a 3D segment.
 */
public class Segment3D {

    private Point3D startPoint;
    private Point3D endPoint;

    public Segment3D(Point3D startPoint, Point3D endPoint) {
        this.startPoint = startPoint;
        this.endPoint = endPoint;
    }

    public Point3D getStartPoint() {
        return startPoint;
    }

    public Point3D getEndPoint() {
        return endPoint;
    }
}
