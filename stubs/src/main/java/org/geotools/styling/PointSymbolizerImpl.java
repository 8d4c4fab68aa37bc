/*
 * Stand-in for the GeoTools styling, filter and SLD parsing API (gt-main, gt-xsd-sld), which Maven
 * Central does not serve. Only the members the project calls: a style and filter object model. This
 * stand-in has no SLD parser; DOMParser refuses to parse.
 */
package org.geotools.styling;

public class PointSymbolizerImpl implements Symbolizer {

    private GraphicImpl graphic;

    public PointSymbolizerImpl(GraphicImpl graphic) {
        this.graphic = graphic;
    }

    public GraphicImpl getGraphic() {
        return graphic;
    }

    /** The graphic, made by the StyleFactory (a GraphicImpl). */
    public void setGraphic(Graphic graphic) {
        this.graphic = (GraphicImpl) graphic;
    }
}
