package com.torrerio.sps.core.ui;

/**
 * 关联信息 UI 信息接口参数
 *
 */
public interface IRelationUI {

    /**
     * 获取关联 ID.
     *
     * @return the string
     */
    String getRelationId();

    /**
     * 获取 关联起始节点 ID.
     *
     * @return the string
     */
    String fromItemId();

    /**
     * 获取关联终止节点 ID .
     *
     * @return the string
     */
    String toItemId();

    /**
     * 获取关联对象定义的坐标点集合.
     *
     * @return the points
     */
    Point[] getPoints();

    /**
     * Add point.
     *
     * @param x the x
     * @param y the y
     */
    default void addPoint(int x, int y) {
        // Wraps the coordinates in a new Point and hands it to the implementing addPoint(Point),
        // so both overloads store points the same way.
        addPoint(new Point(x, y));
    }

    /**
     * Add point.
     *
     * @param point the point
     */
    void addPoint(Point point);
}
