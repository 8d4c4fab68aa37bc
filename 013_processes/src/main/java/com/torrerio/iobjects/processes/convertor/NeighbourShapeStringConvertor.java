/*
 * Turns a neighbourhood shape into a JSON object and back. Every object holds the unit type and
 * the shape type as strings from the enum convertors in the shared Convertors registry, plus the
 * numeric fields of its shape: inner and outer radius for an annulus, radius for a circle, height
 * and width for a rectangle, and radius with start and end angle for a wedge. On reading, the
 * shape type picks which concrete subclass to create and which keys to read. The unit type is set
 * on the new shape last.
 */
package com.torrerio.iobjects.processes.convertor;

import com.alibaba.fastjson.JSONObject;
import com.torrerio.analyst.spatialanalyst.NeighbourShape;
import com.torrerio.analyst.spatialanalyst.NeighbourShapeAnnulus;
import com.torrerio.analyst.spatialanalyst.NeighbourShapeCircle;
import com.torrerio.analyst.spatialanalyst.NeighbourShapeRectangle;
import com.torrerio.analyst.spatialanalyst.NeighbourShapeType;
import com.torrerio.analyst.spatialanalyst.NeighbourShapeWedge;
import com.torrerio.analyst.spatialanalyst.NeighbourUnitType;
import com.torrerio.iobjects.common.convertor.Convertors;
import com.torrerio.iobjects.common.convertor.IConvertor;
import com.torrerio.iobjects.common.convertor.TargetStringConvertor;
import com.torrerio.iobjects.common.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * NeighbourShape StringConvertor
 */
public class NeighbourShapeStringConvertor extends TargetStringConvertor<NeighbourShape> {

    /**
     * The wedge and the circle share the Radius key; each of the other shape keys belongs to one
     * shape only.
     */
    private static final String UNIT_TYPE_KEY = "UnitType";
    private static final String SHAPE_TYPE_KEY = "ShapeType";
    private static final String INNER_RADIUS_KEY = "InnerRadius";
    private static final String OUTER_RADIUS_KEY = "OuterRadius";
    private static final String RADIUS_KEY = "Radius";
    private static final String HEIGHT_KEY = "Height";
    private static final String WIDTH_KEY = "Width";
    private static final String END_ANGLE_KEY = "EndAngle";
    private static final String START_ANGLE_KEY = "StartAngle";

    @Override
    protected String internalValueTo(NeighbourShape neighbourShape) {
        if (neighbourShape == null) return "";

        // These are raw IConvertor types, so the results of valueOf are cast at each use. The
        // lookups run again on every call.
        IConvertor shapeTypeConvertor = Convertors.instance().find(NeighbourShapeType.class, String.class);
        IConvertor unitTypeConvertor = Convertors.instance().find(NeighbourUnitType.class, String.class);

        Map<String, Object> neighbourShapeMap = new HashMap<>();

        // The unit type and the shape type are written for every shape, including a shape type not
        // handled below.
        neighbourShapeMap.put(UNIT_TYPE_KEY, unitTypeConvertor.valueTo(neighbourShape.getUnitType()));

        neighbourShapeMap.put(SHAPE_TYPE_KEY, shapeTypeConvertor.valueTo(neighbourShape.getShapeType()));

        // Each cast relies on the shape type being reported by its matching subclass. For example,
        // a circle of radius 5 gives the two type strings plus "Radius":5.0.
        if (NeighbourShapeType.ANNULUS.equals(neighbourShape.getShapeType())) {
            neighbourShapeMap.put(INNER_RADIUS_KEY, ((NeighbourShapeAnnulus) neighbourShape).getInnerRadius());
            neighbourShapeMap.put(OUTER_RADIUS_KEY, ((NeighbourShapeAnnulus) neighbourShape).getOuterRadius());
        } else if (NeighbourShapeType.CIRCLE.equals(neighbourShape.getShapeType())) {
            neighbourShapeMap.put(RADIUS_KEY, ((NeighbourShapeCircle) neighbourShape).getRadius());
        } else if (NeighbourShapeType.RECTANGLE.equals(neighbourShape.getShapeType())) {
            neighbourShapeMap.put(HEIGHT_KEY, ((NeighbourShapeRectangle) neighbourShape).getHeight());
            neighbourShapeMap.put(WIDTH_KEY, ((NeighbourShapeRectangle) neighbourShape).getWidth());
        } else if (NeighbourShapeType.WEDGE.equals(neighbourShape.getShapeType())) {
            neighbourShapeMap.put(RADIUS_KEY, ((NeighbourShapeWedge) neighbourShape).getRadius());
            neighbourShapeMap.put(START_ANGLE_KEY, ((NeighbourShapeWedge) neighbourShape).getStartAngle());
            neighbourShapeMap.put(END_ANGLE_KEY, ((NeighbourShapeWedge) neighbourShape).getEndAngle());
        }

        // A shape type outside these four is written with only the two type keys, and
        // internalValueOf reads it back as null.
        return JSONObject.toJSONString(neighbourShapeMap);
    }

