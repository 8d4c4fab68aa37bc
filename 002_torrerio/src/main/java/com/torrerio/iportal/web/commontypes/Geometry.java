/*
 * A geometry type string plus a point list kept behind copies.
 */
package com.torrerio.iportal.web.commontypes;

import com.google.common.collect.Lists;
import com.torrerio.services.components.commontypes.Point2D;

import java.util.Collections;
import java.util.List;

public class Geometry {
    private String type;
    private List<Point2D> points;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public List<Point2D> getPoints() {
        // Each call returns a new list, so the caller's edits leave the stored points alone; with
        // no points it returns an immutable empty list that rejects add.
        return points == null ? Collections.<Point2D>emptyList() : Lists.newArrayList(points);
    }

    public void setPoints(List<Point2D> points) {
        this.points = points == null ? null : Lists.newArrayList(points);
    }
}
