// Stand-in for GeoTools (org.geotools / org.opengis, not served on Maven Central): a small working
// replacement of the members this project calls, written from its callers.
package org.geotools.renderer.lite;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Map;

import org.geotools.feature.FeatureIterator;
import org.geotools.geometry.jts.ReferencedEnvelope;
import org.geotools.map.FeatureLayer;
import org.geotools.map.Layer;
import org.geotools.map.MapContent;
import org.geotools.renderer.GTRenderer;
import org.geotools.styling.Fill;
import org.geotools.styling.FeatureTypeStyle;
import org.geotools.styling.GraphicImpl;
import org.geotools.styling.LineSymbolizerImpl;
import org.geotools.styling.Mark;
import org.geotools.styling.MarkImpl;
import org.geotools.styling.PointSymbolizerImpl;
import org.geotools.styling.PolygonSymbolizerImpl;
import org.geotools.styling.Rule;
import org.geotools.styling.Stroke;
import org.geotools.styling.Symbolizer;
import org.locationtech.jts.awt.ShapeWriter;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.Polygonal;
import org.locationtech.jts.geom.Puntal;
import org.opengis.feature.simple.SimpleFeature;
import org.opengis.filter.expression.Expression;
import org.opengis.style.GraphicalSymbol;

/**
 * Draws the features of the map's feature layers with the polygon, line and point symbolizers of their
 * styles: polygons filled and outlined, lines stroked, points as marks (circle, square, triangle, cross)
 * of the graphic's size in pixels. Colours are java.awt.Color or "#RRGGBB"; widths are in pixels.
 */
public class StreamingRenderer implements GTRenderer {

    private Map<Object, Object> rendererHints;

    private MapContent mapContent;

    /**
     * Hints are stored and handed back, but paint never reads them. GeoTools' StreamingRenderer
     * does consult its renderer hints while painting.
     */
    @Override
    public Map<Object, Object> getRendererHints() {
        return rendererHints;
    }

    @Override
    public void setRendererHints(Map<Object, Object> hints) {
        this.rendererHints = hints;
    }

    @Override
    public void setMapContent(MapContent mapContent) {
        this.mapContent = mapContent;
    }

    @Override
    @SuppressWarnings("rawtypes")
    public void paint(Graphics2D graphics, Rectangle paintArea, ReferencedEnvelope mapArea) {
        if (mapContent == null || mapArea == null || mapArea.getWidth() <= 0 || mapArea.getHeight() <= 0) {
            return;
        }
        double scaleX = paintArea.getWidth() / mapArea.getWidth();
        double scaleY = paintArea.getHeight() / mapArea.getHeight();
        // Features are drawn in their own coordinates through this linear world-to-screen
        // transform, with y flipped. Nothing is reprojected to the CRS of mapArea, unlike
        // GeoTools, which reprojects layers whose CRS differs from the map's.
        AffineTransform worldToScreen = new AffineTransform(scaleX, 0, 0, -scaleY,
                paintArea.getX() - scaleX * mapArea.getMinX(), paintArea.getY() + scaleY * mapArea.getMaxY());
        ShapeWriter shapeWriter = new ShapeWriter(
                (source, target) -> worldToScreen.transform(new Point2D.Double(source.x, source.y), target));
        Composite composite = graphics.getComposite();
        java.awt.Stroke awtStroke = graphics.getStroke();
        try {
            for (Layer layer : mapContent.layers()) {
                if (!(layer instanceof FeatureLayer) || !layer.isVisible() || ((FeatureLayer) layer).getStyle() == null
                        || ((FeatureLayer) layer).getFeatures() == null) {
                    continue;
                }
                FeatureLayer featureLayer = (FeatureLayer) layer;
                for (FeatureTypeStyle featureTypeStyle : featureLayer.getStyle().featureTypeStyles()) {
                    // Each rule is applied to every feature: its filter and scale range are never
                    // checked. GeoTools evaluates each rule's filter and its min/max scale
                    // denominators before drawing.
                    for (Rule rule : featureTypeStyle.rules()) {
                        try (FeatureIterator iterator = featureLayer.getFeatures().features()) {
                            while (iterator.hasNext()) {
                                Object feature = iterator.next();
                                Object geometry = feature instanceof SimpleFeature
                                        ? ((SimpleFeature) feature).getDefaultGeometry() : null;
                                if (!(geometry instanceof Geometry) || ((Geometry) geometry).isEmpty()) {
                                    continue;
                                }
                                for (Symbolizer symbolizer : rule.getSymbolizers()) {
                                    draw(graphics, shapeWriter, worldToScreen, symbolizer, (Geometry) geometry, feature);
                                }
                            }
                        }
                    }
                }
            }
        } finally {
            graphics.setComposite(composite);
            graphics.setStroke(awtStroke);
        }
    }