    @Override
    protected NeighbourShape internalValueOf(String text) {

        // Null or empty text yields null.
        if (StringUtils.isNullOrEmpty(text)) {
            return null;
        }

        NeighbourShape neighbourShape;

        IConvertor shapeTypeConvertor = Convertors.instance().find(NeighbourShapeType.class, String.class);
        JSONObject neighbourShapeJson = JSONObject.parseObject(text);
        // The shape type string is converted back with the same registry convertor that wrote it.
        NeighbourShapeType shapeType = (NeighbourShapeType) shapeTypeConvertor.valueOf((String)(neighbourShapeJson.get(SHAPE_TYPE_KEY)));

        if (NeighbourShapeType.ANNULUS.equals(shapeType)) {
            // getDoubleValue gives 0 for a missing key, so an annulus written without radii reads
            // back with both radii set to 0.
            neighbourShape = new NeighbourShapeAnnulus();
            ((NeighbourShapeAnnulus) neighbourShape).setInnerRadius(neighbourShapeJson.getDoubleValue(INNER_RADIUS_KEY));
            ((NeighbourShapeAnnulus) neighbourShape).setOuterRadius(neighbourShapeJson.getDoubleValue(OUTER_RADIUS_KEY));
        } else if (NeighbourShapeType.CIRCLE.equals(shapeType)) {
            neighbourShape = new NeighbourShapeCircle();
            ((NeighbourShapeCircle) neighbourShape).setRadius(neighbourShapeJson.getDoubleValue(RADIUS_KEY));
        } else if (NeighbourShapeType.RECTANGLE.equals(shapeType)) {
            neighbourShape = new NeighbourShapeRectangle();
            ((NeighbourShapeRectangle) neighbourShape).setHeight(neighbourShapeJson.getDoubleValue(HEIGHT_KEY));
            ((NeighbourShapeRectangle) neighbourShape).setWidth(neighbourShapeJson.getDoubleValue(WIDTH_KEY));
        } else if (NeighbourShapeType.WEDGE.equals(shapeType)) {
            // The radius and both angles are copied as written; no range check is done here.
            neighbourShape = new NeighbourShapeWedge();
            ((NeighbourShapeWedge) neighbourShape).setRadius(neighbourShapeJson.getDoubleValue(RADIUS_KEY));
            ((NeighbourShapeWedge) neighbourShape).setStartAngle(neighbourShapeJson.getDoubleValue(START_ANGLE_KEY));
            ((NeighbourShapeWedge) neighbourShape).setEndAngle(neighbourShapeJson.getDoubleValue(END_ANGLE_KEY));
        } else {
            // An unknown or unconvertible shape type gives null, and the unit type is then not
            // read.
            return null;
        }

        // This runs after the branches because setUnitType belongs to the base type, and every
        // branch that reaches this point has assigned neighbourShape.
        neighbourShape.setUnitType((NeighbourUnitType) Convertors.instance()
                .find(NeighbourUnitType.class, String.class).valueOf(neighbourShapeJson.getString(UNIT_TYPE_KEY)));

        return neighbourShape;
    }

    @Override
    public Class<NeighbourShape> getSourceType() {
        return NeighbourShape.class;
    }

    /**
     * Declares that subclasses of NeighbourShape are accepted as source values, and the four
     * concrete shapes handled above are such subclasses.
     */
    @Override
    public boolean isSourceSubClassSupported() {
        return true;
    }
}
