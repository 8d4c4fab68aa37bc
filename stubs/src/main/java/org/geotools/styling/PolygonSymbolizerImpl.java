/*
 * Stand-in for the GeoTools styling, filter and SLD parsing API (gt-main, gt-xsd-sld), which Maven
 * Central does not serve. Only the members the project calls: a style and filter object model. This
 * stand-in has no SLD parser; DOMParser refuses to parse.
 */
package org.geotools.styling;

public class PolygonSymbolizerImpl implements Symbolizer {

    private Fill fill;

    private StrokeImpl stroke;

    public PolygonSymbolizerImpl(Fill fill, StrokeImpl stroke) {
        this.fill = fill;
        this.stroke = stroke;
    }

    public Fill getFill() {
        return fill;
    }

    public StrokeImpl getStroke() {
        return stroke;
    }

    public void setFill(Fill fill) {
        this.fill = fill;
    }

    /** The stroke, made by the StyleFactory (a StrokeImpl). */
    public void setStroke(Stroke stroke) {
        this.stroke = (StrokeImpl) stroke;
    }
}
