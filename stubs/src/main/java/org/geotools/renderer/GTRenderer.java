// Stand-in for GeoTools (org.geotools / org.opengis, not served on Maven Central): a small working
// replacement of the members this project calls, written from its callers.
package org.geotools.renderer;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.Map;

import org.geotools.geometry.jts.ReferencedEnvelope;
import org.geotools.map.MapContent;

/** Draws the layers of a map. */
public interface GTRenderer {
    Map<Object, Object> getRendererHints();

    void setRendererHints(Map<Object, Object> hints);

    void setMapContent(MapContent mapContent);

    /** Draws the part mapArea of the world into paintArea of the graphics. */
    void paint(Graphics2D graphics, Rectangle paintArea, ReferencedEnvelope mapArea);
}
