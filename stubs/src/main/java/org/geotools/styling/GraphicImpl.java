/*
 * Stand-in for the GeoTools styling, filter and SLD parsing API (gt-main, gt-xsd-sld), which Maven
 * Central does not serve. Only the members the project calls: a style and filter object model. This
 * stand-in has no SLD parser; DOMParser refuses to parse.
 */
package org.geotools.styling;

import java.util.ArrayList;
import java.util.List;

import org.opengis.filter.expression.Expression;
import org.opengis.style.GraphicalSymbol;

public class GraphicImpl implements Graphic {

    private final List<GraphicalSymbol> graphicalSymbols;

    private Expression size;

    private final Expression opacity;

    private final Expression rotation;

    public GraphicImpl(List<GraphicalSymbol> graphicalSymbols, Expression size, Expression opacity, Expression rotation) {
        this.graphicalSymbols = new ArrayList<GraphicalSymbol>(graphicalSymbols);
        this.size = size;
        this.opacity = opacity;
        this.rotation = rotation;
    }

    @Override
    public List<GraphicalSymbol> graphicalSymbols() {
        return graphicalSymbols;
    }

    @Override
    public Expression getSize() {
        return size;
    }

    @Override
    public void setSize(Expression size) {
        this.size = size;
    }

    public Expression getOpacity() {
        return opacity;
    }

    public Expression getRotation() {
        return rotation;
    }
}
