/*
 * Serializable request body for computing a measure at a point on a route, with a tolerance and a
 * gap flag. Its copy constructor builds a new Route and Point2D from the source's objects through
 * their own copy constructors rather than sharing the references, and copies the two primitives by
 * value.
 */
package com.torrerio.services.rest.commontypes;

import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.Route;
import com.torrerio.services.util.ResourceManager;

import java.io.Serializable;

public class CalculateMeasurePostParameter implements Serializable {
    private static final long serialVersionUID = -7918844672222350823L;

    /**
     * Used only to build the null-argument error text; being static, it is not part of the
     * serialized state.
     */
    private static final ResourceManager resource = ResourceManager.getCommontypesResource();

    /**
     * 数据类型，线对象
     */
    public Route sourceRoute;
    /**
     * 需要进行里程计算的点的坐标
     */
    public Point2D point;
    /**
     * 容限值
     */
    public double tolerance;
    /**
     * 是否忽略锚点之间的间隙
     */
    public boolean isIgnoreGap;

    public CalculateMeasurePostParameter() {

    }

    /**
     * Copy constructor; a null source fails at once with IllegalArgumentException instead of a
     * NullPointerException on the first field read.
     */
    public CalculateMeasurePostParameter(CalculateMeasurePostParameter calculateMeasureParameter) {
        if (calculateMeasureParameter == null) {
            throw new IllegalArgumentException(resource.getMessage("constructor.argument.null",
                    CalculateMeasurePostParameter.class.getName()));
        }

        // A null route or point stays null in the copy rather than being passed to the Route or
        // Point2D copy constructor.
        if (calculateMeasureParameter.sourceRoute != null) {
            this.sourceRoute = new Route(calculateMeasureParameter.sourceRoute);
        } else {
            this.sourceRoute = null;
        }

        if (calculateMeasureParameter.point != null) {
            this.point = new Point2D(calculateMeasureParameter.point);
        } else {
            this.point = null;
        }
        this.tolerance = calculateMeasureParameter.tolerance;
        this.isIgnoreGap = calculateMeasureParameter.isIgnoreGap;
    }
}
