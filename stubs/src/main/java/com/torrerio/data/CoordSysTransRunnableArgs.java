package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): coord sys trans runnable args.
 */
public class CoordSysTransRunnableArgs {
    private com.torrerio.data.Point2D[] point2ds;

    public com.torrerio.data.Point2D[] getPoint2ds() {
        return point2ds;
    }
    private Object action;

    public Object getAction() {
        return action;
    }
}
