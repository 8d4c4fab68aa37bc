// Stand-in for GeoTools (org.geotools / org.opengis, not served on Maven Central): a small working
// replacement of the members this project calls, written from its callers.
package org.geotools.styling;

import java.awt.Color;
import java.util.Collections;

import org.geotools.filter.LiteralExpressionImpl;
import org.locationtech.jts.geom.LineString;
import org.locationtech.jts.geom.MultiLineString;
import org.locationtech.jts.geom.MultiPoint;
import org.locationtech.jts.geom.Point;
import org.opengis.feature.simple.SimpleFeatureType;
import org.opengis.feature.type.GeometryDescriptor;
import org.opengis.style.GraphicalSymbol;

/** Simple styles. */
public final class SLD {

    private SLD() {
    }

    /**
     * A style of one rule with one symbolizer for the type's geometry: a line symbolizer for lines, a
     * point symbolizer (circle) for points, else a polygon symbolizer; black outlines, grey fill.
     */
    public static Style createSimpleStyle(SimpleFeatureType type) {
        GeometryDescriptor geometry = type == null ? null : type.getGeometryDescriptor();
        Class<?> binding = geometry == null ? null : geometry.getBinding();
        StyleFactory factory = new StyleFactoryImpl();
        Stroke stroke = factory.createStroke(new LiteralExpressionImpl(Color.BLACK), new LiteralExpressionImpl(1),
                new LiteralExpressionImpl(1));
        Fill fill = factory.createFill(new LiteralExpressionImpl(Color.GRAY), new LiteralExpressionImpl(1));
        Symbolizer symbolizer;
        if (binding != null && (LineString.class.isAssignableFrom(binding) || MultiLineString.class.isAssignableFrom(binding))) {
            symbolizer = new LineSymbolizerImpl((StrokeImpl) stroke);
        } else if (binding != null && (Point.class.isAssignableFrom(binding) || MultiPoint.class.isAssignableFrom(binding))) {
            GraphicImpl graphic = new GraphicImpl(Collections.<GraphicalSymbol>singletonList(factory.getCircleMark()),
                    new LiteralExpressionImpl(6), new LiteralExpressionImpl(1), new LiteralExpressionImpl(0));
            symbolizer = new PointSymbolizerImpl(graphic);
        } else {
            symbolizer = new PolygonSymbolizerImpl(fill, (StrokeImpl) stroke);
        }
        Rule rule = new RuleImpl(Collections.singletonList(symbolizer));
        return new StyleImpl(Collections.<FeatureTypeStyle>singletonList(
                new FeatureTypeStyleImpl(Collections.singletonList(rule))));
    }
}
