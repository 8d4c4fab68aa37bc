/*
 * Within-distance spatial node laid out like Beyond, with the property name in slot 0, the
 * geometry expression in slot 1 and the Distance in slot 2. Besides dispatching to visitDWithin,
 * it can rescale its Distance into the map unit of a target Unit, using TileTool meter-per-unit
 * factors.
 */
package com.torrerio.services.ogc.filter;

import com.torrerio.services.OGCException;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.Unit;
import com.torrerio.services.util.TileTool;

import org.apache.commons.lang.StringUtils;

public class DWithin extends SpatialFilter {
    /**
     * 用于对象输出输入流的唯一标识ID
     */
    private static final long serialVersionUID = 7873278644651384176L;

    public DWithin() {
        super("DWithin", 3);
    }

    public DWithin(PropertyName property, GeometryExpression geometry, Distance distance) {
        super("DWithin", 3);
        subExpression[0] = property;
        subExpression[1] = geometry;
        subExpression[2] = distance;
    }

    /**
     * Wraps the raw Geometry in an unnamed GeometryExpression before storing it in slot 1.
     */
    public DWithin(PropertyName property, Geometry geometry, Distance distance) {
        super("DWithin", 3);
        subExpression[0] = property;
        subExpression[1] = new GeometryExpression("", geometry);
        subExpression[2] = distance;
    }

    @Override
    public FilterType getFilterType() {
        return FilterType.DWithin;
    }

    @Override
    public void accept(AbstractFilterVisitor visitor) throws OGCException {
        visitor.visitDWithin(this);
    }

    /**
     * 设置距离参数的单位。
     * 
     * @param unit
     *            参数单位值。
     */
    public void convertDistance(Unit unit) {
        // Nothing happens when slot 2 is null or not a Distance, as after the no-arg constructor.
        if (subExpression[2] instanceof Distance) {
            Distance distancer = ((Distance) subExpression[2]);
            Double factor = 1.0;
            // A blank unit leaves the distance unchanged and skips even the division by the target
            // unit.
            if (StringUtils.isNotBlank(distancer.unitURL)) {
                // Matching is case-insensitive, so Mile and MILE both pick the mile factor.
                switch (distancer.unitURL.toUpperCase()) {
                    case "DEGREE":
                        factor = TileTool.getMeterPerMapUnit(Unit.DEGREE);
                        break;
                    case "MILE":
                        factor = 1609.0;
                        break;
                    case "YARD":
                        factor = 0.9144;
                        break;
                    case "FOOT":
                        factor = TileTool.getMeterPerMapUnit(Unit.FOOT);
                        break;
                    case "KILOMETER":
                        factor = TileTool.getMeterPerMapUnit(Unit.KILOMETER);
                        break;
                    case "METER":
                        factor = TileTool.getMeterPerMapUnit(Unit.METER);
                        break;
                    case "RADIAN":
                        // RADIAN, MINUTE and SECOND are derived from the degree factor instead of
                        // being read from TileTool.
                        factor = 57.29577951308232 * TileTool.getMeterPerMapUnit(Unit.DEGREE);
                        break;
                    case "INCH":
                        factor = TileTool.getMeterPerMapUnit(Unit.INCH);
                        break;
                    case "MINUTE":
                        factor = 1.0 / 60 * TileTool.getMeterPerMapUnit(Unit.DEGREE);
                        break;
                    case "SECOND":
                        factor = 1.0 / 3600 * TileTool.getMeterPerMapUnit(Unit.DEGREE);
                        break;
                    // An unrecognised unit is treated as meters.
                    default:
                        factor = 1.0;
                        break;
                }
                // Converts to meters first, then divides by meters per target map unit; for
                // example, 2 Mile gives 2 times 1609 = 3218 meters before the division. unitURL
                // keeps its old text, so each call converts the current value again.
                distancer.distance = (distancer.distance * factor) / TileTool.getMeterPerMapUnit(unit);
            }
        }
    }

}
