/*
 * A list of 3D points that calls clone on every point it stores or hands back.
 */
package com.torrerio.data;

import java.util.List;

import java.util.ArrayList;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): a list of 3D points.
 */
public class Point3Ds {

    private final List<Point3D> points = new ArrayList<Point3D>();

    public Point3Ds() {
    }

    public Point3Ds(Point3D[] points) {
        for (Point3D p : points) {
            this.points.add(p.clone());
        }
    }

    public int getCount() {
        return points.size();
    }

    public Point3D getItem(int index) {
        return points.get(index).clone();
    }

    public int add(Point3D point) {
        points.add(point.clone());
        return points.size() - 1;
    }

    public Point3D[] toArray() {
        Point3D[] result = new Point3D[points.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = points.get(i).clone();
        }
        return result;
    }

    public void clear() {
        points.clear();
    }
}