    private void draw(Graphics2D graphics, ShapeWriter shapeWriter, AffineTransform worldToScreen,
            Symbolizer symbolizer, Geometry geometry, Object feature) {
        if (symbolizer instanceof PolygonSymbolizerImpl) {
            PolygonSymbolizerImpl polygonSymbolizer = (PolygonSymbolizerImpl) symbolizer;
            Shape shape = shapeWriter.toShape(geometry);
            if (geometry instanceof Polygonal) {
                fill(graphics, shape, polygonSymbolizer.getFill(), feature);
            }
            stroke(graphics, shape, polygonSymbolizer.getStroke(), feature);
        } else if (symbolizer instanceof LineSymbolizerImpl) {
            stroke(graphics, shapeWriter.toShape(geometry), ((LineSymbolizerImpl) symbolizer).getStroke(), feature);
        } else if (symbolizer instanceof PointSymbolizerImpl) {
            // The graphic's opacity and rotation are ignored here, while GeoTools applies both to
            // the mark it draws.
            GraphicImpl graphic = ((PointSymbolizerImpl) symbolizer).getGraphic();
            if (graphic == null) {
                return;
            }
            Mark mark = null;
            for (GraphicalSymbol symbol : graphic.graphicalSymbols()) {
                if (symbol instanceof Mark) {
                    mark = (Mark) symbol;
                    break;
                }
            }
            if (mark == null) {
                return;
            }
            double size = number(graphic.getSize(), feature, 6);
            Coordinate[] points = geometry instanceof Puntal ? geometry.getCoordinates()
                    : new Coordinate[] {geometry.getInteriorPoint().getCoordinate()};
            for (Coordinate point : points) {
                Point2D centre = worldToScreen.transform(new Point2D.Double(point.x, point.y), null);
                Shape shape = markShape(mark, centre, size, feature);
                fill(graphics, shape, mark.getFill(), feature);
                stroke(graphics, shape, mark.getStroke(), feature);
            }
        }
    }

    private static Shape markShape(Mark mark, Point2D centre, double size, Object feature) {
        Object name = mark instanceof MarkImpl && ((MarkImpl) mark).getWellKnownName() != null
                ? ((MarkImpl) mark).getWellKnownName().evaluate(feature) : "square";
        double x = centre.getX() - size / 2;
        double y = centre.getY() - size / 2;
        // Only these four names are recognised, and any other name draws as a square. GeoTools
        // also knows further marks such as "star", "x" and "arrow".
        switch (String.valueOf(name).toLowerCase()) {
            case "circle":
                return new Ellipse2D.Double(x, y, size, size);
            case "triangle": {
                java.awt.geom.Path2D.Double path = new java.awt.geom.Path2D.Double();
                path.moveTo(centre.getX(), y);
                path.lineTo(x + size, y + size);
                path.lineTo(x, y + size);
                path.closePath();
                return path;
            }
            case "cross": {
                java.awt.geom.Path2D.Double path = new java.awt.geom.Path2D.Double();
                path.moveTo(centre.getX(), y);
                path.lineTo(centre.getX(), y + size);
                path.moveTo(x, centre.getY());
                path.lineTo(x + size, centre.getY());
                return path;
            }
            default:
                return new Rectangle2D.Double(x, y, size, size);
        }
    }

    private static void fill(Graphics2D graphics, Shape shape, Fill fill, Object feature) {
        Color color = fill == null ? null : color(fill.getColor(), feature);
        if (color == null) {
            return;
        }
        graphics.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, opacity(fill.getOpacity(), feature)));
        graphics.setColor(color);
        graphics.fill(shape);
    }

    private static void stroke(Graphics2D graphics, Shape shape, Stroke stroke, Object feature) {
        Color color = stroke == null ? null : color(stroke.getColor(), feature);
        if (color == null) {
            return;
        }
        graphics.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, opacity(stroke.getOpacity(), feature)));
        graphics.setColor(color);
        graphics.setStroke(new BasicStroke((float) number(stroke.getWidth(), feature, 1)));
        graphics.draw(shape);
    }

    private static Color color(Expression expression, Object feature) {
        Object value = expression == null ? null : expression.evaluate(feature);
        if (value instanceof Color) {
            return (Color) value;
        }
        return value == null ? null : Color.decode(value.toString().trim());
    }

    private static float opacity(Expression expression, Object feature) {
        return (float) Math.max(0, Math.min(1, number(expression, feature, 1)));
    }

    private static double number(Expression expression, Object feature, double defaultValue) {
        Object value = expression == null ? null : expression.evaluate(feature);
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        return value == null || value.toString().trim().isEmpty() ? defaultValue : Double.parseDouble(value.toString().trim());
    }
}
