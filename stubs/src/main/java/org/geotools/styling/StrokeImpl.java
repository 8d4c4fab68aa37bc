/*
 * Stand-in for the GeoTools styling, filter and SLD parsing API (gt-main, gt-xsd-sld), which Maven
 * Central does not serve. Only the members the project calls: a style and filter object model. This
 * stand-in has no SLD parser; DOMParser refuses to parse.
 */
package org.geotools.styling;

import org.geotools.filter.LiteralExpressionImpl;
import org.opengis.filter.expression.Expression;

public class StrokeImpl implements Stroke {

    private Expression color;

    private Expression width;

    private final Expression opacity;

    private final GraphicImpl graphicStroke;

    public StrokeImpl(Expression color, Expression width, Expression opacity, GraphicImpl graphicStroke) {
        this.color = color;
        this.width = width;
        this.opacity = opacity;
        this.graphicStroke = graphicStroke;
    }

    @Override
    public Expression getColor() {
        return color;
    }

    /** The colour as "#RRGGBB". */
    public void setColor(String color) {
        this.color = new LiteralExpressionImpl(color);
    }

    @Override
    public Expression getWidth() {
        return width;
    }

    public void setWidth(Expression width) {
        this.width = width;
    }

    @Override
    public Expression getOpacity() {
        return opacity;
    }

    public GraphicImpl getGraphicStroke() {
        return graphicStroke;
    }
}
