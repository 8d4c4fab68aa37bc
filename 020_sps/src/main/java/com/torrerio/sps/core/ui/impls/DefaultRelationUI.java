/*
 * Describes one connection between two elements by their ids, an optional relation id, and an
 * ordered list of bend points that addPoint appends to.
 */
package com.torrerio.sps.core.ui.impls;

import com.torrerio.sps.core.ui.IRelationUI;
import com.torrerio.sps.core.ui.Point;

import java.util.ArrayList;
import java.util.List;

public class DefaultRelationUI implements IRelationUI {
    private String relationId;
    private String fromItemId;
    private String toItemId;
    //关联中设置的多个坐标点
    private List<Point> points;

    public DefaultRelationUI(String fromItemId, String toItemId) {
        // Uses an empty relation id when none is given.
        this(fromItemId, toItemId, "");
    }

    public DefaultRelationUI(String fromItemId, String toItemId, String relationId) {
        this.fromItemId = fromItemId;
        this.toItemId = toItemId;
        this.relationId = relationId;
        points = new ArrayList<>();
    }

    @Override
    public String getRelationId() {
        return relationId;
    }

    @Override
    public String fromItemId() {
        return fromItemId;
    }

    @Override
    public String toItemId() {
        return toItemId;
    }

    @Override
    public Point[] getPoints() {

        // Returns a fresh array each call, in insertion order; changing that array does not change
        // the stored list.
        return points.toArray(new Point[0]);
    }

    @Override
    public void addPoint(Point point) {
        points.add(point);
    }
}
